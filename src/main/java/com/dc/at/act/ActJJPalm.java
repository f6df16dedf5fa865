/*
 * Menu of seven buttons, each opening a different query or service screen. doSth attaches this
 * activity as the click listener of every button, and onClick picks the target screen by view id.
 */
package com.dc.at.act;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.dc.antu.R;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;

/**
 * @desc:掌上警务
 */
public class ActJJPalm extends TemplateModuleHeaderMainFooter implements OnClickListener{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.loadMainUI(R.layout.at_act_palm);
		aq.id(R.id.title_center).text(this.getString(R.string.home_text_2));
		doSth();
	}

	@Override
	public void doSth() {
		for(int i=1; i<=7; i++){
			// Ids are looked up by name, palm_btn_1 to palm_btn_7, so a new button needs both a
			// layout id following that pattern, a higher loop bound and a case below.
			int rid=getResources().getIdentifier("palm_btn_"+i, "id", getPackageName());
			aq.id(rid).clicked(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.palm_btn_1:
				skipPage(ActWFQuery.class);
				break;
			case R.id.palm_btn_2:
				skipPage(ActJTQuery.class);
				break;
			case R.id.palm_btn_3:
				skipPage(ActJDCBusiness.class);
				break;
			case R.id.palm_btn_4:
				skipPage(ActJSZBusiness.class);
				break;
			case R.id.palm_btn_5:
				skipPage(ActJJGuide.class);
				break;
			case R.id.palm_btn_6:
				skipPage(ActJKAbout.class);
				break;
			case R.id.palm_btn_7:
				skipPage(ActJKNetSer.class);
				break;
		}
	}

}
