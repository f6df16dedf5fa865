/*
 * A ViewPager whose touch handlers catch any exception thrown by the ViewPager code and then
 * report the event as handled.
 */
package com.dc.xandroid.comp;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustViewPager extends ViewPager {

	public CustViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public CustViewPager(Context context) {
		super(context);

	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (Exception e) {
			// Returning true here makes the pager claim the rest of the gesture from its children.
			return true;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (Exception e) {
			return true;
		}
	}

}
