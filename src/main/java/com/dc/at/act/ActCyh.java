/*
 * Shows the car-club menu, whose two buttons open ActZJTalk and ActZJPlay.
 */
package com.dc.at.act;

import android.os.Bundle;
import android.view.View;

import com.dc.antu.R;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;

/**
 * 功能：车友汇栏目
 */

public class ActCyh  extends TemplateModuleHeaderMainFooter implements View.OnClickListener {
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadMainUI(R.layout.at_act_cyh);
		aq.id(R.id.title_center).text("车友汇");
		doSth();
	}
	
	//初始化相关组件
	@Override
	public void doSth() {
		aq.id(R.id.btn1).clicked(this);
		aq.id(R.id.btn2).clicked(this);
		
	}
	
	@Override
	public void onClick(View view) {
		// Both buttons share this listener and are told apart by view id. Any other id does
		// nothing.
		switch (view.getId()) {
		case R.id.btn1:
			skipPage(ActZJTalk.class);
			break;
		case R.id.btn2:
			skipPage(ActZJPlay.class);
			break;
		}
		
	}
	
	

}
