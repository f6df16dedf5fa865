/*
 * Identity-card verification: the user enters an ID number and picks three photos in slots
 * img1–img3 through ImageUploadUtil. check() requires a 15- or 18-character number and all three
 * photos. submit() then posts the user id, flag, number and files, and turns the string reply into
 * a toast. onActivityResult passes picked images back to imgUpload, and the listener shows the
 * prompt while any photo is present.
 */
package com.dc.at.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dc.antu.R;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;
import com.dc.xandroid.util.ImageUploadUtil;
import com.dc.xandroid.util.ImageUploadUtil.OnImagesNumberChangeListener;
import com.dc.xandroid.util.Util;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 身份证验证
 */
public class ActShenFenZhengYanZheng extends TemplateModuleHeaderMainFooter implements
		OnClickListener {
	private ImageUploadUtil imgUpload; 
	private OnImagesNumberChangeListener imagesNumberChangeListener = new OnImagesNumberChangeListener(){

		@Override
		public void delete(List<File> pics, List<ImageView> imgs, int position) {
			// After a delete, the emptied slot goes back to opening the chooser through this
			// activity's onClick.
			imgs.get(position).setOnClickListener(ActShenFenZhengYanZheng.this);
			// Counts the slots that still hold a file; the prompt stays visible while at least one
			// photo remains.
			int j=0;
			for (int i = 0; i < pics.size(); i++) {
				if(pics.get(i)!=null){
					j++;
				}
			}
			if(j>0){
				aq.id(R.id.prompt).visible();
			}else {
				aq.id(R.id.prompt).invisible();
			}
		}
		@Override
		public void add(List<File> pics, List<ImageView> imgs) {
			aq.id(R.id.prompt).visible();
		} 
	};
	@Override
	public void onCreate(Bundle saved) {
		super.onCreate(saved);
		loadMainUI(R.layout.at_act_shenfenzhengyanzheng);
		title("身份证验证");
		doSth();
	}

	@Override
	public void doSth() {
		imgUpload = new ImageUploadUtil(this,R.id.img1, R.id.img2, R.id.img3);
		imgUpload.setOnImagesNumberChangeListener(imagesNumberChangeListener);
		imgUpload.isUseDefaultImgaes = false;
		
		aq.id(R.id.img1).clicked(this);
		aq.id(R.id.img2).clicked(this);
		aq.id(R.id.img3).clicked(this);
		aq.id(R.id.anth).clicked(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.img1:
			case R.id.img2:
			case R.id.img3:
				imgUpload.showChooseDlg(v.getId());
				break;
			case R.id.anth://认证
				check();
				break;
		}
	}
	private void check() {
		String idcard=aq.id(R.id.et1).getText().toString().trim();
		// Only the length is checked, so a 17-character entry is rejected but any 18 characters
		// pass.
		if(idcard.length()==15||idcard.length()==18){
			for (int i = 0; i < imgUpload.getFiles().size(); i++) {
				if(imgUpload.getFiles().get(i)==null){
					showToast("身份证半身照、正面照、反面照都不能为空");
					return;
				}
			}
			submit(idcard);
		}else {
			showToast("请输入正确的身份证号码");
		}
	}
	private void submit(String idcard) {
		String url = "http://203.0.113.10:1122/antu/p_users/p_users_phoneUsersVerifyImg";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("users.id", antu.id);
		params.put("flag", "2");
		params.put("users.idcard", idcard);
		// sumbit() is called before the files are read for the request, and that order is kept
		// here.
		imgUpload.sumbit();
		for (int i = 0; i < imgUpload.getFiles().size(); i++) {
			// The files are sent as files[0], files[1] and so on, in slot order.
			params.put("files["+i+"]", imgUpload.getFiles().get(i));
		}
		aq.progress(Util.createLoadingDialog(this)).ajax(url, params,String.class, new AjaxCallback<String>(){
			@Override
			public void callback(String url, String result, AjaxStatus status) {
				if(result==null){
					showToast("未连接服务", Toast.LENGTH_SHORT);
				}else if("NOTOK".equals(result)){
					showToast("认证失败", Toast.LENGTH_SHORT);
				}else if(result.startsWith("-")){
					showToast(result.replace("-", ""), Toast.LENGTH_SHORT);
				}else {
					showToast("操作成功,等待认证");
				}
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result must be passed on here, or a picked or captured photo never reaches
		// imgUpload.
		imgUpload.resultActivity(requestCode, resultCode, data);
	}
}
