/*
 * Keeps a list of activities registered through addActivity so they can all be finished together,
 * after which exit ends the process with System.exit.
 */
package com.dc.xandroid.util;

import android.app.Activity;
import android.app.Application;
import android.view.ViewGroup;

import com.dc.antu.R;

import java.util.LinkedList;
import java.util.List;

public class ActivityApplication extends Application {
	private static ActivityApplication instance;

	public static ActivityApplication getInstance() {
		if (instance == null) {
			instance = new ActivityApplication();
		}
		return instance;
	}
	
	private List<Activity> activityList = new LinkedList<Activity>();

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}
	
	public void reloadUI() {
		for (Activity activity: activityList) {
			// Activities without an llaboutus view are skipped.
			ViewGroup llall = (ViewGroup)activity.findViewById(R.id.llaboutus);
			if (llall == null) {
				continue;
			}
			for (int i=0; i<llall.getChildCount(); i++) {
				
			}
		}
	}

	public void exit() {
		for(Activity activity:activityList){
			activity.finish();
		}
		// Runs only after every registered activity has been asked to finish.
		System.exit(0);
	}

}
