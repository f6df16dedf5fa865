/*
 * Collects party details from six text fields and one optional photo, posts them as a multipart
 * request, and closes the screen on success. The go1 button opens the image chooser, and the
 * picked result returns through onActivityResult into the same ImageUploadUtil. The go2 button
 * sends the data without checking any field. The request path and every parameter name are built
 * from urlf.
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

public class ActZJActivityUpload extends TemplateModuleHeaderMainFooter {

	/**
	 * Set to "bbsact" in doSth. uploadData builds the request path and each parameter prefix from
	 * it, for example "bbsact.uid".
	 */
	private String urlf = "";
	private Bundle bundle;
	private ImageUploadUtil imageUpload;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadMainUI(R.layout.at_act_party_upload);
		aq.id(R.id.title_center).text("车友聚会上传");
		doSth();
	}

	@Override
	public void doSth() {
		urlf = "bbsact";
		imageUpload = new ImageUploadUtil(this, R.id.ivimg1);

		aq.id(R.id.go1).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				imageUpload.showChooseDlg();
			}
		});

		aq.id(R.id.go2).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				uploadData();
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		imageUpload.resultActivity(requestCode, resultCode, data);
	}

	public void uploadData() {
		// urlf is used three times in this path, so it must be set by doSth before this method
		// runs.
		String url = "http://203.0.113.10:1122/antu/p_" + urlf + "/p_" + urlf + "_phoneCreateAntu" + urlf;

		Map<String, Object> params = new HashMap<String, Object>();

		params.put(urlf + ".uid", antu.id);// 用户ID
		params.put(urlf + ".name", aq.id(R.id.et).getText().toString());// 标题
		params.put(urlf + ".pubdate", aq.id(R.id.et1).getText().toString());// 时间
		params.put(urlf + ".addr", aq.id(R.id.et2).getText().toString());// 地点

		params.put(urlf + ".mancount", aq.id(R.id.et3).getText().toString());// 人数
		params.put(urlf + ".cont", aq.id(R.id.et4).getText().toString());// 内容
		params.put(urlf + ".phone", aq.id(R.id.et5).getText().toString());// 联系电话
		params.put(urlf + ".startman", antu.nick);// 举办人

		imageUpload.sumbit();
		// num counts only non-null files, so the files[] keys stay contiguous, and an empty photo
		// slot adds no files entry at all.
		int num = 0;
		for (int i = 0; i < imageUpload.getFiles().size(); i++) {
			if (imageUpload.getFiles().get(i) != null) {
				params.put("files[" + num + "]", imageUpload.getFiles().get(i));
				num++;
			}
		}

		aq.progress(Util.createLoadingDialog(this)).ajax(url, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String result, AjaxStatus status) {
				// A null result is reported as no network. "NOTOK" in any letter case is reported
				// as a failed upload. Any other text counts as success and finishes the activity.
				if (result != null)
					if (result.equalsIgnoreCase("NOTOK")) {
						showToast("超时，上传失败 ", Toast.LENGTH_SHORT);
					} else {
						showToast("上传成功 ", Toast.LENGTH_SHORT);
						finish();
					}
				else
					showToast("未检测到网络", Toast.LENGTH_SHORT);

			}
		});

	}
}
