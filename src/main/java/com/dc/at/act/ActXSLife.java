/*
 * Entry screen whose two buttons both open ActXSLifeCommunication. The extra "name" is set to
 * either 作品交流 or 器材交流, so the one target screen receives which section was chosen.
 */
package com.dc.at.act;

import android.os.Bundle;
import android.view.View;

import com.dc.antu.R;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;

/**
 * 作品交流、器材交流入口
 */
public class ActXSLife extends TemplateModuleHeaderMainFooter implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		loadMainUI(R.layout.at_act_xslife);

		// The title comes from a string resource rather than a literal.
		aq.id(R.id.title_center).text(getString(R.string.cyh_text_3));
		
		doSth();
		
	}
	
	@Override
	public void doSth() {
		aq.id(R.id.btn1).clicked(this);
		aq.id(R.id.btn2).clicked(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			
		case R.id.btn1: // 作品交流
			skipPage(ActXSLifeCommunication.class,"name","作品交流");
			break;
			
		case R.id.btn2: // 器材交流
			skipPage(ActXSLifeCommunication.class,"name","器材交流");
			break;
		}
	}


}
