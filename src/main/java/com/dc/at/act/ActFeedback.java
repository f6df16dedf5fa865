/*
 * Collects a feedback message, a contact phone and one of four feedback types, then posts them to
 * the server. Four image/text pairs share one selection listener. The listener records the chosen
 * index and type text, then redraws the four icons so only the chosen one looks selected. The go
 * button requires non-blank message text before submitting. The screen stays open after a reply.
 */
package com.dc.at.act;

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

public class ActFeedback extends TemplateModuleHeaderMainFooter implements View.OnClickListener {
	
	/**
	 * Each index pairs with the text of the same number. The index drives the icons, and the text
	 * is what gets sent.
	 */
	private static final int SELECT_INDEX_1 = 1;
	private static final int SELECT_INDEX_2 = 2;
	private static final int SELECT_INDEX_3 = 3;
	private static final int SELECT_INDEX_4 = 4;
	private static final String SELECT_TEXT_1 = "提个建议";
	private static final String SELECT_TEXT_2 = "不好用";
	private static final String SELECT_TEXT_3 = "出错误啦";
	private static final String SELECT_TEXT_4 = "其它";
	
	/**
	 * Starts on option 1, so a type is always sent even if the user never taps one.
	 */
	private String currenSelect = SELECT_TEXT_1;
	private int currenSelectIndex = SELECT_INDEX_1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadMainUI(R.layout.at_act_feedback);
		title("意见反馈");
		doSth();
	}

	@Override
	public void doSth() {
		// i < 5 covers options 1..4. The image and the text of each option share one listener, so
		// tapping either selects it.
		for(int i=1;i<5;i++){
			int img_id = getResources().getIdentifier("select_img"+i, "id", getPackageName());
			int tv_id = getResources().getIdentifier("select_tv"+i, "id", getPackageName());
			aq.id(img_id).clicked(selectListener);
			aq.id(tv_id).clicked(selectListener);
		}
		aq.id(R.id.go).clicked(this);
		// The phone field is prefilled from antu.phone but can still be edited, and the edited
		// value is what gets posted.
		aq.id(R.id.et2).text(antu.phone);
	}
	
	@Override
	public void onClick(View v) {
		// Unlike the phone, the message is trimmed before the check, so text of only spaces is
		// rejected.
		String et1 = aq.id(R.id.et1).getText().toString().trim();
		if("".equals(et1))
			showToast("请输入您的宝贵意见", Toast.LENGTH_SHORT);
		else
			submit();
	}
	
	private View.OnClickListener selectListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Ids that match no option fall to default and keep the previous choice, but the icons
			// are still redrawn.
			switch (v.getId()) {
			case R.id.select_img1:
			case R.id.select_tv1:
				currenSelectIndex = SELECT_INDEX_1;
				currenSelect = SELECT_TEXT_1;
				break;
			case R.id.select_img2:
			case R.id.select_tv2:
				currenSelectIndex = SELECT_INDEX_2;
				currenSelect = SELECT_TEXT_2;
				break;
			case R.id.select_img3:
			case R.id.select_tv3:
				currenSelectIndex = SELECT_INDEX_3;
				currenSelect = SELECT_TEXT_3;
				break;
			case R.id.select_img4:
			case R.id.select_tv4:
				currenSelectIndex = SELECT_INDEX_4;
				currenSelect = SELECT_TEXT_4;
				break;
			default:
				break;
			}
			changeSelectIcon();
		}
	};
	
	/**
	 * Repaints all four icons on every change instead of just the old and new ones, so exactly one
	 * shows as selected.
	 */
	private void changeSelectIcon(){
		for(int i=1;i<5;i++){
			int id = getResources().getIdentifier("select_img"+i, "id", getPackageName());
			if(currenSelectIndex == i)
				aq.id(id).image(R.drawable.at_select_icon);
			else
				aq.id(id).image(R.drawable.at_unselect_icon);
		}
	}
	
	private void submit(){
		String url = "http://203.0.113.5:1122/antu/p_feedback/p_feedback_createAntufeedback";
		Map<String,String> params = new HashMap<String, String>();
		params.put("feedback.uid", antu.id);
		params.put("feedback.cont", aq.id(R.id.et1).getText().toString());
		params.put("feedback.phone", aq.id(R.id.et2).getText().toString());
		// Sends the type's text, not its index.
		params.put("feedback.types", currenSelect);
		
		aq.progress(Util.createLoadingDialog(this)).ajax(url, params, String.class, new AjaxCallback<String>(){
			@Override
			public void callback(String url, String state,
					AjaxStatus status) {
				// A null result means no connection and "NOTOK" means failure. Nothing is cleared
				// and the activity does not finish in any case.
				if(state == null)
					showToast("未连接服务");
				else{
					if("NOTOK".equals(state))
						showToast("反馈失败");
					else{
						showToast("感谢您提出的宝贵意见");
					}
				}
			}
		});
	}
}
