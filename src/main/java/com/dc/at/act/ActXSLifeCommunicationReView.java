/*
 * Lets a logged-in user comment on the post whose id arrives in the extras. The "name" extra picks
 * the comment resource: "我晒" or "作品交流" use bbsworkscomment, and anything else uses
 * bbsmachinecomment. That word builds both the request path and the parameter prefixes. A
 * successful post sets Const.isTalk and finishes the screen; the read page checks that flag in
 * onResume to reload its comments.
 */
package com.dc.at.act;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dc.antu.R;
import com.dc.at.custom.LoginAlert;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;
import com.dc.xandroid.util.Const;
import com.dc.xandroid.util.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description:分享-我要评论
 */
public class ActXSLifeCommunicationReView extends
		TemplateModuleHeaderMainFooter {
	private Bundle bundle;
	private String urlf="";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadMainUI(R.layout.at_act_cyh_party_review);
		aq.id(R.id.title_center).text("我要评论");
		bundle=getIntent().getExtras();
		doSth();
	}

	@Override
	public void doSth() {
		// Needs a "name" extra; ActXSLifeCommunicationRead runs the same test, so both screens
		// pick the same resource.
		if(bundle.getString("name").equals("我晒") || bundle.getString("name").equals("作品交流"))
		{
			urlf="bbsworkscomment";
		}
		else
		{
			urlf="bbsmachinecomment";
		}
		
		aq.id(R.id.go)
				.clicked(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (antu.id.equals("")) {
							new LoginAlert(ActXSLifeCommunicationReView.this).show();
						} else {
							// Text shorter than 2 characters is refused before any request is
							// sent.
							if (aq.id(R.id.et).getText().toString().length() < 2) {
								showToast("请至少输入2个字符信息", Toast.LENGTH_SHORT);
							} else {
								uploadData();
							}
						}
					}
				});
	}

	public void uploadData() {
		Map<String, String> map = new HashMap<String, String>();
		// For bbsworkscomment this gives
		// p_bbsworkscomment/p_bbsworkscomment_createAntubbsworkscomment.
		String url = "http://203.0.113.1:1122/antu/" + "p_" + urlf + "/p_" + urlf
				+ "_createAntu" + urlf;
		map.put(urlf+".uid", antu.id);
		// ownto ties the comment to the post id passed in from the read page.
		map.put(urlf+".ownto",bundle.getString("id"));
	    map.put(urlf+".uname", antu.nick);
		map.put(urlf+".notes", aq.id(R.id.et).getText().toString());
		aq.progress(Util.createLoadingDialog(this)).ajax(url,
				map, String.class, new AjaxCallback<String>() {
					@Override
					public void callback(String url, String result, AjaxStatus status) {
						if (result != null) {
							// Only the literal NOTOK counts as failure; any other non-null body
							// counts as success.
							if (result.equals("NOTOK")) {
								showToast("评论失败", Toast.LENGTH_SHORT);
							} else {
								showToast("评论成功", Toast.LENGTH_SHORT);
								Const.isTalk=true;
								finish();
							}
						} else {
							showToast("未连接服务", Toast.LENGTH_SHORT);
						}
					}
				});
	}
}
