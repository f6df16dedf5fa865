/*
 * Shows a menu of five buttons that each open a different screen. doSth finds the buttons by the
 * resource names znlife_btn_1 to znlife_btn_5 and routes their clicks to onClick, which picks the
 * target activity by view id.
 */
package com.dc.at.act;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.dc.antu.R;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;

public class ActLife extends TemplateModuleHeaderMainFooter implements
		OnClickListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadMainUI(R.layout.at_act_life);
		aq.id(R.id.title_center).text("车生活");
		doSth();
	}

	@Override
	public void doSth() {
		// The loop bound has to match the buttons handled in onClick.
		for(int i=1;i<=5;i++){
			int resId=getResources().getIdentifier("znlife_btn_"+i, "id", getPackageName());
			aq.id(resId).clicked(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.znlife_btn_1:
			skipPage(ActLifeNavigation.class);
			break;
		case R.id.znlife_btn_2:
			skipPage(ActLifeRepair.class);
			break;
		case R.id.znlife_btn_5:
			skipPage(ActLifeJXQuery.class);
			break;
		case R.id.znlife_btn_3://保险相关
			skipPage(ActBaoXianXiangGuan.class);
			break;
		case R.id.znlife_btn_4:
			skipPage(ActQiuZhiZhaoPin.class);
			break;
		}
	}
}
