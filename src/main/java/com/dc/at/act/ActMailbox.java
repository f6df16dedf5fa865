/*
 * Lets the user write a message in et1, attach photos shown in ivimg1 to ivimg3, and post it with
 * the current date and Const.cityid as one form. go1 opens the photo chooser of an
 * ImageUploadUtil, and the picked result comes back through onActivityResult. go2 checks the text,
 * then calls uploadData, whose callback reports the outcome as a toast.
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
import com.dc.xandroid.util.Const;
import com.dc.xandroid.util.DateUtil;
import com.dc.xandroid.util.ImageUploadUtil;
import com.dc.xandroid.util.Util;

import java.util.HashMap;
import java.util.Map;

public class ActMailbox extends TemplateModuleHeaderMainFooter {

	/**
	 * Created in doSth and used by both click handlers and onActivityResult, so doSth must run
	 * before any of them fires.
	 */
	private ImageUploadUtil imageUpload;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadMainUI(R.layout.at_act_mailbox);
		aq.id(R.id.title_center).text(getIntent().getStringExtra("name"));
		doSth();
	}

	@Override
	public void doSth() {
		imageUpload = new ImageUploadUtil(this, R.id.ivimg1, R.id.ivimg2,
				R.id.ivimg3);
		aq.id(R.id.go1).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				imageUpload.showChooseDlg();

			}
		});

		aq.id(R.id.go2).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (aq.id(R.id.et1).getText().toString().equals("")) {
					showToast("内容不能为空！", Toast.LENGTH_SHORT);
				} else {
					uploadData();
				}

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands the picker's result to imageUpload so the photo chosen after go1 reaches it; doSth
		// has already created it because onCreate always calls doSth.
		imageUpload.resultActivity(requestCode, resultCode, data);
	}

	public void uploadData() {
		String url = "http://203.0.113.10:1122/antu/p_suggest/p_suggest_createAntusuggest";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("suggest.pubdate", DateUtil.getCurrentDate());
		map.put("suggest.cont", aq.id(R.id.et1).getText().toString());
		map.put("suggest.cityid", Const.cityid);
		imageUpload.sumbit();
		// The chosen photos go along as files[i], numbered without gaps
		int jj = 0;
		// Example: if getFiles() holds [null, A, B], the map gets files[0]=A and files[1]=B; the
		// list is read only after sumbit().
		for (int i = 0; i < imageUpload.getFiles().size(); i++) {
			if (imageUpload.getFiles().get(i) != null) {
				map.put("files[" + jj + "]", imageUpload.getFiles().get(i));
				jj++;
			}
		}
		aq.progress(Util.createLoadingDialog(this)).ajax(url, map, String.class,
				new AjaxCallback<String>() {
					public void callback(String url, String jo, AjaxStatus status) {
						// A null reply is shown as no network, the reply NOTOK in any letter case
						// as a timeout, and every other reply counts as success.
						if (jo != null) {
							if (jo.equalsIgnoreCase("NOTOK")) {
								Toast.makeText(ActMailbox.this, "超时，上传失败 ",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(ActMailbox.this, "上传成功 ",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(ActMailbox.this, "未检测到网络", Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
	}
}
