/*
 * Verifies the user's vehicle licence: the user confirms a licence number, prefilled from
 * antu.runnum, and fills two image slots with front and back photos. The activity handles all
 * clicks itself. The image slots pick a photo through ImageUploadUtil, and the submit button runs
 * check, which validates the input before submit posts everything with flag "4". A listener on the
 * image helper shows or hides a prompt view depending on whether any photo is present.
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
import com.dc.xandroid.util.ImageUploadUtil;
import com.dc.xandroid.util.Util;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActXingShiZhengYanZheng extends TemplateModuleHeaderMainFooter implements
		View.OnClickListener {

	private ImageUploadUtil imgUpload;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadMainUI(R.layout.at_act_xingshizhengyanzheng);
		title("行驶证验证");
		doSth();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		imgUpload.resultActivity(requestCode, resultCode, data);
	}

	@Override
	public void doSth() {
		// Two slots hold the front and back photos; getFiles is read by slot position throughout
		// this class.
		imgUpload = new ImageUploadUtil(this, R.id.img1, R.id.img2);
		imgUpload.setOnImagesNumberChangeListener(imagesNumberChangeListener);
		imgUpload.isUseDefaultImgaes = false;
		aq.id(R.id.img1).clicked(this);
		aq.id(R.id.img2).clicked(this);
		aq.id(R.id.anth).clicked(this);
		
		aq.id(R.id.et1).text(antu.runnum); // 行驶证
	}

	/** 选择图片(拍照或从图库获取)或提交验证 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.img1:
		case R.id.img2:
			// Passing the clicked id makes the chooser fill that specific slot.
			imgUpload.showChooseDlg(view.getId());
			break;
		case R.id.anth:
			check();
			break;
		default:
			break;
		}
	}

	private void check() {
		String runnum = aq.id(R.id.et1).getText().toString().trim();
		/*加空判断*/
		if(runnum.length() == 0){
			showToast("请输入行驶证");
			return;
		}
		// Every slot must hold a file; a single empty slot stops submission before any request is
		// sent.
		for (int i = 0; i < imgUpload.getFiles().size(); i++) {
			if (imgUpload.getFiles().get(i) == null) {
				showToast("行驶证正面照、反面照都不能为空");
				return;
			}
		}
		/*开始提交*/
		submit(runnum);
	}

	private void submit(String runnum) {
		String purl = "p_users/p_users_phoneUsersVerifyImg";
		String url = "http://203.0.113.10:1122/antu/" + purl;
		Map<String, Object> params = new HashMap<String, Object>();

		params.put("users.id", antu.id);//用户id
		params.put("users.runnum", runnum);//行驶证号
		params.put("flag", "4");//标记
		imgUpload.sumbit();
		// Unlike a compacted list, files[i] here is slot i, so files[0] is always the img1 photo
		// and files[1] the img2 photo.
		for (int i = 0; i < imgUpload.getFiles().size(); i++) {
			params.put("files[" + i + "]", imgUpload.getFiles().get(i));
		}
		aq.progress(Util.createLoadingDialog(this))
				.ajax(url, params, String.class, new AjaxCallback<String>() {
					@Override
					public void callback(String url, String str,
							AjaxStatus status) {
						if (str == null) {
							showToast("未连接服务", Toast.LENGTH_SHORT);
						} else if ("NOTOK".equals(str)) {
							showToast("认证失败", Toast.LENGTH_SHORT);
						} else if (str.startsWith("-")) {
							showToast(str.replace("-", ""), Toast.LENGTH_SHORT);
						} else {
							// The screen stays open on success, since the result is only pending
							// review.
							showToast("操作成功,等待认证");
						}
					}
				});
	}

	
	/**
	 * Initialized with the instance, before onCreate runs, so doSth can register it.
	 */
	private ImageUploadUtil.OnImagesNumberChangeListener imagesNumberChangeListener = new ImageUploadUtil.OnImagesNumberChangeListener() {

		@Override
		public void delete(List<File> files, List<ImageView> imgs, int position) {
			// Makes this activity the click handler again for the emptied slot, so tapping it
			// reopens the chooser.
			imgs.get(position).setOnClickListener(
					ActXingShiZhengYanZheng.this);
			int j = 0;
			for (int i = 0; i < files.size(); i++) {
				if (files.get(i) != null)
					j++;
			}
			// The prompt stays visible while at least one slot still holds a file, e.g. deleting
			// the front photo while the back remains.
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
}
