/*
 * Loads the interaction layout and sets its title from the home_text_5 string through
 * setTitleText; doSth is empty, so nothing else is wired up.
 */
package com.dc.at.act;

import android.os.Bundle;

import com.dc.antu.R;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;

/**
 * @desc:公众互动
 */
public class ActJMInteraction extends TemplateModuleHeaderMainFooter{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.loadMainUI(R.layout.at_act_interaction);
		setTitleText(this.getString(R.string.home_text_5));
		doSth();
	}

	@Override
	public void doSth() {
		
	}
}
