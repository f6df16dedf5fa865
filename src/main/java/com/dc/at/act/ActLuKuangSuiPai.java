/*
 * Opens a screen titled 路况随拍 on the shared header and footer template; doSth adds nothing further.
 */
package com.dc.at.act;

import android.os.Bundle;

import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;

/**
 * 路况随拍
 */

public class ActLuKuangSuiPai extends TemplateModuleHeaderMainFooter{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title("路况随拍");
		doSth();
	}
		
	@Override
	public void doSth() {

		
		
	}
}
