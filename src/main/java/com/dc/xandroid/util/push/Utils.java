package com.dc.xandroid.util.push;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Push helpers. The app binds no push service itself: a push receiver would save the id it is
 * bound with under PREFS/KEY_PUSH_ID.
 */
public class Utils {
	public static final String PREFS = "push_config";
	public static final String KEY_PUSH_ID = "pushid";

	/**
	 * The saved push id, or "" when the app is not bound to the push service.
	 */
	public static String getPushId(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		return sp.getString(KEY_PUSH_ID, "");
	}
}
