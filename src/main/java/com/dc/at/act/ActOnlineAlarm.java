/*
 * Shows the move-car notice layout under an alarm title with the et field hidden after doSth;
 * doSth is empty, so this class attaches no click handlers.
 */
package com.dc.at.act;

import android.os.Bundle;

import com.dc.antu.R;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;

public class ActOnlineAlarm extends TemplateModuleHeaderMainFooter {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadMainUI(R.layout.at_act_mobile_notice);
		aq.id(R.id.title_center).text("现场照片在线报警");
		doSth();
		aq.id(R.id.et).gone();
	}

	@Override
	public void doSth() {

	}

}
