/*
 * Shows the mock exam layout under its title; doSth is empty, so the screen has no behaviour
 * beyond what the layout itself defines.
 */
package com.dc.at.act;

import android.os.Bundle;

import com.dc.antu.R;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;

/**
 * @desc:模拟考试
 */
public class ActJKExamGo extends TemplateModuleHeaderMainFooter{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.loadMainUI(R.layout.at_act_jk_exam_go);
		aq.id(R.id.title_center).text("模拟考试");
		doSth();
	}
	
	@Override
	public void doSth() {
		
	}
}
