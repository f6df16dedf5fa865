// Stand-in for com.miloisbadboy.view.PullToRefreshView, a pull-to-refresh widget whose source the
// app once held (no registry serves it). A LinearLayout around one scrolling child (an
// AdapterView or ScrollView): pulling down while that content is at its top calls the header
// listener, pulling up while it is at its bottom calls the footer listener. The view then stays
// refreshing, ignoring further pulls, until onHeaderRefreshComplete()/onFooterRefreshComplete().
// No header or footer views are shown; the content follows the finger while it is pulled.
package com.miloisbadboy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	private static final int IDLE = 0;
	private static final int HEADER_REFRESHING = 1;
	private static final int FOOTER_REFRESHING = 2;

	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	/** How far (in dp) a pull must go before letting go starts a refresh. */
	private static final int REFRESH_DISTANCE_DP = 60;

	private OnHeaderRefreshListener headerListener;
	private OnFooterRefreshListener footerListener;
	private int state = IDLE;
	private int pull = PULL_NONE;
	private float downY;
	private final int touchSlop;
	private final float refreshDistance;

	public PullToRefreshView(Context context) {
		this(context, null);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		refreshDistance = REFRESH_DISTANCE_DP * context.getResources().getDisplayMetrics().density;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		headerListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		footerListener = listener;
	}

	public void onHeaderRefreshComplete() {
		if (state == HEADER_REFRESHING) {
			state = IDLE;
		}
	}

	public void onFooterRefreshComplete() {
		if (state == FOOTER_REFRESHING) {
			state = IDLE;
		}
	}

	/** Starts a header refresh, as a completed pull down does; ignored while refreshing. */
	public void headerRefreshing() {
		if (state != IDLE) {
			return;
		}
		state = HEADER_REFRESHING;
		if (headerListener != null) {
			headerListener.onHeaderRefresh(this);
		}
	}

	/** Starts a footer refresh, as a completed pull up does; ignored while refreshing. */
	public void footerRefreshing() {
		if (state != IDLE) {
			return;
		}
		state = FOOTER_REFRESHING;
		if (footerListener != null) {
			footerListener.onFooterRefresh(this);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pull = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			return startPull(ev.getY() - downY);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float dy = ev.getY() - downY;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pull = PULL_NONE;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (pull == PULL_NONE) {
				startPull(dy);
			}
			View content = getContent();
			if (pull != PULL_NONE && content != null) {
				content.setTranslationY(dy / 2);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			View pulled = getContent();
			if (pulled != null) {
				pulled.setTranslationY(0);
			}
			boolean released = ev.getActionMasked() == MotionEvent.ACTION_UP;
			if (released && pull == PULL_DOWN && dy >= refreshDistance) {
				headerRefreshing();
			} else if (released && pull == PULL_UP && -dy >= refreshDistance) {
				footerRefreshing();
			}
			pull = PULL_NONE;
			return true;
		}
		return false;
	}

	/** Decides whether a move of dy from the touch-down starts a pull; answers whether it did. */
	private boolean startPull(float dy) {
		if (state != IDLE) {
			return false;
		}
		View content = getContent();
		if (dy > touchSlop && (content == null || !content.canScrollVertically(-1))) {
			pull = PULL_DOWN;
		} else if (dy < -touchSlop && (content == null || !content.canScrollVertically(1))) {
			pull = PULL_UP;
		}
		return pull != PULL_NONE;
	}

	/** The scrolling child (the first AdapterView or ScrollView), else the first child. */
	private View getContent() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof AdapterView || child instanceof ScrollView) {
				return child;
			}
		}
		return getChildCount() > 0 ? getChildAt(0) : null;
	}
}
