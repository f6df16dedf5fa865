/*
 * Loads one consultation by its id extra and shows its question and any answer, with a button that
 * dials Const.askphone. doSth wires the call button and then calls loadData, which fetches the
 * record as JSON and fills tv1 and tv2 in the callback.
 */
package com.dc.at.act;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dc.antu.R;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;
import com.dc.xandroid.util.Const;
import com.dc.xandroid.util.JSONUtil;
import com.dc.xandroid.util.SystemWidgetUtil;
import com.dc.xandroid.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ActOnlineAskDetails extends TemplateModuleHeaderMainFooter
		implements View.OnClickListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadMainUI(R.layout.at_act_online_ask_details);
		aq.id(R.id.title_center).text("咨询结果");
		doSth();
	}

	@Override
	public void doSth() {
		aq.id(R.id.tv).text(Const.askphone);
		aq.id(R.id.callphone).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SystemWidgetUtil.call(ActOnlineAskDetails.this, Const.askphone);
			}
		});

		loadData();
	}

	@Override
	public void onClick(View v) {

	}

	public void loadData() {
		Map<String, String> params = new HashMap<String, String>();
		String url = "http://203.0.113.10:1122/antu/p_online/p_online_readAntuonlineById";
		// Expects an extras Bundle holding id, which ActOnlineAskList supplies through skipPage.
		params.put("id", this.getIntent().getExtras().getString("id"));
		aq.progress(Util.createLoadingDialog(this)).ajax(url, params,
				JSONObject.class, new AjaxCallback<JSONObject>() {
					public void callback(String url, JSONObject jo,
							AjaxStatus status) {
						if (jo != null) {
							String cont = JSONUtil.getAttrFromJson(jo, "cont");
							String feedback = JSONUtil.getAttrFromJson(jo,
									"feedback");

							aq.id(R.id.tv1).text(cont);
							// Only when an answer is present is it shown in tv2, with the question
							// in tv1 switched to left-aligned black text; otherwise tv1 keeps its
							// layout styling.
							if (!feedback.equals("")) {
								aq.id(R.id.tv2).text(feedback);
								TextView tv = aq.id(R.id.tv1).getTextView();
								tv.setGravity(Gravity.LEFT);
								tv.setTextColor(Color.BLACK);
							}
						} else {
							// A null JSONObject means the request or its parsing failed, and the
							// screen stays unfilled.
							showToast("未连接服务", Toast.LENGTH_SHORT);
						}

					}
				});
	}
}
