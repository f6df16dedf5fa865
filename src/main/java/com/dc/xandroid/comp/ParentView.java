/*
 * A horizontal LinearLayout holding two vertical panes, a menu one third of the screen wide and
 * content as wide as the screen, which slides the menu in and out by changing margins. openMenu
 * and closeMenu, also reached by swipes of more than 70 pixels, set the static isMeuuOpen flag and
 * apply one of two layouts. setScreen must be called with the real size for the panes to get
 * nonzero widths; callers fill them through setMenuContainer and setContentContainer.
 */
package com.dc.xandroid.comp;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Function:侧边菜单控件
 */

public class ParentView extends LinearLayout {

	private int startX;
	private int endX;
	/** 侧角菜单是否展开 */
	public static boolean isMeuuOpen = false;
	private LinearLayout leftLatout;
	private LinearLayout rightLayout;
	private int screenWidth;
	private int screenHeight;
	private Context context;

	public ParentView(Context context) {
		super(context);
		this.context = context;
		// Runs before setScreen, so screenWidth is 0 and both panes get zero width until setScreen
		// lays them out again.
		initParentView();
	}

	/**
	 * 设置屏幕宽高
	 */
	public void setScreen(int width, int Height) {
		this.screenWidth = width;
		this.screenHeight = Height;
		// The panes were laid out for the width known before; they take the new one now.
		if (isMeuuOpen) {
			layoutParams2();
		} else {
			layoutParams1();
		}
	}

	/**
	 * Each call makes two new panes and adds them, so calling it again after the constructor
	 * leaves extra children.
	 */
	public void initParentView() {
		leftLatout = new LinearLayout(context);
		leftLatout.setOrientation(LinearLayout.VERTICAL);
		rightLayout = new LinearLayout(context);
		rightLayout.setOrientation(LinearLayout.VERTICAL);
		layoutParams1();
		// The menu is added first so it sits left of the content in the horizontal row.
		addView(leftLatout);
		addView(rightLayout);

	}

	/**
	 * 在leftLatout中添加自定义控件或者View,作为侧角菜单的view
	 * 
	 * @param v
	 */
	public void setMenuContainer(View v) {
		leftLatout.addView(v);
	}

	/**
	 * 在rightLayout中添加自定义控件或者View,作为侧角菜单的内容
	 * 
	 * @param v
	 */
	public void setContentContainer(View v) {
		rightLayout.addView(v);
	}

	/**
	 * 打开菜单
	 */
	public void openMenu() {
		// The flag is static, so it is shared by every ParentView, and setScreen on any instance
		// lays out by it.
		isMeuuOpen = true;
		layoutParams2();
	}

	/**
	 * 关闭菜单
	 */
	public void closeMenu() {
		isMeuuOpen = false;
		layoutParams1();
	}

	/**
	 * 关闭时布局：菜单在左侧，内容主view在右侧
	 */
	private void layoutParams1() {
		LayoutParams leftLayoutParams = new LayoutParams(screenWidth / 3, LayoutParams.FILL_PARENT);
		// With screenWidth 1080 the menu is 360 wide with leftMargin -360, so it lies wholly off
		// the left edge and the content starts at x=0.
		leftLayoutParams.leftMargin = -(screenWidth / 3);
		leftLatout.setLayoutParams(leftLayoutParams);

		LayoutParams rightLayoutParams = new LayoutParams(screenWidth, LayoutParams.FILL_PARENT);
		rightLayoutParams.leftMargin = 0;
		rightLayout.setLayoutParams(rightLayoutParams);

	}

	/**
	 * 打开时布局：菜单移入可见区域，内容主view右移
	 */
	private void layoutParams2() {
		LayoutParams leftLayoutParams = new LayoutParams(screenWidth / 3, LayoutParams.FILL_PARENT);
		// With screenWidth 1080 the menu occupies x=0 to 360 and the 1080-wide content starts at
		// x=360, so its last 360 pixels lie past the right edge.
		leftLayoutParams.leftMargin = 0;
		leftLatout.setLayoutParams(leftLayoutParams);

		LayoutParams rightLayoutParams = new LayoutParams(screenWidth, LayoutParams.FILL_PARENT);
		rightLayoutParams.rightMargin = -(screenWidth / 3);
		rightLayout.setLayoutParams(rightLayoutParams);
	}

	public boolean onTouchEvent(MotionEvent event) {
		// 始终返回true，消费所有触摸事件，以捕获横向滑动
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startX = (int) event.getX();
			endX = startX;
			break;
		case MotionEvent.ACTION_UP:
			endX = (int) event.getX();
			break;
		}
		// Only UP moves endX away from startX; e.g. DOWN at x=100, UP at x=250 gives -150 < -70
		// and opens the menu, while a 50-pixel move changes nothing.
		if (startX - endX > 70 || startX - endX < -70) {
			if (startX > endX) {
				closeMenu();
			} else if (startX < endX) {
				openMenu();
			}
		}
		return true;

	}

}
