// Stand-in for Umeng's com.umeng.update.UmengUpdateAgent (not served by any registry). There is no
// update service here, so an update check answers with a toast that the app is up to date.
package com.umeng.update;

import android.content.Context;
import android.widget.Toast;

public class UmengUpdateAgent {

	/** The stand-in's check uses no network, so whether it may run off Wi-Fi changes nothing. */
	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void update(Context context) {
		// Always toasts; Umeng's agent checks its server for updates.
		Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show();
	}
}
