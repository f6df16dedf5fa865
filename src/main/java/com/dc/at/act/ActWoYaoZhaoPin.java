/*
 * Only sets the title and calls an empty doSth. Unlike its sibling screens, it loads no main
 * layout.
 */
package com.dc.at.act;

import android.os.Bundle;

import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;

/**
 * 我要发布招聘信息
 */
public class ActWoYaoZhaoPin extends TemplateModuleHeaderMainFooter{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title("我要招聘");
		doSth();
		
	}

	@Override
	public void doSth() {
		
	}
	
}
