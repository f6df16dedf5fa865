/*
 * Shows the consultation phone number from Const.askphone with a button that dials it, plus a text
 * box whose content is posted with the user id and the current date. The send button checks that
 * the text is non-empty before it calls upload, and the reply only produces a toast.
 */
package com.dc.at.act;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dc.antu.R;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;
import com.dc.xandroid.util.Const;
import com.dc.xandroid.util.DateUtil;
import com.dc.xandroid.util.SystemWidgetUtil;
import com.dc.xandroid.util.Util;

import java.util.HashMap;
import java.util.Map;

public class ActOnlineAsk extends TemplateModuleHeaderMainFooter implements
		View.OnClickListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadMainUI(R.layout.at_act_online_s_ask);
		aq.id(R.id.title_center).text("在线咨询");
		doSth();
	}

	@Override
	public void doSth() {
		aq.id(R.id.tv).text(Const.askphone);

		aq.id(R.id.callphone).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SystemWidgetUtil.call(ActOnlineAsk.this, Const.askphone);
			}
		});

		aq.id(R.id.send).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (aq.id(R.id.et).getText().toString().equals("")) {
					showToast("内容不能为空！", Toast.LENGTH_SHORT);
				} else {
					upload();
				}

			}
		});
	}

	/**
	 * The interface requires this method, but it stays empty; the buttons use their own anonymous
	 * listeners instead.
	 */
	@Override
	public void onClick(View v) {

	}

	// 发送咨询
	public void upload() {
		// Plain string parameters are enough here because no files are sent.
		Map<String, String> params = new HashMap<String, String>();
		String url = "http://203.0.113.10:1122/antu/p_online/p_online_createAntuonline";
		params.put("online.cont", aq.id(R.id.et).getText().toString());
		params.put("online.uid", antu.id);
		params.put("online.pubdate", DateUtil.getCurrentDate());
		aq.progress(Util.createLoadingDialog(this)).ajax(url, params,
				String.class, new AjaxCallback<String>() {
					public void callback(String url, String jo, AjaxStatus status) {
						// Any non-null reply other than exactly NOTOK (compared case-sensitively
						// here) counts as submitted; NOTOK shows nothing, and a null reply is
						// reported as no connection.
						if (jo != null) {
							if (!"NOTOK".equals(jo)) {
								showToast("提交成功", Toast.LENGTH_SHORT);
							}
						} else {
							showToast("未连接服务", Toast.LENGTH_SHORT);
						}

					}
				});
	}
}
