/*
 * Opens the private preferences file that holds the Wi-Fi download setting in onCreate.
 * isWifiState reads that flag into the toggle. Here onCreate loads no layout and does not call
 * doSth, and doSth is empty.
 */
package com.dc.at.act;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;
import com.dc.xandroid.util.Const;

import java.util.List;
import java.util.Map;

//程序设置
public class ActSetApp extends TemplateModuleHeaderMainFooter {

	private List<Map<String, Object>> itemList;
	private ListView lv;
	private SharedPreferences spf;
	private ToggleButton tBtn;//切换
	private Activity act = this;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//判断是否wifi
		spf = getSharedPreferences(Const.IS_WIFI_DOWNLOAD_FILENAME, MODE_PRIVATE);
	}

	private void isWifiState(){
		// Defaults to false when the key has never been saved.
		boolean flag = spf.getBoolean(Const.WD_STATE_KEY_NAME, false);
		
		// tBtn must be assigned before isWifiState is called.
		tBtn.setChecked(flag);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void doSth() {
		
	}
	
}
