/*
 * Collects a review in three parts, each rated from 1 to 5 with tappable level views, plus free
 * text, and posts it to the server. doSth wires the level views, found by name, to the three
 * listeners. Each listener repaints its row, updates its score field and label, then calls
 * changeAvgScore to refresh the overall rating bar. onClick checks the text, and submit sends the
 * three scores with the user fields and the id from the launching intent. On success it sets
 * ActLifeRepairRead.refresh and finishes, so that screen reloads its reviews when it is shown
 * again.
 */
package com.dc.at.act;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dc.antu.R;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;
import com.dc.xandroid.util.Util;

import java.util.HashMap;
import java.util.Map;

public class ActLiftIWillComment extends TemplateModuleHeaderMainFooter implements View.OnClickListener{

	/**
	 * The three scores start at the top level, 5, and every listener keeps them within 1 to 5,
	 * which keeps args[score - 1] in range.
	 */
	private int flavorScore = 5;
	private int envScore = 5;
	private int serScore = 5;
	/**
	 * An integer shown in the overall rating bar; changeAvgScore recomputes it after any score
	 * changes.
	 */
	private int avgScore;
	
	/**
	 * Labels for levels 1 to 5, looked up with the score minus one.
	 */
	private String[] args = new String[]{"很差","差","一般","好","很好"};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		loadMainUI(R.layout.at_act_life_iwill_comment);
		aq.id(R.id.title_center).text("我要点评");
		
		doSth();
		
	}

	@Override
	public void doSth() {
		
		// Runs before any tap, so the bar starts at (5 + 5 + 5) / 3 = 5.
		changeAvgScore();
		
		for(int i = 1; i <= 5; i++){
			// Resolves ids flavor_1 to flavor_5, env_1 to env_5 and ser_1 to ser_5 by name, so the
			// layout must use exactly these names; each listener keeps its own level number.
			int flavor_id = getResources().getIdentifier("flavor_" + i, "id", getPackageName());
			aq.id(flavor_id).clicked(new FlavorClickListener(i));
			
			int env_id = getResources().getIdentifier("env_" + i, "id", getPackageName());
			aq.id(env_id).clicked(new EnvClickListener(i));
			
			int ser_id = getResources().getIdentifier("ser_" + i, "id", getPackageName());
			aq.id(ser_id).clicked(new SerClickListener(i));
		}
		
		aq.id(R.id.go).clicked(this);
	}

	private void changeAvgScore() {
		
		// Integer division drops the fraction: 5, 4 and 4 give 13 / 3 = 4, so the bar moves only
		// in whole steps.
		avgScore = ( flavorScore + envScore + serScore ) / 3;
		aq.id(R.id.rating).getRatingBar().setRating(avgScore);
	}

	@Override
	public void onClick(View v) {
		
		String text = aq.id(R.id.et).getText().toString();
		
		// Rejects only an exactly empty text; text made only of whitespace is still submitted.
		if("".equals(text)){
			showToast("请输入您的评价", Toast.LENGTH_SHORT);
			return;
		}
		
		submit();
	}

	private void submit() {
		
		String url = "http://203.0.113.1:1122/antu/p_easymancomment/p_easymancomment_createAntueasymancomment";
		Map<String, String> params = new HashMap<String, String>();
		// Sends antu.id and antu.nick as the author; ownto ties the review to the id the caller
		// passed in.
		params.put("easymancomment.uid", antu.id);
		params.put("easymancomment.ownto", getIntent().getStringExtra("id"));
		params.put("easymancomment.uname", antu.nick);
		params.put("easymancomment.notes", aq.id(R.id.et).getText().toString());
		params.put("easymancomment.scoreenv", envScore + "");
		params.put("easymancomment.scoreserv", serScore + "");
		params.put("easymancomment.scoretaste", flavorScore + "");
		
		aq.progress(Util.createLoadingDialog(this)).ajax(url, params, String.class, new AjaxCallback<String>(){
			@Override
			public void callback(String url, String object, AjaxStatus status) {
				// A null body means there was no response, the literal NOTOK means the server
				// refused, and any other body counts as success.
				if(object == null){
					showToast("未连接服务", Toast.LENGTH_SHORT);
				}else if("NOTOK".equals(object)){
					showToast("评论失败", Toast.LENGTH_SHORT);
				}else{
					showToast("评论成功", Toast.LENGTH_SHORT);
					// Makes ActLifeRepairRead reload its review list on its next onResume.
					ActLifeRepairRead.refresh = true;
					ActLiftIWillComment.this.finish();
				}
			}
		});
	}
	
/**
 * Handles a tap on flavour level index; EnvClickListener and SerClickListener repeat the same
 * steps for their own views and score field.
 */
private class FlavorClickListener implements View.OnClickListener{
		
		private int index;
		
		public FlavorClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			
			// Level 1 is never repainted, so it always looks selected; levels 2 up to the tapped
			// index are highlighted and the rest are cleared. Level 5 is drawn with two views that
			// use different drawables.
			for( int i = 2; i <= 5; i++ ){
				int resId = getResources().getIdentifier("flavor_" + i, "id", getPackageName());
				
				if( i <= index ){
					
					if(i == 5){
						aq.id(R.id.flavor_5_1).background(R.drawable.at_btn_bg3);
						aq.id(R.id.flavor_5_2).background(R.drawable.at_btn_bg2);
					}else
						aq.id(resId).background(R.drawable.at_btn_bg3);
				}else{
					if(i == 5){
						aq.id(R.id.flavor_5_1).backgroundColor(Color.TRANSPARENT);
						aq.id(R.id.flavor_5_2).backgroundColor(Color.TRANSPARENT);
					}else
						aq.id(resId).backgroundColor(Color.TRANSPARENT);
				}
				
			}
			
			// clicking the currently selected level again lowers the score by one
			if(index == 1){
				// Tested first, so tapping level 1 always gives 1 and the lowering branch below
				// never produces 0.
				flavorScore = 1;
			}else if(flavorScore == index){
				// Example: with a score of 3, tapping 3 makes the loop highlight 2 and 3, then
				// this branch clears 3 and the score becomes 2; index is at least 2 here, so the
				// score stays at least 1.
				int iIndex = getResources().getIdentifier("flavor_" + index, "id", getPackageName());
				if(index == 5){
					aq.id(R.id.flavor_5_1).backgroundColor(Color.TRANSPARENT);
					aq.id(R.id.flavor_5_2).backgroundColor(Color.TRANSPARENT);
				}
				else{
					aq.id(iIndex).backgroundColor(Color.TRANSPARENT);
				}
				
				flavorScore = index -1;
			}else{
				flavorScore = index;
			}
			
			// The label and the overall average both follow the new score after every tap.
			aq.id(R.id.flavor_tv).text(args[flavorScore-1]);
			changeAvgScore();
		}
		
	}
	
	private class EnvClickListener implements View.OnClickListener{
		
		private int index;
		
		public EnvClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			
			for( int i = 2; i <= 5; i++ ){
				int resId = getResources().getIdentifier("env_" + i, "id", getPackageName());
				
				if( i <= index ){
					if(i == 5){
						aq.id(R.id.env_5_1).background(R.drawable.at_btn_bg3);
						aq.id(R.id.env_5_2).background(R.drawable.at_btn_bg2);
					}else
						aq.id(resId).background(R.drawable.at_btn_bg3);
				}else{
					if(i == 5){
						aq.id(R.id.env_5_1).backgroundColor(Color.TRANSPARENT);
						aq.id(R.id.env_5_2).backgroundColor(Color.TRANSPARENT);
					}else
						aq.id(resId).backgroundColor(Color.TRANSPARENT);
				}
				
			}
			
			// Uses the same rules as the flavour row: level 1 sets 1, tapping the current level
			// lowers it by one, and any other level sets that level.
			if(index == 1){
				envScore = 1;
			}else if(envScore == index){
				int iIndex = getResources().getIdentifier("env_" + index, "id", getPackageName());
				if(index == 5){
					aq.id(R.id.env_5_1).backgroundColor(Color.TRANSPARENT);
					aq.id(R.id.env_5_2).backgroundColor(Color.TRANSPARENT);
				}else
					aq.id(iIndex).backgroundColor(Color.TRANSPARENT);
				envScore = index -1;
			}else{
				envScore = index;
			}
			
			aq.id(R.id.env_tv).text(args[envScore-1]);
			changeAvgScore();
		}
		
	}
	
	private class SerClickListener implements View.OnClickListener{
		
		private int index;
		
		public SerClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			
			for( int i = 2; i <= 5; i++ ){
				int resId = getResources().getIdentifier("ser_" + i, "id", getPackageName());
				
				if( i <= index ){
					if(i == 5){
						aq.id(R.id.ser_5_1).background(R.drawable.at_btn_bg3);
						aq.id(R.id.ser_5_2).background(R.drawable.at_btn_bg2);
					}else
						aq.id(resId).background(R.drawable.at_btn_bg3);
				}else{
					if(i == 5){
						aq.id(R.id.ser_5_1).backgroundColor(Color.TRANSPARENT);
						aq.id(R.id.ser_5_2).backgroundColor(Color.TRANSPARENT);
					}else
						aq.id(resId).backgroundColor(Color.TRANSPARENT);
				}
				
			}
			
			// Applies the same selection rules as the other two rows, to serScore.
			if(index == 1){
				serScore = 1;
			}else if(serScore == index){
				
				int iIndex = getResources().getIdentifier("ser_" + index, "id", getPackageName());
				if(index == 5){
					aq.id(R.id.ser_5_1).backgroundColor(Color.TRANSPARENT);
					aq.id(R.id.ser_5_2).backgroundColor(Color.TRANSPARENT);
				}else
					aq.id(iIndex).backgroundColor(Color.TRANSPARENT);
				serScore = index -1;
			}else{
				serScore = index;
			}
			
			aq.id(R.id.ser_tv).text(args[serScore-1]);
			changeAvgScore();
		}
		
	}
}
