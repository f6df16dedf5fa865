/*
 * Menu screen with five buttons that route to the vehicle, licence, maintenance-record and
 * vehicle-management screens or launch the device calendar. Two of the buttons share
 * ActSecretarySearch, which tells them apart by the "name" and "hint" strings in the bundle.
 */
package com.dc.at.act;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.dc.antu.R;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;

/**
 * 类名称： ActJTSecretary --交通秘书
 */
public class ActJTSecretary extends TemplateModuleHeaderMainFooter implements
		View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadMainUI(R.layout.at_act_secretary);
		
		aq.id(R.id.title_center).text(getString(R.string.home_text_7));

		doSth();
	}

	@Override
	public void doSth() {
		aq.id(R.id.btn1).clicked(this); // 车辆信息
		aq.id(R.id.btn2).clicked(this); // 驾照信息
		aq.id(R.id.btn3).clicked(this); // 维修保养记录
		aq.id(R.id.btn4).clicked(this); // 日历
		aq.id(R.id.btn5).clicked(this); // 车辆管理
	}

	@Override
	public void onClick(View v) {
		// One bundle is created per click, and only the cases that pass it on fill it.
		Bundle bundle=new Bundle();
		switch (v.getId()) {
		
		// 车辆信息查询
		case R.id.btn1:
			bundle.putString("name", "车辆信息");
			bundle.putString("hint", "请输入身份证号");
			skipPage(ActSecretarySearch.class, bundle);

			break;
		// 驾照信息
		case R.id.btn2:
			skipPage(ActCardInfo.class);
			break;
		// 维修保养记录查询
		case R.id.btn3:
			bundle.putString("name", "维修保养记录");
			bundle.putString("hint", "请输入证件号码及真实姓名");
			skipPage(ActSecretarySearch.class, bundle);
			break;
		// 日历管理
		case R.id.btn4:
			Intent i = new Intent();
			ComponentName cn;
			// Chooses the calendar component by the SDK level parsed as an integer, so level 8 and
			// above use the first package name.
			if (Integer.parseInt(Build.VERSION.SDK) >= 8)
				cn = new ComponentName("com.android.calendar",
						"com.android.calendar.LaunchActivity");
			else
				cn = new ComponentName("com.google.android.calendar",
						"com.android.calendar.LaunchActivity");
			i.setComponent(cn);
			// If no activity matches the component, a toast is shown instead of letting the
			// exception escape the click handler.
			try {
				startActivity(i);
			} catch (ActivityNotFoundException e) {
				showToast("未找到日历应用");
			}
			break;
		// 车辆管理
		case R.id.btn5:
			
			skipPage(ActVehicleManagement.class);
			break;
		}
	}
}
