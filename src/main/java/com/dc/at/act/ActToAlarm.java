/*
 * Menu screen whose four buttons each open another screen through skipPage. The first button
 * requires a logged-in user: when antu.id is empty it opens ActLogin instead, otherwise it opens
 * ActMailbox with a "name" extra.
 */
package com.dc.at.act;

import android.os.Bundle;
import android.view.View;

import com.dc.antu.R;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;

public class ActToAlarm extends TemplateModuleHeaderMainFooter implements View.OnClickListener{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    loadMainUI(R.layout.at_act_to_alarm);
	    title(getString(R.string.home_text_5));
	    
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
		case R.id.btn1:
			if(antu.id.equals(""))
				skipPage(ActLogin.class);
			else
				skipPage(ActMailbox.class, "name", "交通建议");
			break;
		case R.id.btn2:
			skipPage(ActLawGuide.class);
			break;
		case R.id.btn3:
			skipPage(ActToll.class);
			break;
		case R.id.btn4:
			skipPage(ActCallPhone.class);
			break;
		}
	}
}
