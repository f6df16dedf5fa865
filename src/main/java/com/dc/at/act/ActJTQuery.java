package com.dc.at.act;

import android.os.Bundle;
import android.view.View;

import com.dc.antu.R;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;

/**
 * 类名称： ActJTQuery --交通查询
 */
public class ActJTQuery extends TemplateModuleHeaderMainFooter implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadMainUI(R.layout.at_act_jt_query);
		rightGone();
		setTitleText(getString(R.string.palm_text_2));
		doSth();
	}

	@Override
	public void doSth() {
		
	}

	@Override
	public void onClick(View v) {

	}
}
