/*
 * Lets the user post a titled entry with text and up to three images to one of two forum-style
 * server endpoints, chosen by the "name" extra. onCreate reads the extras and sets the header,
 * then doSth picks the endpoint segment and wires the pick-image and send buttons.
 * onActivityResult hands picker results to ImageUploadUtil, which owns the three image slots.
 * uploadData builds the form parameters and posts them through AQuery behind a loading dialog,
 * closing the screen on success.
 */
package com.dc.at.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dc.antu.R;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;
import com.dc.xandroid.util.ImageUploadUtil;
import com.dc.xandroid.util.Util;

import java.util.HashMap;
import java.util.Map;

public class ActXSLifeCommunicationUpload extends TemplateModuleHeaderMainFooter{
	private ImageUploadUtil imageUpload;
	private Bundle bundle;
	/**
	 * Endpoint path segment and parameter prefix, either "bbsworks" or "bbsmachine"; doSth sets it
	 * before any upload can run.
	 */
	private String urlf="";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadMainUI(R.layout.at_act_xlive_upload);
		bundle=getIntent().getExtras();
		aq.id(R.id.title_center).text(bundle.getString("name")+"上传");
		doSth();
	}
	
	@Override
	public void doSth() {
		// Only these two names select "bbsworks"; any other name posts to "bbsmachine".
		if (bundle.getString("name").equals("我晒") || bundle.getString("name").equals("作品交流")) {
			urlf="bbsworks";
		}else{
			urlf="bbsmachine";
		}
		imageUpload=new ImageUploadUtil(this,R.id.ivimg1,R.id.ivimg2,R.id.ivimg3);
		aq.id(R.id.go1).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				imageUpload.showChooseDlg();
			}
		});		aq.id(R.id.go2).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (aq.id(R.id.et).getText().toString().equals("")) {
					showToast("标题不能为空！", Toast.LENGTH_SHORT);
				}else if (aq.id(R.id.et1).getText().toString().equals("")) {
					showToast("内容不能为空！", Toast.LENGTH_SHORT);
				}else {
					uploadData();
				}
			}
		});		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// imageUpload is created in doSth during onCreate, so it already exists when picker
		// results come back.
		imageUpload.resultActivity(requestCode, resultCode, data);
	}
	public void uploadData() {
		// The segment appears three times, e.g.
		// ".../p_bbsworks/p_bbsworks_phoneCreateAntubbsworks".
		String url="http://203.0.113.10:1122/antu/p_"+urlf+"/p_"+urlf+"_phoneCreateAntu"+urlf;
		Map<String, Object> para = new HashMap<String, Object>();
		para.put(urlf+".uid", antu.id);
		// The works endpoint expects the first field as "title" and the machine endpoint expects
		// it as "name"; both read the same text box.
		if (urlf.equals("bbsworks")) {
			para.put(urlf+".title", aq.id(R.id.et).getText().toString());
		}else {
			para.put(urlf+".name", aq.id(R.id.et).getText().toString());			
		}
		para.put(urlf+".cont", aq.id(R.id.et1).getText().toString());//问题描述
		imageUpload.sumbit();
		// num compacts the filled slots, so images in slots 0 and 2 are sent as files[0] and
		// files[1].
		int num = 0;
		for (int i = 0; i < imageUpload.getFiles().size(); i++) {
			if (imageUpload.getFiles().get(i) != null) {
				para.put("files[" + num + "]", imageUpload.getFiles().get(i));
				num++;
			}
		}
		aq.progress(Util.createLoadingDialog(this)).ajax(url, para,String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String str, AjaxStatus status) {
						if (str != null) {
							// "NOTOK" is treated as a timeout. Any other non-null reply counts as
							// success, and a null reply means no response arrived.
							if (str.equalsIgnoreCase("NOTOK"))
								showToast("超时，上传失败 ", Toast.LENGTH_SHORT);
							else {
								showToast("上传成功 ", Toast.LENGTH_SHORT);
								finish();
							}
						}else{
								showToast("未检测到网络", Toast.LENGTH_SHORT);
						}
					}
				});
	}
}
