/*
 * A ListView that turns a horizontal swipe of more than 70 pixels into closing (leftward) or
 * opening (rightward) the menu of the ParentView set by setParentView.
 */
package com.dc.xandroid.comp;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * Function:侧角功能自定义ListView
 */

public class CustListView extends ListView {
	// 自定义的parentview:侧角View类
	ParentView pView;
	private int endX;
	private int startX;

	public CustListView(Context context) {
		super(context);
	}

	/**
	 * 设置要关联的侧角控件
	 */
	public void setParentView(ParentView pView) {
		this.pView = pView;
	}

	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startX = (int) event.getX();
			endX = startX;
			break;
		case MotionEvent.ACTION_UP:
			endX = (int) event.getX();
			break;
		}
		// MOVE events leave endX at the DOWN value, so only UP can trigger; e.g. DOWN at x=200, UP
		// at x=100 gives 100 > 70 and closes. pView must be set first.
		if (startX - endX > 70 || startX - endX < -70) {
			if (startX > endX) {
				pView.closeMenu();
			} else if (startX < endX) {
				pView.openMenu();
			}
		}
		return true;
	}
}
