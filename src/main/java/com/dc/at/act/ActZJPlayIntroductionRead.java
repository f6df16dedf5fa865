/*
 * Shows one scenic-area introduction together with its comment list. onCreate reads the launching
 * Intent's extras into bundle, which must carry "title" and "id". doSth then builds a TalkUtil
 * comment list for that id, wires the comment button, and calls loadData. The loadData request
 * fills in the name, address, phone, HTML body and first image. onResume reloads the comments only
 * when the shared static flag Const.isTalk is set, and then clears it.
 */
package com.dc.at.act;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dc.antu.R;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;
import com.dc.xandroid.util.Const;
import com.dc.xandroid.util.ImageSrcUtil;
import com.dc.xandroid.util.ImagesLookUtil;
import com.dc.xandroid.util.JSONUtil;
import com.dc.xandroid.util.SystemWidgetUtil;
import com.dc.xandroid.util.TalkUtil;
import com.dc.xandroid.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** 玩法拾遗 -> 景区介绍阅读页面 */
public class ActZJPlayIntroductionRead
	extends TemplateModuleHeaderMainFooter
{
	private Bundle bundle;
	private TalkUtil talk;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		loadMainUI(R.layout.at_act_zj_play_introduction_read);
		bundle = getIntent().getExtras();
		aq.id(R.id.title_center).text(bundle.getString("title"));
		share();
		doSth();
	}

	@Override
	public void doSth()
	{
		// The comment kind "bbsviewcomment" and the record id select which comments TalkUtil loads
		// into the contLl container.
		talk = new TalkUtil(this, "bbsviewcomment", R.id.contLl, bundle.getString("id"));
		talk.loadTalk();
		aq.id(R.id.go).clicked(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Adds the comment kind to the same bundle that already holds id and title, so the
				// review page receives all three keys.
				bundle.putString("url", "bbsviewcomment");
				skipPage(ActCyhPartyReView.class, bundle);
			}
		});
		loadData();
	}

	/** 加载景区介绍 */
	private void loadData()
	{
		Map<String, String> map = new HashMap<String, String>();
		String url = "http://203.0.113.1:1122/antu/p_bbsview/p_bbsview_readAntubbsviewById";
		map.put("id", bundle.getString("id"));
		aq.progress(Util.createLoadingDialog(this)).ajax(url, map, JSONObject.class,
			new AjaxCallback<JSONObject>()
			{
				@Override
				public void callback(String url, JSONObject json, AjaxStatus status)
				{
					// A null result means the request failed or the response was not a JSON
					// object; the fields then keep their layout contents.
					if (json != null)
					{
						String id = JSONUtil.getAttrFromJson(json, "id");
						String name = JSONUtil.getAttrFromJson(json, "name");
						String phone = JSONUtil.getAttrFromJson(json, "phone");
						String addr = JSONUtil.getAttrFromJson(json, "addr");
						String cont = JSONUtil.getAttrFromJson(json, "cont");
						String imgs = JSONUtil.getAttrFromJson(json, "imgs");
						aq.id(R.id.tvJqText1).text(name);
						aq.id(R.id.tvJqText2).text(addr);
						aq.id(R.id.tvJqText3).text(phone);
						aq.id(R.id.tvJqText4).text(Html.fromHtml(cont));
						// Only the first entry of imgs (index 0) is shown, prefixed with the
						// server base path.
						aq.id(R.id.ivJqAd).image("http://203.0.113.1:1122/antu/" + ImageSrcUtil.getImgSrc(imgs, 0));
						// The image viewer takes an array plus a start index, so the single URL is
						// wrapped in a one-element array and opened at 0.
						final String[] img = { "http://203.0.113.1:1122/antu/" + ImageSrcUtil.getImgSrc(imgs, 0) };
						aq.id(R.id.ivJqAd).clicked(new OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								ImagesLookUtil imgl = new ImagesLookUtil(getAct());
								imgl.proWindow(v, img, 0);
							}
						});
						
						aq.id(R.id.llJqText3).clicked(new OnClickListener()
						{
							
							@Override
							public void onClick(View v)
							{
								SystemWidgetUtil.call(ActZJPlayIntroductionRead.this, phone);
							}
						});
					}
					else
					{
						showToast("未连接服务", Toast.LENGTH_SHORT);
					}
				}
			});
	}

	//复写onResume方法
	@Override
	protected void onResume()
	{
		super.onResume();
		// talk is always set by doSth inside onCreate before the first onResume, so it is not null
		// here; clearing the flag stops later resumes from reloading again.
		if (Const.isTalk)
		{
			talk.loadTalk();
			Const.isTalk = false;
		}
	}
}
