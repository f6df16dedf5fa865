package com.dc.xandroid.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the <meta-data> entries of the manifest's <application>.
 */
public class MetaDataUtil {

	/**
	 * The value of the application meta-data named key, or null when there is none.
	 */
	public static String getMetaDataAppliction(Context ctx, String key) {
		try {
			ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(
					ctx.getPackageName(), PackageManager.GET_META_DATA);
			Bundle data = info.metaData;
			if (data == null || data.get(key) == null) {
				return null;
			}
			return String.valueOf(data.get(key));
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
