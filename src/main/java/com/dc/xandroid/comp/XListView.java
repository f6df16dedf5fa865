/*
 * All gestures go through onTouchEvent. A drag changes the header content's height or the footer
 * content's bottom margin by the finger movement divided by OFFSET_RADIO, and on release the sizes
 * snap to their resting values. mPullRefreshing and mPullLoading block new pulls while they are
 * set. They are set only in onTouchEvent and cleared only by stopRefresh and stopLoadMore, and no
 * callback is fired here when either state begins.
 */
package com.dc.xandroid.comp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dc.antu.R;

/**
 * A ListView with a pull-down header (layout xlistview_header: hint, last refresh time, arrow and
 * progress) and a pull-up footer (layout xlistview_footer: hint and progress).
 * Pulling the header past its height and letting go puts the list in the refreshing state;
 * pulling up at the end past PULL_LOAD_MORE_DELTA and letting go puts it in the loading state.
 * stopRefresh() and stopLoadMore() end those states once the data has come in.
 */
public class XListView extends ListView {
	/**
	 * A finger movement of 18 px changes the header height or footer margin by 10 px.
	 */
	private static final float OFFSET_RADIO = 1.8f;
	/**
	 * Measured in pixels of footer bottom margin.
	 */
	private static final int PULL_LOAD_MORE_DELTA = 50;

	private LinearLayout mHeaderView;
	private View mHeaderContent;
	private View mHeaderArrow;
	private View mHeaderProgress;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private int mHeaderHeight;

	private View mFooterView;
	private View mFooterContent;
	private View mFooterProgress;
	private TextView mFooterHint;

	/**
	 * -1 means there is no last position yet.
	 */
	private float mLastY = -1;
	private boolean mPullRefreshing = false;
	private boolean mPullLoading = false;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderView = new LinearLayout(context);
		// Keeps the header content at the bottom of its wrapper while its height changes.
		mHeaderView.setGravity(Gravity.BOTTOM);
		mHeaderContent = inflater.inflate(R.layout.xlistview_header, mHeaderView, false);
		mHeaderView.addView(mHeaderContent, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0));
		mHeaderArrow = mHeaderContent.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = mHeaderContent.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) mHeaderContent.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderContent.findViewById(R.id.xlistview_header_time);
		// An unspecified measure gives the header layout's full natural height. That height is
		// both the threshold for "ready" and the height kept while refreshing.
		mHeaderContent.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeaderHeight = mHeaderContent.getMeasuredHeight();
		// isSelectable is false, so the header and footer never take clicks as list items.
		addHeaderView(mHeaderView, null, false);

		// xlistview_footer_content must sit inside a LinearLayout, because the margin helpers cast
		// its layout params.
		mFooterView = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		addFooterView(mFooterView, null, false);

		setHeaderState();
		setFooterState();
	}

	/**
	 * Ends the refreshing state and hides the header.
	 */
	public void stopRefresh() {
		mPullRefreshing = false;
		setHeaderHeight(0);
		setHeaderState();
	}

	/**
	 * Ends the loading state of the footer.
	 */
	public void stopLoadMore() {
		mPullLoading = false;
		setFooterMargin(0);
		setFooterState();
	}

	/**
	 * Shows time as the last refresh time in the header.
	 */
	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// If ACTION_DOWN never reached this view, the first move measures from its own position,
		// so its delta is 0.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header wins when the list is at the top and the header is either already open or
			// being dragged down. Once it is open, dragging up shrinks it.
			if (!mPullRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				// Header at 30 px, finger moves down 36 px: 30 + 36 / 1.8 = 50.
				setHeaderHeight((int) (getHeaderHeight() + deltaY / OFFSET_RADIO));
				setHeaderState();
				// Holds the list at its top while the header grows.
				setSelection(0);
				// Returning without calling super keeps the list from scrolling along with the
				// pull.
				return true;
			} else if (!mPullLoading && getLastVisiblePosition() == getCount() - 1
					&& (getFooterMargin() > 0 || deltaY < 0)) {
				// Moving up gives a negative delta, which grows the margin. A delta of -90 adds
				// 50.
				setFooterMargin((int) (getFooterMargin() - deltaY / OFFSET_RADIO));
				setFooterState();
				return true;
			}
			break;
		default:
			// Every other action, including UP and CANCEL, counts as a release.
			mLastY = -1;
			if (!mPullRefreshing && getHeaderHeight() > 0) {
				// Released past the natural height, the header enters refreshing and settles at
				// that height. Otherwise it collapses to 0.
				if (getHeaderHeight() > mHeaderHeight) {
					mPullRefreshing = true;
					setHeaderHeight(mHeaderHeight);
					setHeaderState();
				} else {
					setHeaderHeight(0);
				}
			}
			if (!mPullLoading && getFooterMargin() > 0) {
				// The footer margin always snaps back to 0. Loading begins only if the pull went
				// beyond 50 px.
				if (getFooterMargin() > PULL_LOAD_MORE_DELTA) {
					mPullLoading = true;
				}
				setFooterMargin(0);
				setFooterState();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private int getHeaderHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
		// Negative heights are clamped to 0, so the header never goes below hidden.
		lp.height = Math.max(height, 0);
		mHeaderContent.setLayoutParams(lp);
	}

	/**
	 * Normal ("pull to refresh"), ready (pulled past the header's height) or refreshing.
	 */
	private void setHeaderState() {
		if (mPullRefreshing) {
			mHeaderArrow.setVisibility(View.INVISIBLE);
			mHeaderProgress.setVisibility(View.VISIBLE);
			mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		} else {
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderProgress.setVisibility(View.INVISIBLE);
			// While pulling, the hint switches to "ready" once the height passes the natural
			// height.
			mHeaderHint.setText(getHeaderHeight() > mHeaderHeight ? R.string.xlistview_header_hint_ready
					: R.string.xlistview_header_hint_normal);
		}
	}

	private int getFooterMargin() {
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterMargin(int margin) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		// Clamped at 0, like the header height.
		lp.bottomMargin = Math.max(margin, 0);
		mFooterContent.setLayoutParams(lp);
	}

	/**
	 * Normal ("more"), ready (pulled up past PULL_LOAD_MORE_DELTA) or loading (progress shown).
	 */
	private void setFooterState() {
		if (mPullLoading) {
			mFooterProgress.setVisibility(View.VISIBLE);
			mFooterHint.setVisibility(View.INVISIBLE);
		} else {
			mFooterProgress.setVisibility(View.GONE);
			mFooterHint.setVisibility(View.VISIBLE);
			// The hint shows "ready" once the margin passes 50 px, the same threshold the release
			// uses.
			mFooterHint.setText(getFooterMargin() > PULL_LOAD_MORE_DELTA ? R.string.xlistview_footer_hint_ready
					: R.string.xlistview_footer_hint_normal);
		}
	}
}
