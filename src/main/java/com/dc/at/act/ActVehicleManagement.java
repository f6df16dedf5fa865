/*
 * Vehicle management screen with a fixed title and three buttons. The buttons' clicks reach
 * onClick, but no id has a case there, so a tap does nothing.
 */
package com.dc.at.act;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.dc.antu.R;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;

public class ActVehicleManagement extends TemplateModuleHeaderMainFooter implements OnClickListener{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadMainUI(R.layout.at_act_vehicle_management);
		
		// The title is set on title_center directly rather than through title().
		aq.id(R.id.title_center).text("单位车辆管理");
		doSth();
	}

	@Override
	public void doSth() {
		aq.id(R.id.btn1).clicked(this);
		aq.id(R.id.btn2).clicked(this);
		aq.id(R.id.btn3).clicked(this);         
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		default:
			break;
		}
	}

	
}
