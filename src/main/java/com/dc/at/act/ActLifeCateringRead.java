/*
 * Shows the read layout under a fixed title; doSth and onClick are empty, so the screen has no
 * behavior beyond its layout.
 */
package com.dc.at.act;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.dc.antu.R;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;

public class ActLifeCateringRead extends TemplateModuleHeaderMainFooter implements OnClickListener{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadMainUI(R.layout.at_act_life_catering_read);
		aq.id(R.id.title_center).text("维修.养护.加油");
		doSth();
	}

	@Override
	public void doSth() {
		
	}

	@Override
	public void onClick(View v) {
		
	}
}
