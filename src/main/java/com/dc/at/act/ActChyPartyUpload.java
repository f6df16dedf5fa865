/*
 * Collects a new gathering's fields and an optional image, posts them to the server and closes the
 * screen on success. ImageUploadUtil handles picking the image into ivimg1, so onActivityResult
 * must forward every result to it.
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

/**
 * 功能：车友聚会上传
 */

public class ActChyPartyUpload extends TemplateModuleHeaderMainFooter {
	
	private ImageUploadUtil imageUpload;
	
	private String urlf = "";
	private Bundle bundle;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadMainUI(R.layout.at_act_party_upload);
		aq.id(R.id.title_center).text("活动聚会上传");
		doSth();
		
	}
	
	@Override
	public void doSth() {
		
		// urlf is both the name part of the endpoint and the prefix of every form field, e.g.
		// bbsparty.name.
		urlf = "bbsparty";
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
				// Name, time, place, head count and details must be non-empty. The contact field
				// et5 is not checked.
				if(!aq.id(R.id.et).getText().toString().equals("")
						&&!aq.id(R.id.et2).getText().toString().equals("")
						&&!aq.id(R.id.et3).getText().toString().equals("")
						&&!aq.id(R.id.et4).getText().toString().equals("")
						&&!aq.id(R.id.et1).getText().toString().equals("")){
					uploadData();
				}else{
					showToast("内容信息不能为空！", Toast.LENGTH_SHORT);
				}
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding lets imageUpload receive the image chosen through showChooseDlg.
		imageUpload.resultActivity(requestCode, resultCode, data);
		
	}
	
	public void uploadData(){
		
		// 写URL
		String url = "http://203.0.113.10:1122/antu/p_"+urlf+"/p_"+urlf+"_phoneCreateAntu"+urlf;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(urlf + ".uid", antu.id); // 唯一标识
		params.put(urlf + ".name", aq.id(R.id.et).getText().toString()); // 活动名称
		params.put(urlf + ".pubdate",aq.id(R.id.et1).getText().toString()); //活动时间
		params.put(urlf + ".addr", aq.id(R.id.et2).getText().toString()); //活动地点
		params.put(urlf + ".mancount", aq.id(R.id.et3).getText().toString()); //活动人数
		params.put(urlf + ".cont", aq.id(R.id.et4).getText().toString()); //活动详情
		params.put(urlf + ".phone", aq.id(R.id.et5).getText().toString()); //联系方式
		params.put(urlf + ".startman", antu.nick); //发起人 
		// 文件上传
		imageUpload.sumbit();
		// j counts only non-null files, so the slots are packed: files [null, a] are sent as
		// files[0]=a.
		int j=0;
		for(int i=0;i<imageUpload.getFiles().size();i++){
			if(imageUpload.getFiles().get(i)!=null){
				params.put("files[" + j + "]", imageUpload.getFiles().get(i));
				j++;
			}
		}
		
		aq.progress(Util.createLoadingDialog(this)).ajax(url,params,
						String.class, new AjaxCallback<String>() {
							@Override
							public void callback(String url, String obj,
									AjaxStatus status) {
								if (obj != null) {
									// NOTOK, in any letter case, is reported as a timeout. Any
									// other reply counts as success and closes the screen,
									// returning to the list, which reloads on resume.
									if (obj.equalsIgnoreCase("NOTOK")) {
										showToast("超时，上传失败 ", Toast.LENGTH_SHORT);
									} else {
										showToast("上传成功 ", Toast.LENGTH_SHORT);
										finish();
									}
								} else {
									// A null reply means the request itself failed.
									showToast("未检测到网络", Toast.LENGTH_SHORT);
								}
							}
						});
	}

}
