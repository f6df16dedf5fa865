/*
 * Registers two buttons, and onClick opens the matching form class, passing the form's title from
 * a string resource under the extra "name".
 */
package com.dc.at.act;

import android.os.Bundle;
import android.view.View;

import com.dc.antu.R;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;

/**
 * 信息变更: the menu of layout at_act_info_update, opening the vehicle owner's (ActInfoUudateAll) and the
 * driver's (ActInfoUudateOne) change forms with their titles in extra "name".
 */
public class ActInfoUpdate extends TemplateModuleHeaderMainFooter implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadMainUI(R.layout.at_act_info_update);
		title("信息变更");
		doSth();
	}

	@Override
	public void doSth() {
		aq.id(R.id.inf_btn_1).clicked(this);
		aq.id(R.id.inf_btn_2).clicked(this);
	}

	@Override
	public void onClick(View v) {
		// Only two buttons are registered, so any click that is not inf_btn_1 opens the second
		// form.
		if (v.getId() == R.id.inf_btn_1) {
			skipPage(ActInfoUudateAll.class, "name", getString(R.string.inf_text_1));
		} else {
			skipPage(ActInfoUudateOne.class, "name", getString(R.string.inf_text_2));
		}
	}
}
