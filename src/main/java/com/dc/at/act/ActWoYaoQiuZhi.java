/*
 * Job-application form. doSth binds ImageUploadUtil to two image slots and sets this activity as
 * the click handler. Tapping a slot opens its chooser, and the picked image returns through
 * onActivityResult to imgUpload. The go button runs check, which validates the five text fields
 * and requires both photos, then calls submit. submit posts the fields and files and turns the
 * server's text reply into a toast. The listener shows or hides the prompt view as photos are
 * added or removed.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 我要求职 模块
 */
public class ActWoYaoQiuZhi extends TemplateModuleHeaderMainFooter implements View.OnClickListener{

	/**
	 * Created in doSth, so onClick and onActivityResult depend on onCreate having run first.
	 */
	private ImageUploadUtil imgUpload;//图片上传工具类
	private ImageUploadUtil.OnImagesNumberChangeListener imagesNumberChangeListener = new ImageUploadUtil.OnImagesNumberChangeListener() {
		
		@Override
		public void delete(List<File> files, List<ImageView> imgs, int index) {

			// Re-attaches this activity as click listener on the cleared slot, so tapping it again
			// routes to onClick and reopens the chooser.
			imgs.get(index).setOnClickListener(ActWoYaoQiuZhi.this);
			// Empty slots are null entries in files. For example, [file, null] after one delete
			// gives count 1, so prompt stays visible; [null, null] hides it.
			int count = 0;
			for(int i = 0; i < files.size(); i++){
				if(files.get(i) != null){
					count++;
				}
			}
			
			if(count > 0){
				aq.id(R.id.prompt).visible();
			}else{
				aq.id(R.id.prompt).invisible();
			}
		}
		
		@Override
		public void add(List<File> files, List<ImageView> imgs) {

			aq.id(R.id.prompt).visible();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		loadMainUI( R.layout.at_act_woyaoqiuzhi );
		
		title("我要求职");
		
		doSth();	
	}

	@Override
	public void doSth(){
		imgUpload = new ImageUploadUtil(this, R.id.img1 , R.id.img2);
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
		// Besides the two image slots, only go is registered, so any other id here means the
		// submit button.
		default:
			check();
			break;
		}
		
	}
	
	/**
	 * 发表前验证
	 */
	private void check(){
		String name = aq.id(R.id.et1).getText().toString().trim();
		String phone = aq.id(R.id.et2).getText().toString().trim();
		String idcard = aq.id(R.id.et3).getText().toString().trim();
		String buscard = aq.id(R.id.et4).getText().toString().trim();
		String msg = aq.id(R.id.et5).getText().toString().trim();
		
		// All five fields must be non-empty after trimming; otherwise the toast at the end of this
		// method fires.
		if(!"".equals(name) && !"".equals(phone) && !"".equals(idcard) && !"".equals(buscard) && !"".equals(msg)){
			// Requires exactly 11 digits starting with 13, 14, 15, 17 or 18. For example, 139 plus
			// 12345678 matches, while anything starting with 16 fails.
			String regExp = "^((13[0-9])|(14[0-9])|(15[0-9])|(17[0-9])|(18[0-9]))\\d{8}$";  
			
			Pattern p = Pattern.compile(regExp);  
			Matcher m = p.matcher(phone);  
			
			if(!m.matches()){
				showToast("请输入正确的手机号码", Toast.LENGTH_SHORT);
			}else if(idcard.length() != 15 && idcard.length() != 18){
				showToast("请输入正确的身份证号码");
			}else if(msg.length() >= 15){
				// 所有照片都必须已选择
				for(int i = 0; i < imgUpload.getFiles().size(); i++){
					// Any null slot aborts before submit, so both photos must be chosen.
					if(imgUpload.getFiles().get(i) == null){
						showToast("身份证照片、驾驶证照片都不能为空");
						return;
					}
				}
				submit(name, phone, idcard, buscard, msg);
			}else{
				showToast("求职说明不能少于15个字符");
			}
		}else{
			showToast("姓名、手机、身份证、车牌号都不能为空");
		}
	}
	
	/**
	 * 执行发表
	 */
	private void submit(String name, String phone, String idcard, String buscard, String msg){
		String url = "http://203.0.113.1:1122/antu/p_easymanjob/p_easymanjob_createAntueasymanjob";
		Map<String,Object> params = new HashMap<String,Object>();
		
		params.put("easymanjob.name", name);
		params.put("easymanjob.phone", phone);
		params.put("easymanjob.idcard", idcard);
		params.put("easymanjob.car", buscard);
		params.put("easymanjob.desc", msg);
		params.put("easymanjob.uid", antu.id);
		params.put("easymanjob.cityid", Const.cityid);
		
		imgUpload.sumbit();
		
		for(int i = 0; i < imgUpload.getFiles().size(); i++){
			// Files go in slot order as files[0] and files[1]. AQuery sends File values as a
			// multipart upload.
			params.put("files[" + i + "]", imgUpload.getFiles().get(i));
		}
		
		// The loading dialog stays up while the request runs.
		aq.progress(Util.createLoadingDialog(this)).ajax(url, params, String.class, new AjaxCallback<String>(){
			
			@Override
			public void callback(String url, String str, AjaxStatus status) {
				// A null body means the request got no usable response.
				if (str == null) {
					showToast( "未连接服务", Toast.LENGTH_SHORT);
				}else if ( "NOTOK".equals(str) ) {
					showToast("操作失败", Toast.LENGTH_SHORT);
				}else if(str.startsWith("-")){
					// A leading "-" marks a server-side message. replace strips every dash, so
					// "-abc" shows "abc".
					showToast(str.replace("-", ""), Toast.LENGTH_SHORT);
				}else{
					showToast("操作成功,请等待审核");
				}
			}
		});
	}
	
	// 将选图结果交给图片上传工具处理
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Every result is forwarded; imgUpload decides from requestCode whether it belongs to one
		// of its choosers.
		imgUpload.resultActivity(requestCode, resultCode, data);
	}
}
