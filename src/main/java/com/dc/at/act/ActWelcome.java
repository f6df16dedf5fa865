/*
 * Welcome screen on a fade template. doSth starts ActHome at once and finishes this activity.
 * readShopid posts the app's "shopid" manifest metadata to the server and closes the screen once a
 * JSON array comes back.
 */
package com.dc.at.act;

import android.content.Intent;
import android.os.Bundle;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dc.xandroid.act.template.TemplateWelcomeFade;
import com.dc.xandroid.util.JSONUtil;
import com.dc.xandroid.util.MetaDataUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * 欢迎界面
 */
public class ActWelcome extends TemplateWelcomeFade {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public void doSth() {
		
		Intent intent = new Intent(this, ActHome.class);
		startActivity(intent);
		// Finishing removes the welcome screen from the back stack, so pressing back on ActHome
		// does not return here.
		finish();
		
	}
	
	public void readShopid() {
		
		/**
		 * 获取门店ID
		 */
		
		Map<String,String> params = new HashMap<String,String>();
		
		String url = "http://203.0.113.1:1122/antu/shopsbymetadata";
		
		params.put("metashopid", MetaDataUtil.getMetaDataAppliction(this, "shopid"));
		
		aq.ajax(url, params, JSONArray.class, new AjaxCallback<JSONArray>() {
			@Override
			public void callback(String url, JSONArray jary, AjaxStatus status) {
				
				JSONUtil.getJAryFrom(jary, 1);
				
				// A null array means no parsable JSON reply arrived; in that case the activity
				// stays open.
				if(jary!=null){
					
					ActWelcome.this.finish();
					
				}
				
			}
		});
		
	}

	

}
