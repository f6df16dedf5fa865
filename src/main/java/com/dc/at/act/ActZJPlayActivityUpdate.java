/*
 * A form that creates a new activity post with an optional picked image. The go1 button opens the
 * image chooser of ImageUploadUtil, and onActivityResult passes the chosen result back to it. The
 * go2 button checks that five text fields are filled, then calls uploadData. uploadData posts
 * those fields, the phone, the user's id and nick, and every non-null picked file. The form closes
 * on any answer other than NOTOK.
 */
package com.dc.at.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dc.antu.R;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;
import com.dc.xandroid.util.ImageUploadUtil;
import com.dc.xandroid.util.Util;

import java.util.HashMap;
import java.util.Map;

public class ActZJPlayActivityUpdate extends TemplateModuleHeaderMainFooter {

	private ImageUploadUtil iu;
	private Bundle bundle;
	private String urlf = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadMainUI(R.layout.at_act_party_upload);
		aq.id(R.id.title_center).text("自驾出游上传");
		doSth();
	}

	@Override
	public void doSth() {
		urlf = "bbsact";
		// Bound to ivimg1; it must exist before onActivityResult forwards a result to it.
		iu = new ImageUploadUtil(this, R.id.ivimg1);
		aq.id(R.id.go1).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				iu.showChooseDlg();
			}
		});
		aq.id(R.id.go2).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// et5, the phone, is not checked, so it may be posted empty.
				if (!aq.id(R.id.et).getText().toString().equals("")
						&& !aq.id(R.id.et2).getText().toString()
								.equals("")
						&& !aq.id(R.id.et3).getText().toString()
								.equals("")
						&& !aq.id(R.id.et4).getText().toString()
								.equals("")
						&& !aq.id(R.id.et1).getText().toString()
								.equals("")) {
					uploadData();
				} else {
					showToast("内容信息不能为空！", Toast.LENGTH_SHORT);
				}
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without this forward, a picked image never reaches iu.
		iu.resultActivity(requestCode, resultCode, data);
	}

	public void uploadData() {

		String url = "http://203.0.113.1:1122/antu/p_bbsact/p_bbsact_phoneCreateAntubbsact";
		// Object values let File entries travel with the string fields in one request.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("bbsact.uid", antu.id);
		params.put("bbsact.name", aq.id(R.id.et).getText().toString());
		params.put("bbsact.pubdate", aq.id(R.id.et1).getText().toString());
		params.put("bbsact.addr", aq.id(R.id.et2).getText().toString());
		params.put("bbsact.mancount", aq.id(R.id.et3).getText().toString());
		params.put("bbsact.cont", aq.id(R.id.et4).getText().toString());
		params.put("bbsact.phone", aq.id(R.id.et5).getText().toString());
		params.put("bbsact.startman", antu.nick);
		iu.sumbit();
		// Null slots are skipped and the indices closed up, so files [a, null, b] are posted as
		// files[0]=a and files[1]=b.
		int fileIndex = 0;
		for (int i = 0; i < iu.getFiles().size(); i++) {
			if (iu.getFiles().get(i) != null) {
				params.put("files[" + fileIndex + "]", iu.getFiles()
						.get(i));
				fileIndex++;
			}
		}
		aq.progress(Util.createLoadingDialog(this)).ajax(url, params,
				String.class, new AjaxCallback<String>() {
					@Override
					public void callback(String url, String json,
							AjaxStatus status) {
						if (json != null) {
							// NOTOK in any letter case is a failure; every other reply is success
							// and finishes the activity.
							if (json.equalsIgnoreCase("NOTOK")) {
								showToast("超时，上传失败 ", Toast.LENGTH_SHORT);
							} else {
								showToast("上传成功 ", Toast.LENGTH_SHORT);
								ActZJPlayActivityUpdate.this.finish();
							}
						} else {
							showToast("未检测到网络", Toast.LENGTH_SHORT);
						}
					}
				});
	}
}
