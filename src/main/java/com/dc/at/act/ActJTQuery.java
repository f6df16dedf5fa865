/*
 * Menu screen for traffic queries: each of the three buttons opens another screen, the header's
 * right element is hidden, and the title comes from a string resource.
 */
package com.dc.at.act;

import android.os.Bundle;
import android.view.View;

import com.dc.antu.R;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;

/**
 * 类名称： ActJTQuery --交通查询
 */
public class ActJTQuery extends TemplateModuleHeaderMainFooter implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadMainUI(R.layout.at_act_jt_query);
		rightGone();
		setTitleText(getString(R.string.palm_text_2));
		doSth();
	}

	@Override
	public void doSth() {
		aq.id(R.id.query_btn_1).clicked(this);
		aq.id(R.id.query_btn_2).clicked(this);
		aq.id(R.id.query_btn_3).clicked(this);
	}

	@Override
	public void onClick(View v) {
		// Clicks from any other view fall through the switch and do nothing.
		switch (v.getId()) {
		case R.id.query_btn_1:
			skipPage(ActWFQuery.class);
			break;
		case R.id.query_btn_2:
			skipPage(ActMobileNotice.class);
			break;
		case R.id.query_btn_3:
			skipPage(ActOnlineAlarm.class);
			break;
		}
	}
}
