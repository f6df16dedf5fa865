// Stand-in for Umeng analytics' com.umeng.analytics.MobclickAgent (not served by any registry).
// Analytics are not rebuilt: nothing is collected or sent.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void updateOnlineConfig(Context context) {
	}

	/**
	 * Empty, unlike Umeng's, which starts session tracking.
	 */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
