/*
 * Reports whether a service with the given fully qualified class name is among the running
 * services the ActivityManager lists, checking at most 100 entries.
 */
package com.dc.xandroid.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ServiceUtils {
	public static boolean isServStart(Context ctx,String servName){
		ActivityManager am = (ActivityManager)ctx.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> mServiceList = am.getRunningServices(100);
		boolean istart = false;
		for (int i=0;i<mServiceList.size();i++){
			if (servName.equals(mServiceList.get(i).service.getClassName())){
				istart = true;
				break;
			}
		} 
		return istart;
	} 
}
