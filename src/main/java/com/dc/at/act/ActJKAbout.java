/*
 * Menu screen whose four buttons all report to one click handler in this activity.
 */
package com.dc.at.act;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.dc.antu.R;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;

/**
 * @desc:考试学习
 */
public class ActJKAbout extends TemplateModuleHeaderMainFooter implements OnClickListener{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.loadMainUI(R.layout.at_act_jk_about);
		aq.id(R.id.title_center).text("考试学习");
		doSth();
	}
	
	@Override
	public void doSth() {
		aq.id(R.id.btn1).clicked(this);
		aq.id(R.id.btn2).clicked(this);
		aq.id(R.id.btn3).clicked(this);
		aq.id(R.id.btn4).clicked(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only btn1 navigates, to the mock exam screen; btn2 to btn4 have empty cases, so tapping
		// them does nothing.
		case R.id.btn1:
			skipPage(ActJKExam.class);
			break;
		case R.id.btn2:
			break;
		case R.id.btn3:
			break;
		case R.id.btn4:
			break;
		}
	}
}
