/*
 * Driving-licence verification screen: the user enters a licence number and picks front and back
 * photos in two image slots managed by ImageUploadUtil. check validates the input, and submit
 * sends the number, both files and the user id in one request, then reads the plain-text reply.
 * The images listener shows or hides a prompt as photos are added or removed. onActivityResult
 * forwards picker results to imgUpload so that chosen photos reach its file list.
 */
package com.dc.at.act;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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

/**
 * 类名称：ActJiaShiZhengYanZheng --驾驶证验证
 */
public class ActJiaShiZhengYanZheng extends TemplateModuleHeaderMainFooter
		implements View.OnClickListener {
	private ImageUploadUtil imgUpload;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadMainUI(R.layout.at_act_jiashizhengyanzheng);
		title("驾驶证验证");
		doSth();
	}

	@Override
	public void doSth() {
		imgUpload = new ImageUploadUtil(this, R.id.img1, R.id.img2);
		imgUpload.setOnImagesNumberChangeListener(imagesNumberChangeListener);
		imgUpload.isUseDefaultImgaes=false;
		aq.id(R.id.img1).clicked(this);
		aq.id(R.id.img2).clicked(this);
		aq.id(R.id.anth).clicked(this);
		
		// The licence field is prefilled from antu.carnum and can be edited before submitting.
		aq.id(R.id.et1).text(antu.carnum);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img1:
		case R.id.img2:
			imgUpload.showChooseDlg(v.getId());
			break;
		case R.id.anth:
			check();
			break;
		}
	}

	private void check() {

		String carnum=aq.id(R.id.et1).getText().toString().trim();

		if(carnum.length()==0){
			showToast("请输入驾驶证");
			return;
		}
		// A null entry in the file list means a slot has no photo, so both slots must be filled
		// before submit runs.
		for (int i = 0; i < imgUpload.getFiles().size(); i++) {
			if(imgUpload.getFiles().get(i)==null){
				showToast("驾驶证正面照、反面照都不能为空");
				return;
			}
		}		
		
		submit(carnum);		
		
	}
	private void submit(String carnum) {
		
		String url="http://203.0.113.10:1122/antu/p_users/p_users_phoneUsersVerifyImg";
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("users.id", antu.id);// 用户id
		params.put("flag", "3");
		
		params.put("users.carnum", carnum);
		
		// sumbit is called before getFiles is read. Each file is then sent under an indexed key
		// such as files[0] or files[1].
		imgUpload.sumbit();
		for (int i = 0; i < imgUpload.getFiles().size(); i++) {
			params.put("files["+i+"]", imgUpload.getFiles().get(i));

		}
		aq.progress(Util.createLoadingDialog(this)).ajax(url, params,
				String.class, new AjaxCallback<String>() {
							@Override
							public void callback(String url, String responce,
									AjaxStatus status) {
						
								Log.i("tag", String.valueOf(responce));
							
								// A null reply means no response and "NOTOK" means rejection. A
								// reply starting with "-" is shown with every hyphen removed, so
								// "-abc" shows "abc". Anything else counts as accepted.
								if (responce == null) {
									showToast("未连接服务", Toast.LENGTH_SHORT);
								}else if("NOTOK".equals(responce)){
									showToast("认证失败", Toast.LENGTH_SHORT);
								}else if(responce.startsWith("-")){
									showToast(responce.replace("-", ""), Toast.LENGTH_SHORT);
								}else{
									showToast("操作成功,等待认证");
								}
								
							}
						});
	}
	private ImageUploadUtil.OnImagesNumberChangeListener imagesNumberChangeListener=new ImageUploadUtil.OnImagesNumberChangeListener() {
		//删除
		@Override
		public void delete(List<File> files, List<ImageView> imgs, int index) {
			// Sets this activity back as the click listener of the emptied image, so tapping it
			// opens the chooser again.
			imgs.get(index).setOnClickListener(ActJiaShiZhengYanZheng.this);
			//判断是否所有的图片都没有  如果是 提示框也不可见
			int j=0;
			for (int i = 0; i < files.size(); i++) {
				if(files.get(i)!=null){
					j++;
				}
			}		
			
			// The prompt stays visible while at least one slot still holds a file.
			if(j>0){
				aq.id(R.id.prompt).visible();
			}else{
				aq.id(R.id.prompt).invisible();
			}
		}
		//添加
		@Override
		public void add(List<File> files, List<ImageView> imgs) {
			aq.id(R.id.prompt).visible();
		}
	}; 

	
	//监听照片返回
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		imgUpload.resultActivity(requestCode, resultCode, data);
	}
}
