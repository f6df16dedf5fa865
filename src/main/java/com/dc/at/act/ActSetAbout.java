/*
 * About screen. It shows the installed versionName in tvAboutVersions. Tapping llSumbit passes a
 * fixed invitation text with a download link to SystemWidgetUtil.sendSmsInfo.
 */
package com.dc.at.act;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.dc.antu.R;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;
import com.dc.xandroid.util.SystemWidgetUtil;

public class ActSetAbout extends TemplateModuleHeaderMainFooter {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadMainUI(R.layout.tpl_act_set_about);
		doSth();
	}

	@Override
	public void doSth() {
		try {
			PackageManager manager = getPackageManager();
			// Flags 0 is enough because only versionName is read. If the lookup throws, the error
			// is only logged and the view keeps its layout text.
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			String strLocalVersion = info.versionName;
			aq.id(R.id.tvAboutVersions).text(strLocalVersion);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		aq.id(R.id.llSumbit).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SystemWidgetUtil.sendSmsInfo(ActSetAbout.this, "欢迎使用思妙英语\nhttp://www.download.example/smen/download.html");
			}
		});
	}

}
