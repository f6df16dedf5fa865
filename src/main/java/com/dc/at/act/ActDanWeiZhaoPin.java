/*
 * Collects a company's name, phone and description plus three photos, and posts them in one
 * request that creates a recruitment entry; on success the user is told to wait for review.
 * ImageUploadUtil owns the three image slots. Clicks on an image open its chooser,
 * onActivityResult passes results back to it, and its listener shows or hides the prompt view as
 * photos are added or removed. The go button falls to the default branch of onClick and runs
 * check. Only when every text field and every photo slot is filled does submit build the request.
 */
package com.dc.at.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.androidquery.AQuery;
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

public class ActDanWeiZhaoPin extends TemplateModuleHeaderMainFooter
		implements View.OnClickListener {

	private ImageUploadUtil imgUpload;
	/**
	 * After a deletion, the freed ImageView gets this activity as its click listener again. The
	 * prompt stays visible while any non-null file remains: deleting one of three filled slots
	 * leaves num at 2, so the prompt stays shown.
	 */
	private ImageUploadUtil.OnImagesNumberChangeListener imagesNumberChangeListener = new ImageUploadUtil.OnImagesNumberChangeListener() {
		@Override
		public void delete(List<File> list, List<ImageView> ivs, int which) {
			ivs.get(which).setOnClickListener(ActDanWeiZhaoPin.this);
			int num = 0;
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i) != null) {
					num++;
				}
			}
			if (num > 0) {
				aq.id(R.id.prompt).visible();
			} else {
				aq.id(R.id.prompt).invisible();
			}
		}

		@Override
		public void add(List<File> list, List<ImageView> ivs) {
			aq.id(R.id.prompt).visible();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadMainUI(R.layout.at_act_woyaozhaopin);
		title("我要招聘");
		doSth();
	}

	@Override
	public void doSth() {
		imgUpload = new ImageUploadUtil(this, R.id.img1, R.id.img2, R.id.img3);
		imgUpload.setOnImagesNumberChangeListener(imagesNumberChangeListener);
		imgUpload.isUseDefaultImgaes = false;
		aq.id(R.id.img1).clicked(this);
		aq.id(R.id.img2).clicked(this);
		aq.id(R.id.img3).clicked(this);
		aq.id(R.id.go).clicked(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img1:
		case R.id.img2:
		case R.id.img3:
			imgUpload.showChooseDlg(v.getId());
			break;
		// Only the go button reaches this branch, since it is the only other view registered with
		// this listener.
		default:
			check();
			break;
		}
	}

	// 检查
	private void check() {
		String name = aq.id(R.id.et1).getText().toString().trim();
		String phone = aq.id(R.id.et2).getText().toString().trim();
		String desc = aq.id(R.id.et3).getText().toString().trim();
		// All three trimmed fields must be non-empty, even though the message names only two of
		// them.
		if ("".equals(name) || "".equals(phone) || "".equals(desc)) {
			showToast("公司名称、电话号码都不能为空");
			return;
		}
		// The length is counted after trimming, so "  abc  " counts as 3 and is rejected.
		if (desc.length() < 15) {
			showToast("求职说明不能少于15个字符");
			return;
		}
		// Every entry of getFiles must be non-null, so one empty slot blocks the submission even
		// when all the text is valid.
		for (int i = 0; i < imgUpload.getFiles().size(); i++) {
			if (imgUpload.getFiles().get(i) == null) {
				showToast("营业执照照片、税务登记照片、组织结构代码照片都不能为空");
				return;
			}
		}
		submit(name, phone, desc);
	}

	// 发起招聘
	private void submit(String company_name, String phone, String desc) {
		String url = "http://203.0.113.10:1122/antu/p_easymanjobdept/p_easymanjobdept_createAntueasymanjobdept";

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("easymanjobdept.name", company_name);
		params.put("easymanjobdept.phone", phone);
		params.put("easymanjobdept.desc", desc);
		params.put("easymanjobdept.uid", antu.id);
		params.put("easymanjobdept.cityid", Const.cityid);

		imgUpload.sumbit();
		// Each file goes under an indexed key, so three slots give files[0], files[1] and
		// files[2].
		for (int i = 0; i < imgUpload.getFiles().size(); i++) {
			params.put("files[" + i + "]", imgUpload.getFiles().get(i));
		}

		aq.progress(Util.createLoadingDialog(this)).ajax(url, params,
				String.class, new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object,
							AjaxStatus status) {
						if (object == null) {
							showToast("未连接服务", Toast.LENGTH_SHORT);
						} else if ("NOTOK".equals(object)) {
							showToast("操作失败", Toast.LENGTH_SHORT);
						} else if (object.startsWith("-")) {
							showToast(object.replace("-", ""), Toast.LENGTH_SHORT);
						} else {
							showToast("操作成功,请等待审核");
						}
					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every activity result is forwarded to imgUpload, so the chooser it opened can deliver
		// the picked image to its slot.
		imgUpload.resultActivity(requestCode, resultCode, data);
	}
}
