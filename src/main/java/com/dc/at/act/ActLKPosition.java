/*
 * Screen titled "所在位置" that loads its position layout; doSth is empty, so nothing beyond the
 * static layout is shown.
 */
package com.dc.at.act;

import android.os.Bundle;

import com.dc.antu.R;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;

/**
 * 功能：路况信息 功能描述：
 * 
 */
public class ActLKPosition extends TemplateModuleHeaderMainFooter {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadMainUI(R.layout.at_act_lk_position);
		aq.id(R.id.title_center).text("所在位置");

		doSth();
	}

	@Override
	public void doSth() {

	}
}
