/*
 * Lets the user rate a tow service in three rows of five tappable segments, write a text review
 * and post it to the server. Each row's click listener repaints its segments, updates one of three
 * score fields and its text label, then recalculates the integer average on the rating bar. The go
 * button refuses empty text; otherwise submit posts the scores, text and user fields with the
 * service id from the intent. On success it sets ActTuoCheFuWuDetails.refresh and finishes, so the
 * details screen reloads its reviews.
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

/**
 * 我要点评
 **/
public class ActTuoCheFuWuIWillComment extends TemplateModuleHeaderMainFooter implements
		View.OnClickListener {
	/**
	 * Whole-number average of the three scores, shown on the rating bar.
	 */
	private int avgScore;
	/**
	 * Rows map to fields as follows: the flavor row sets serScore, the env row sets qaScore and
	 * the ser row sets priceScore. The starting value of 5 means untouched rows are submitted as
	 * 5.
	 */
	private int serScore=5;
	private int qaScore=5;
	private int priceScore=5;
	/**
	 * Labels are indexed by score - 1, so every score must stay between 1 and 5.
	 */
	private String[] args={"很差", "差", "一般", "好","很好"}; 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadMainUI(R.layout.at_act_tuochefuwu_iwill_comment);
		aq.id(R.id.title_center).text("我要点评");
		doSth();
	}

	@Override
	public void doSth() {
		// Runs before any click, so the bar first shows the default average of 5.
		changeAvgScore();
		// 口味
		for (int i = 1; i <= 5; i++) {
			// Segment views are resolved by name, flavor_1 to flavor_5; segment 5 is also drawn as
			// two views, flavor_5_1 and flavor_5_2, which the handlers paint directly.
			int id = getResources().getIdentifier("flavor_" + i, "id",
					getPackageName());
			aq.id(id).clicked(new FlavorClickListener(i));
			// 环境
			int idEnv = getResources().getIdentifier("env_" + i, "id",
					getPackageName());
			aq.id(idEnv).clicked(new EnvClickListener(i));
			// 服务
			int idSer = getResources().getIdentifier("ser_" + i, "id",
					getPackageName());
			aq.id(idSer).clicked(new SerClickListener(i));
		}
		aq.id(R.id.go).clicked(this);
	}

	private class FlavorClickListener implements View.OnClickListener {
		private int index;

		public FlavorClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			// The loop starts at 2, so segment 1 is never repainted; segments 2 to index get the
			// highlight and later ones are made transparent.
			for (int i = 2; i <= 5; i++) {
				int id = getResources().getIdentifier("flavor_" + i, "id",
						getPackageName());
				if (i <= index) {
					if(i==5){
						aq.id(R.id.flavor_5_1).background(R.drawable.at_btn_bg3);
						// The last segment's two halves use different drawables, unlike segments 2
						// to 4.
						aq.id(R.id.flavor_5_2).background(R.drawable.at_btn_bg2);
					}else{
						aq.id(id).background(R.drawable.at_btn_bg3);
					}
				} else {
					if(i==5){
						aq.id(R.id.flavor_5_1).backgroundColor(Color.TRANSPARENT);
						aq.id(R.id.flavor_5_2).backgroundColor(Color.TRANSPARENT);
					}else{
						aq.id(id).backgroundColor(Color.TRANSPARENT);
					}
				}
			}
			// Clicking the first segment always sets the score to 1, since it cannot be cleared.
			if (index == 1) {
				serScore = 1;
			} else {
				// Clicking the segment that matches the current score steps back by one: with a
				// score of 4, clicking segment 4 clears it and leaves 3. Because index is at least
				// 2 here, the score never drops below 1.
				if (serScore == index) {// 当前点击的和上次一样，用来判断是否取消了所有口味选择
					int id = getResources().getIdentifier("flavor_" + index,
							"id", getPackageName());
					if(index==5){
						aq.id(R.id.flavor_5_1).backgroundColor(Color.TRANSPARENT);
						aq.id(R.id.flavor_5_2).backgroundColor(Color.TRANSPARENT);
					}else{
						aq.id(id).backgroundColor(Color.TRANSPARENT);
					}
					serScore = index - 1;
				} else {
					serScore = index;
				}
			}
			// The label is looked up from the new score, for example a score of 3 gives args[2].
			aq.id(R.id.flavor_tv).text(args[serScore-1]);
			changeAvgScore();
		}
	}

	private class EnvClickListener implements View.OnClickListener {
		private int index;

		public EnvClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			for (int i = 2; i <= 5; i++) {
				int id = getResources().getIdentifier("env_" + i, "id",
						getPackageName());
				if (i <= index) {
					if(i==5){
						aq.id(R.id.env_5_1).background(R.drawable.at_btn_bg3);
						aq.id(R.id.env_5_2).background(R.drawable.at_btn_bg2);
					}else{
						aq.id(id).background(R.drawable.at_btn_bg3);
					}
				} else {
					if(i==5){
						aq.id(R.id.env_5_1).backgroundColor(Color.TRANSPARENT);
						aq.id(R.id.env_5_2).backgroundColor(Color.TRANSPARENT);
					}else{
						aq.id(id).backgroundColor(Color.TRANSPARENT);
					}
				}
			}
			// Same rule as the flavor row, applied to qaScore.
			if (index == 1) {
				qaScore = 1;
			} else {
				if (qaScore == index) {// 当前点击的和上次一样，用来判断是否取消了所有选择
					int id = getResources().getIdentifier("env_" + index, "id",
							getPackageName());
					if(index==5){
						aq.id(R.id.env_5_1).backgroundColor(Color.TRANSPARENT);
						aq.id(R.id.env_5_2).backgroundColor(Color.TRANSPARENT);
					}else{
						aq.id(id).backgroundColor(Color.TRANSPARENT);
					}
					// With a qaScore of 5, clicking 5 again clears both halves and leaves 4.
					qaScore = index - 1;
				} else {
					qaScore = index;
				}
			}
			aq.id(R.id.env_tv).text(args[qaScore-1]);
			changeAvgScore();
		}
	}

	/**
	 * 服务
	 */
	private class SerClickListener implements View.OnClickListener {
		private int index;

		public SerClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			for (int i = 2; i <= 5; i++) {
				int id = getResources().getIdentifier("ser_" + i, "id",
						getPackageName());
				if (i <= index) {
					if(i==5){
						aq.id(R.id.ser_5_1).background(R.drawable.at_btn_bg3);
						aq.id(R.id.ser_5_2).background(R.drawable.at_btn_bg2);
					}else{
						aq.id(id).background(R.drawable.at_btn_bg3);
					}
				} else {
					if(i==5){
						aq.id(R.id.ser_5_1).backgroundColor(Color.TRANSPARENT);
						aq.id(R.id.ser_5_2).backgroundColor(Color.TRANSPARENT);
					}else{
						aq.id(id).backgroundColor(Color.TRANSPARENT);
					}
				}
			}
			// Same rule again, applied to priceScore.
			if (index == 1) {
				priceScore = 1;
			} else {
				if (priceScore == index) {// 当前点击的和上次一样，用来判断是否取消了所有选择
					int id = getResources().getIdentifier("ser_" + index, "id",
							getPackageName());
					if(index==5){
						aq.id(R.id.ser_5_1).backgroundColor(Color.TRANSPARENT);
						aq.id(R.id.ser_5_2).backgroundColor(Color.TRANSPARENT);
					}else{
						aq.id(id).backgroundColor(Color.TRANSPARENT);
					}
					priceScore = index - 1;
				} else {
					priceScore = index;
				}
			}
			aq.id(R.id.ser_tv).text(args[priceScore-1]);
			changeAvgScore();
		}
	}

	private void changeAvgScore() {
		// Integer division drops the fraction: scores 5, 5 and 4 give 14 / 3 = 4, and 1, 1 and 2
		// give 1.
		avgScore = (serScore + qaScore + priceScore) / 3;
		aq.id(R.id.rating).getRatingBar().setRating(avgScore);
	}

	@Override
	public void onClick(View v) {
		String text = aq.id(R.id.et).getText().toString();
		// Only fully empty text is rejected; text made only of spaces is still submitted.
		if ("".equals(text)) {
			showToast("请输入您的评价", Toast.LENGTH_SHORT);
		} else {
			submit();
		}
	}

	private void submit() {
		String url = "http://203.0.113.10:1122/antu/p_dragcarcomment/p_dragcarcomment_createAntudragcarcomment";
		Map<String, String> params = new HashMap<String, String>();
		// The user id and nickname come from antu.
		params.put("dragcarcomment.uid", antu.id);
		// The "id" extra is the service id that the details screen passes when it opens this
		// screen.
		params.put("dragcarcomment.ownto", getIntent().getStringExtra("id"));
		params.put("dragcarcomment.uname", antu.nick);
		params.put("dragcarcomment.notes",
				aq.id(R.id.et).getText().toString());
		params.put("dragcarcomment.scoreqa",qaScore + "");
		params.put("dragcarcomment.scoreprice",priceScore + "");
		params.put("dragcarcomment.scoreserv",serScore + "");
		aq.progress(Util.createLoadingDialog(this)).ajax(url, params,
				String.class,new AjaxCallback<String>() {
					@Override
					public void callback(String url,String object, AjaxStatus status) {
						// A null result means no reply body was received, so no change is made and
						// the screen stays open.
						if(object==null){
							showToast("未连接服务", Toast.LENGTH_SHORT);
						}else{
							// Only the literal reply "NOTOK" counts as a failure; any other body
							// is treated as success.
							if("NOTOK".equals(object)){
								showToast("评论失败", Toast.LENGTH_SHORT);
							}else{
								showToast("评论成功", Toast.LENGTH_SHORT);
								// The flag is set before finish so that the details screen's
								// onResume reloads the review list.
								ActTuoCheFuWuDetails.refresh=true;
								finish();
							}
						}
					}
		});
	}
}
