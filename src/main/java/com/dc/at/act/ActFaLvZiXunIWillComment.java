/*
 * Lets the user rate a target record on three 1–5 scales and post a written review of it. Tapping
 * the Nth button of a row sets that row's score to N and highlights buttons 2..N. Tapping the
 * already-chosen button again lowers the score by one. Each tap updates the row's text label and
 * recomputes the average shown in the rating bar. The go button requires non-empty review text
 * before posting the three scores and the text, and the screen closes only when the server
 * accepts.
 */
package com.dc.at.act;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dc.antu.R;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;
import com.dc.xandroid.util.Util;

import java.util.HashMap;
import java.util.Map;

public class ActFaLvZiXunIWillComment extends TemplateModuleHeaderMainFooter implements android.view.View.OnClickListener {
	
	/**
	 * Integer mean of the three scores, so it truncates: scores 5, 4, 4 give 13 / 3 = 4 on the
	 * rating bar.
	 */
	private int avgScore;
	/**
	 * All three scores start at 5 and stay within 1..5, because each is later used as a label
	 * index minus one. Each is written only by its own listener class below.
	 */
	private int profScore = 5;
	private int serScore = 5;
	private int promiseScore = 5;
	/**
	 * Indexed by score minus one, so score 1 shows the first label and score 5 the last.
	 */
	private String []scoreLabels = {
			"很差",
			"差",
			"一般",
			"好",
			"很好"
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadMainUI(R.layout.at_act_falvzixun_iwill_comment);
		aq.id(R.id.title_center).text("我要点评");
		doSth();
	}

	@Override
	public void doSth() {
		// Runs before any tap, so the rating bar first shows the average of the initial scores
		// (5).
		changeAvgScore();
		
		// Buttons are found by name at runtime, so the layout must define flavor_N, env_N and
		// ser_N for N = 1..5. Each listener is bound to its own star number.
		for(int i=1;i<=5;i++){
			int id = getResources().getIdentifier("flavor_"+i, "id", getPackageName());
			aq.id(id).clicked(new FlavorClickListener(i));
			id = getResources().getIdentifier("env_"+i, "id", getPackageName());
			aq.id(id).clicked(new EnvClickListener(i));
			id = getResources().getIdentifier("ser_"+i, "id", getPackageName());
			aq.id(id).clicked(new SerClickListener(i));
		}
		aq.id(R.id.go).clicked(this);
	}
	
	private void changeAvgScore(){
		avgScore = (profScore + serScore + promiseScore)/3;
		aq.id(R.id.rating).getRatingBar().setRating(avgScore);
	}
	
	@Override
	public void onClick(View v) {
		// Only exactly empty text is rejected. Text made only of spaces is not trimmed here and
		// gets submitted.
		String str = aq.id(R.id.et).getText().toString();
		if("".equals(str))
			showToast("请输入您的评价", Toast.LENGTH_SHORT);
		else
			submit();
	}
	
	private void submit(){
		String url = "http://203.0.113.5:1122/antu/p_lawhelpcomment/p_lawhelpcomment_createAntulawhelpcomment";
		Map<String,String> params = new HashMap<String, String>();
		params.put("lawhelpcomment.uid", antu.id);
		// The reviewed record's id comes from the "id" extra of the Intent that opened this
		// screen.
		params.put("lawhelpcomment.ownto", getIntent().getStringExtra("id"));
		params.put("lawhelpcomment.uname", antu.nick);
		params.put("lawhelpcomment.notes", aq.id(R.id.et).getText().toString());
		params.put("lawhelpcomment.scoreserv", serScore+"");
		params.put("lawhelpcomment.scorepromise", promiseScore+"");
		params.put("lawhelpcomment.scoreprof", profScore+"");
		
		aq.progress(Util.createLoadingDialog(this)).ajax(url, params, String.class, new AjaxCallback<String>(){
			@Override
			public void callback(String url, String state,
					AjaxStatus status) {
				// A null result is treated as no connection and the literal "NOTOK" as a
				// rejection. Any other body counts as success.
				if(state == null)
					showToast("未连接服务", Toast.LENGTH_SHORT);
				else{
					if("NOTOK".equals(state))
						showToast("评论失败", Toast.LENGTH_SHORT);
					else{
						showToast("评论成功", Toast.LENGTH_SHORT);
						// The static refresh flag on ActFaLvZiXunDetails is set before this screen
						// finishes.
						ActFaLvZiXunDetails.refresh = true;
						finish();
					}
				}
			}
		});
	}
	
	/**
	 * Despite its name, it drives profScore from the flavor_ button row.
	 */
	private class FlavorClickListener implements android.view.View.OnClickListener{
		
		private int index;
		
		public FlavorClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			// Starts at 2, so button 1 is never repainted here. Button 5 is drawn as two views,
			// flavor_5_1 and flavor_5_2, with different backgrounds.
			for(int i=2;i<=5;i++){
				int id = getResources().getIdentifier("flavor_"+i, "id", getPackageName());
				if(i<=index){
					if(i==5){
						aq.id(R.id.flavor_5_1).background(R.drawable.at_btn_bg3);
						aq.id(R.id.flavor_5_2).background(R.drawable.at_btn_bg2);
					}
					else
						aq.id(id).background(R.drawable.at_btn_bg3);
				}
				else{
					if(i==5){
						aq.id(R.id.flavor_5_1).backgroundColor(Color.TRANSPARENT);
						aq.id(R.id.flavor_5_2).backgroundColor(Color.TRANSPARENT);
					}
					else
						aq.id(id).backgroundColor(Color.TRANSPARENT);
				}
			}			
			// Example: with profScore 3, tapping 3 first highlights 2 and 3, then clears 3 and
			// sets the score to 2. Tapping 1 always gives 1, so the score never reaches 0.
			if(index==1){
				profScore = 1;
			}
			else{
				if(profScore==index){
					int id = getResources().getIdentifier("flavor_"+index, "id", getPackageName());
					if(index==5){
						aq.id(R.id.flavor_5_1).backgroundColor(Color.TRANSPARENT);
						aq.id(R.id.flavor_5_2).backgroundColor(Color.TRANSPARENT);
					}
					else
						aq.id(id).backgroundColor(Color.TRANSPARENT);
					profScore = index-1;
				}
				else
					profScore = index;
			}
			// Updates the row label and then the shared average, which is why each listener ends
			// with both calls.
			aq.id(R.id.flavor_tv).text(scoreLabels[profScore-1]);
			changeAvgScore();
		}
	}
	
	/**
	 * Same highlight-and-toggle logic as FlavorClickListener, but on the env_ buttons and writing
	 * serScore.
	 */
	private class EnvClickListener implements android.view.View.OnClickListener{
		
		private int index;
		
		public EnvClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			for(int i=2;i<=5;i++){
				int id = getResources().getIdentifier("env_"+i, "id", getPackageName());
				if(i<=index){
					if(i==5){
						aq.id(R.id.env_5_1).background(R.drawable.at_btn_bg3);
						aq.id(R.id.env_5_2).background(R.drawable.at_btn_bg2);
					}
					else
						aq.id(id).background(R.drawable.at_btn_bg3);
				}
				else{
					if(i==5){
						aq.id(R.id.env_5_1).backgroundColor(Color.TRANSPARENT);
						aq.id(R.id.env_5_2).backgroundColor(Color.TRANSPARENT);
					}
					else
						aq.id(id).backgroundColor(Color.TRANSPARENT);
				}
			}			
			if(index==1){
				serScore = 1;
			}
			else{
				if(serScore==index){
					int id = getResources().getIdentifier("env_"+index, "id", getPackageName());
					if(index==5){
						aq.id(R.id.env_5_1).backgroundColor(Color.TRANSPARENT);
						aq.id(R.id.env_5_2).backgroundColor(Color.TRANSPARENT);
					}
					else
						aq.id(id).backgroundColor(Color.TRANSPARENT);
					serScore = index-1;
				}
				else
					serScore = index;
			}
			aq.id(R.id.env_tv).text(scoreLabels[serScore-1]);
			changeAvgScore();
		}
	}
	
	/**
	 * Same logic again, on the ser_ buttons, but it writes promiseScore, not serScore.
	 */
	private class SerClickListener implements android.view.View.OnClickListener{
		
		private int index;
		
		public SerClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			for(int i=2;i<=5;i++){
				int id = getResources().getIdentifier("ser_"+i, "id", getPackageName());
				if(i<=index){
					if(i==5){
						aq.id(R.id.ser_5_1).background(R.drawable.at_btn_bg3);
						aq.id(R.id.ser_5_2).background(R.drawable.at_btn_bg2);
					}
					else
						aq.id(id).background(R.drawable.at_btn_bg3);
				}
				else{
					if(i==5){
						aq.id(R.id.ser_5_1).backgroundColor(Color.TRANSPARENT);
						aq.id(R.id.ser_5_2).backgroundColor(Color.TRANSPARENT);
					}
					else
						aq.id(id).backgroundColor(Color.TRANSPARENT);
				}
			}			
			if(index==1){
				promiseScore = 1;
			}
			else{
				if(promiseScore==index){
					int id = getResources().getIdentifier("ser_"+index, "id", getPackageName());
					if(index==5){
						aq.id(R.id.ser_5_1).backgroundColor(Color.TRANSPARENT);
						aq.id(R.id.ser_5_2).backgroundColor(Color.TRANSPARENT);
					}
					else
						aq.id(id).backgroundColor(Color.TRANSPARENT);
					promiseScore = index-1;
				}
				else
					promiseScore = index;
			}
			aq.id(R.id.ser_tv).text(scoreLabels[promiseScore-1]);
			changeAvgScore();
		}
	}
}
