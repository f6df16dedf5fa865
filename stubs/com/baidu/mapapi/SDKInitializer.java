// Stand-in for the Baidu map SDK's com.baidu.mapapi.SDKInitializer (the SDK is not served by any
// registry). The stand-in map needs no engine or key, so there is nothing to set up.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	/**
	 * Does nothing here, unlike Baidu's engine setup.
	 */
	public static void initialize(Context context) {
	}
}
