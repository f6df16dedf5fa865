/*
 * Builds a recruitment form with three text fields and two photo slots, checks the input, then
 * posts it all as one multipart request. Taps on either image view open the image chooser through
 * ImageUploadUtil, and the picked result comes back through onActivityResult into that same
 * helper. Any other click sent to this listener runs check, which calls submit only when every
 * text field is filled, the description has at least 15 characters, and every photo slot holds a
 * file. The listener below shows or hides the prompt view as files are added or removed.
 */
package com.dc.at.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dc.antu.R;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;
import com.dc.xandroid.util.Const;
import com.dc.xandroid.util.ImageUploadUtil;
import com.dc.xandroid.util.Util;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 运营招聘
 */

public class ActYunYingZhaoPin extends TemplateModuleHeaderMainFooter implements View.OnClickListener {

	/**
	 * Created in doSth and then used by onClick, check, submit and onActivityResult, so all of
	 * those rely on doSth having run first.
	 */
	private ImageUploadUtil imgUpload;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadMainUI(R.layout.at_act_yunyingzhaopin);
		title("我要招聘");
		doSth();
	}

	@Override
	public void doSth() {
		imgUpload = new ImageUploadUtil(this,
				R.id.img1,// 运营证明照片
				R.id.img2);
		imgUpload.setOnImagesNumberChangeListener(imagesNumberChangeListener);
		imgUpload.isUseDefaultImgaes = false;

		aq.id(R.id.img1).clicked(this);
		aq.id(R.id.img2).clicked(this);
		aq.id(R.id.go).clicked(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img1:
		case R.id.img2:
			imgUpload.showChooseDlg(v.getId());
			break;

		// Only img1, img2 and go are given this listener, so the default branch is reached by the
		// go button.
		default:
			check();
			break;
		}
	}

	/**
	 * 监听上传文件的个数
	 */
	private ImageUploadUtil.OnImagesNumberChangeListener imagesNumberChangeListener = new ImageUploadUtil.OnImagesNumberChangeListener() {
		@Override
		public void delete(List<File> files, List<ImageView> imgs, int index) {
			// Sets this activity as the cleared slot's click listener again, so a tap on it goes
			// back through onClick and reopens the chooser for that slot.
			imgs.get(index).setOnClickListener(ActYunYingZhaoPin.this);

			// Counts the slots that still hold a file. With two slots and one deleted, j is 1 and
			// the prompt stays visible; it is hidden only when j reaches 0.
			int j = 0;
			for (int i = 0; i < files.size(); i++) {
				if (files.get(i) != null)
					j++;
			}
			if (j > 0) {
				aq.id(R.id.prompt).visible();
			} else {
				aq.id(R.id.prompt).invisible();
			}
		}

		@Override
		public void add(List<File> files, List<ImageView> imgs) {
			aq.id(R.id.prompt).visible();
		}
	};

	private void check() {
		String title = aq.id(R.id.et1).getText().toString().trim();// 名称
		String telPhone = aq.id(R.id.et2).getText().toString().trim();// 联系电话
		String desc = aq.id(R.id.et3).getText().toString().trim();// 描述

		if ("".equals(title) || "".equals(telPhone) || "".equals(desc)) {
			showToast("招聘标题、联系电话都不能为空");
			return;
		}

		if (desc.length() < 15) {
			showToast("求职说明不能少于15个字符");
			return;
		}

		// Any null entry stops submission, so every slot created in doSth must have a photo.
		for (int i = 0; i < imgUpload.getFiles().size(); i++) {
			if (imgUpload.getFiles().get(i) == null) {
				showToast("运营证明照片、身份证照片都不能为空");
				return;
			}
		}
		submit(title, telPhone, desc);

	}

	private void submit(String title, String telPhone, String desc) {
		String url = "http://203.0.113.10:1122/antu/p_easymanjobexec/p_easymanjobexec_createAntueasymanjobexec";

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("easymanjobexec.name", title);// 名称
		params.put("easymanjobexec.phone", telPhone);// 电话
		params.put("easymanjobexec.desc", desc);// 描述
		params.put("easymanjobexec.uid", antu.id);// 用户ID
		params.put("easymanjobexec.cityid", Const.cityid);// 城市ID

		imgUpload.sumbit();
		// check has already rejected null entries, so the files[i] keys run from 0 with no gaps,
		// one for each slot.
		for (int i = 0; i < imgUpload.getFiles().size(); i++) {
			params.put("files[" + i + "]", imgUpload.getFiles().get(i));
		}
		aq.progress(Util.createLoadingDialog(this)).ajax(url, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String result, AjaxStatus status) {
				// A null result means no response came back. "NOTOK" means failure. A leading "-"
				// marks a server message, which is shown with every dash removed, so "-Busy" shows
				// "Busy". Any other text counts as success.
				if (result == null) {
					showToast("未连接服务", Toast.LENGTH_SHORT);
				} else if ("NOTOK".equals(result)) {
					showToast("操作失败", Toast.LENGTH_SHORT);
				} else if (result.startsWith("-")) {
					showToast(result.replace("-", ""), Toast.LENGTH_SHORT);
				} else {
					showToast("操作成功,请等待审核");
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		imgUpload.resultActivity(requestCode, resultCode, data);
	}
}
