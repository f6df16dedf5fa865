/*
 * Shows a PopupWindow listing string choices below an anchor view of the Activity; a tap writes
 * the choice into a chosen TextView, closes the window and passes it to an optional
 * OnWinSelectedListener. showSelect stores the items, anchor id and target TextView in fields that
 * the inner SelectAdapter and onItemClick read later, so each call replaces the previous call's
 * state. The shorter showSelect shows the drop-down icon with right gravity.
 */
package com.dc.xandroid.comp;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dc.antu.R;

public class SelectWindow implements OnItemClickListener {

	private Activity act;

	/**
	 * LayoutInflater
	 */
	private LayoutInflater lf;

	/**
	 * adapter
	 */
	private SelectAdapter adapter;

	/**
	 * win
	 */
	private PopupWindow win = null;

	/**
	 * selections
	 */
	private String[] items;

	/**
	 * TextView
	 */
	private TextView tv;

	/**
	 * 弹出位置所依附的控件ID
	 */
	private int ejectId;

	/**
	 * win width;
	 */
	private int winWidth = 0;

	// ////////////////INNER CLASS/////////////////////////////

	private class SelectAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// items is set by showSelect before this adapter is created, so the count always
			// matches the list just shown.
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each row is a new view showing items[position]; convertView is not reused.
			View view = lf.inflate(R.layout.select_window_item, null);
			TextView itemTv = (TextView) view.findViewById(R.id.select_item);
			itemTv.setText(items[position]);
			return view;
		}

	}

	// ////////////////OUTER//////////////////////////////

	public SelectWindow(Activity act) {
		this.act = act;
		this.lf = LayoutInflater.from(act);
	}

	/**
	 * 
	 * NOTE:将在页面中出现一个PopupWindow选择窗体。该方法必须由Activity线程使用
	 * 
	 * @param items
	 * @param parentId
	 * @param textTvId
	 *            选中后输出文本到该TextView中
	 * 
	 * @param width
	 *            winWidth,必须使用 LayoutParams.FILL_PARENT 才会填满父容器
	 */
	public void showSelect(final String[] items, String currentText, final int parentId, final int textTvId, final int width) {
		// Defaults: the drop-down icon visible and the content aligned right.
		this.showSelect(items,currentText, parentId, textTvId, width, View.VISIBLE,Gravity.RIGHT);
	}

	/**
	 * 指定下拉图标的位置
	 * @param items
	 * @param parentId 打开父控件
	 * @param textTvId 点击后展示值到控件
	 * @param width 
	 * @param visible 是否展示下拉标识
	 * @param gravity
	 */
	public void showSelect(final String[] items,String currentText, final int parentId, final int textTvId, final int width,int visible,int gravity) {
		this.items = items;
		this.currentText = currentText;
		this.ejectId = parentId;
		// tv is looked up in the Activity's view tree, not in the popup, so textTvId must belong
		// to the Activity layout.
		this.tv = (TextView) act.findViewById(textTvId);

		final LinearLayout v = (LinearLayout) lf.inflate(R.layout.select_window_layout, null);
		v.setGravity(gravity);
		View select_img= v.findViewById(R.id.select_img);
		// visible takes a View visibility constant such as View.VISIBLE or View.GONE for the icon.
		select_img.setVisibility(visible);
		ListView lv = (ListView) v.findViewById(R.id.select_lv);
		adapter = new SelectAdapter();
		lv.setAdapter(adapter);

		lv.setOnItemClickListener(this);

		View parentView = act.findViewById(ejectId);

		// The height wraps the list; the width is the caller's pixel value or a LayoutParams
		// constant, and the final true makes the window focusable.
		win = new PopupWindow(v, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// PopupWindow dismisses on an outside touch only when it has a background, so an empty
		// BitmapDrawable is set for setOutsideTouchable to take effect.
		win.setBackgroundDrawable(new BitmapDrawable());
		win.setFocusable(true);
		win.setOutsideTouchable(true);
		// Offsets of 0,0 put the window's top-left corner at the anchor's bottom-left corner.
		win.showAsDropDown(parentView, 0, 0);

	}

	public interface OnWinSelectedListener {
		void callback(String item);
	}

	/**
	 * Optional; when null a selection only updates the TextView and closes the window.
	 */
	private OnWinSelectedListener winSelectedListener;
	private String currentText="";

	public void setOnWinSelectedListener(final OnWinSelectedListener winSelectedListener) {
		this.winSelectedListener = winSelectedListener;
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		// The TextView is updated before the dismiss
		// and the callback, so the callback sees the new text.
		tv.setText(items[position]);

		// The check avoids dismissing a window that outside touch or the back key has already
		// closed.
		if (win.isShowing())
			win.dismiss();

		if (winSelectedListener != null) {
			winSelectedListener.callback(items[position]);
		}

	}

}
