/*
 * Lets a logged-in user post a comment. The server path and every form field name are built from
 * the "url" extra of the launching intent. onCreate reads the extras, then doSth wires the send
 * button, which checks login and text length before uploadData posts the form. Any non-null reply
 * other than "NOTOK" counts as success: it sets Const.isTalk and closes the screen.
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

public class ActCyhPartyReView extends TemplateModuleHeaderMainFooter {
	private String urlf;
	private Bundle bundle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadMainUI(R.layout.at_act_cyh_party_review);
		aq.id(R.id.title_center).text("我要评论");
		// The extras are kept as a field because uploadData later reads their "id" entry as the
		// ownto value.
		bundle = getIntent().getExtras();
		urlf = bundle.getString("url");
		doSth();
	}

	@Override
	public void doSth() {
		aq.id(R.id.go).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty antu.id means no login, so a login prompt is shown instead of
				// submitting.
				if(antu.id.equals("")){
					new LoginAlert(ActCyhPartyReView.this).show();
				} 
				else { 
					// The length is counted on the untrimmed text, so two spaces pass this check.
					if (aq.id(R.id.et).getText().toString().length() < 2) {
						showToast("请至少输入2个字符信息", Toast.LENGTH_SHORT);
					} else
						uploadData();
				}
			}
		});
	}

	// 提交评论
	public void uploadData() {
		Map<String, String> params = new HashMap<String, String>();
		// Example: with urlf "party" the path ends in p_party/p_party_createAntuparty, and the
		// fields below become party.uid, party.ownto and party.notes.
		String url = "http://203.0.113.10:1122/antu/p_" + urlf + "/p_" + urlf
				+ "_createAntu" + urlf;
		params.put(urlf + ".uid", antu.id);
		params.put(urlf + ".ownto", bundle.getString("id"));
		params.put(urlf + ".notes", aq.id(R.id.et).getText().toString());
		aq.progress(Util.createLoadingDialog(this)).ajax(url, params,
				String.class, new AjaxCallback<String>() {// 上传
					@Override
					public void callback(String url, String object,
							AjaxStatus status) {
						if (object != null) {
							if (!object.equals("NOTOK")) {
								showToast("评论成功", Toast.LENGTH_SHORT);
								Const.isTalk = true;
								finish();
							} else
								showToast("评论失败", Toast.LENGTH_SHORT);
						} else
							showToast("未连接服务", Toast.LENGTH_SHORT);
					}
				});
	}
}
