/*
 * Hides the soft keyboard for whichever view in the Activity currently has focus.
 */
package com.dc.xandroid.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 收回关闭键盘
 */
public class KeyboardUtil {
	public static void closeKeyboard(Context ctx) {
		InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		// ctx must be an Activity, because it is cast to one to find the focused view.
		View currentView = ((Activity) ctx).getCurrentFocus();

		if (imm != null && currentView != null) {
			imm.hideSoftInputFromWindow(currentView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
