/*
 * Mailbox menu page. Two buttons open ActZNInbox, with a "name" extra selecting the received or
 * the sent view, and a third opens ActZNCatalogAsk. On start, a request for the current account's
 * mail shows its first returned value in infoTv.
 */
package com.dc.at.act;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dc.antu.R;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;
import com.dc.xandroid.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class ActZNCatalog
	extends TemplateModuleHeaderMainFooter
	implements OnClickListener
{

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		loadMainUI(R.layout.at_act_zn_catalog);
		aq.id(R.id.title_center).text("站内信箱");
		doSth();
	}

	@Override
	public void doSth()
	{
		aq.id(R.id.btn1).clicked(this);
		aq.id(R.id.btn2).clicked(this);
		aq.id(R.id.go2).clicked(this);
		loadData();
	}

	@Override
	public void onClick(View v)
	{
		// Clicks from views other than the three registered in doSth fall through without action.
		switch (v.getId())
		{
			case R.id.btn1:
				skipPage(ActZNInbox.class, "name", "收件箱");
				break;
			case R.id.btn2:
				skipPage(ActZNInbox.class, "name", "已发送");
				break;
			case R.id.go2:
				skipPage(ActZNCatalogAsk.class);
				break;
		}
	}

	/**
	 * 加载数据列表
	 */
	private void loadData()
	{
		Map<String, String> map = new HashMap<String, String>();
		String url = "http://203.0.113.1:1122/antu/p_mail/p_mail_readAntumailByPage";
		// The recipient condition is filled from antu.account.
		map.put("cond['to']", antu.account);
		aq.progress(Util.createLoadingDialog(this)).ajax(url, map, JSONArray.class,
			new AjaxCallback<JSONArray>()
			{
				@Override
				public void callback(String url, JSONArray json, AjaxStatus status)
				{
					if (json != null)
					{
						try
						{
							// An empty array makes getString(0) throw JSONException, which is
							// caught. The value "0" leaves infoTv's layout text in place, and any
							// other value replaces it.
							String result = json.getString(0);
							if (!result.equals("0"))
							{
								aq.id(R.id.infoTv).text(result);
							}
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
					else
					{
						showToast("未连接服务", Toast.LENGTH_SHORT);
					}
				}
			});
	}

}
