/*
 * Sends a move-car notice made of the plate number (et), the place (et1) and notes (et2), along
 * with the user's antu.id and the photos picked through ImageUploadUtil. go1 opens the chooser,
 * and its result returns through onActivityResult into the same ImageUploadUtil. go2 requires a
 * plate and a place before it calls uploadData, which posts all fields as one form and shows the
 * server's answer as a toast.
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

public class ActMobileNotice extends TemplateModuleHeaderMainFooter {

	private ImageUploadUtil imageUpload;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadMainUI(R.layout.at_act_mobile_notice);
		aq.id(R.id.title_center).text("移车通知");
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
				// Only the plate and place are checked; notes in et2 may be empty.
				if (aq.id(R.id.et).getText().toString().equals("")
						|| aq.id(R.id.et1).getText().toString().equals("")) {
					showToast("车牌号和地点不能为空！", Toast.LENGTH_SHORT);
				} else {
					uploadData();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards picker results so that the photo chosen after go1 reaches imageUpload.
		imageUpload.resultActivity(requestCode, resultCode, data);
	}

	public void uploadData() {
		String url = "http://203.0.113.10:1122/antu/p_movecar/p_movecar_phoneCreateAntumovecar";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("movecar.uid", antu.id);
		map.put("movecar.cardno", aq.id(R.id.et).getText().toString());
		map.put("movecar.addr", aq.id(R.id.et1).getText().toString());
		map.put("movecar.notes", aq.id(R.id.et2).getText().toString());

		// getFiles() is read only after sumbit(); for example, [A, null, C] becomes files[0]=A and
		// files[1]=C.
		imageUpload.sumbit();
		// Only chosen images are sent, numbered without gaps
		int jj = 0;
		for (int i = 0; i < imageUpload.getFiles().size(); i++) {
			if (imageUpload.getFiles().get(i) == null) {
				continue;
			} else {
				map.put("files[" + jj + "]", imageUpload.getFiles().get(i));
				jj++;
			}
		}

		aq.progress(Util.createLoadingDialog(this)).ajax(url, map, String.class,
				new AjaxCallback<String>() {
					public void callback(String url, String jo, AjaxStatus status) {
						// Null means no response body and is reported as no network; OK and NOTOK
						// are compared ignoring case, and any other reply shows no toast.
						if (jo != null) {
							if (jo.equalsIgnoreCase("NOTOK")) {
								Toast.makeText(ActMobileNotice.this, "超时，上传失败 ",
										Toast.LENGTH_SHORT).show();
							} else if (jo.equalsIgnoreCase("OK")) {
								Toast.makeText(ActMobileNotice.this, "上传成功 ",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(ActMobileNotice.this, "未检测到网络", Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
	}
}
