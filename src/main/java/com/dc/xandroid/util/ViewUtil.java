/*
 * Replaces every child of root with the single given view.
 */
package com.dc.xandroid.util;

import android.view.View;
import android.view.ViewGroup;

public class ViewUtil {
	
	public static void setView(ViewGroup root, View view){
		root.removeAllViews();
		root.addView(view);
	}
	
}
