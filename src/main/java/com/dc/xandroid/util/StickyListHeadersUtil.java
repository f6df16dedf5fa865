/*
 * Builds a sticky-header list view and its StickyBaseAdapter from state kept in static fields.
 * createStickList stores the activity and strings, creates the view, then fits an adapter. setItem
 * and setHeader record custom layouts and rebuild the adapter on that view, so createStickList
 * must have run first. The custom flags are static and never cleared, so once set, later lists
 * keep custom items or headers.
 */
package com.dc.xandroid.util;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.dc.xandroid.comp.StickyBaseAdapter;
import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;

import java.util.List;
import java.util.Map;

/**
 * create StickLists
 *
 */
public class StickyListHeadersUtil {
	private static Activity activity;
	private static StickyListHeadersListView listView;
	private static StickyBaseAdapter mAdapter;// StickHeadersAdapter;
	private static String[] contexts;
	// 定义子项
	private static List<Map<String, Object>> subList;
	private static int subLayoutID;
	private static String[] subFlag;
	private static int[] subItemIDs;
	// 定义头项
	private static List<Map<String, Object>> headList;
	private static int headLayoutID;
	private static String[] headFlag;
	private static int[] headItemIDs;
	private static boolean costItem = false, costHeader = false;// 是否设置自定义

	/**
	 * @param act
	 * @param context
	 * @return
	 */
	public static ListView createStickList(Activity act, String[] context) {
		StickyListHeadersUtil.activity = act;
		StickyListHeadersUtil.contexts = context;

		getStickListHeaders();
		getAdapter();
		// Returns the same static view that setItem and setHeader later update.
		return listView;
	}

	/**
	 * @return
	 */
	public static View getStickListHeaders() {

		listView = new StickyListHeadersListView(activity);
		listView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		listView.setClipToPadding(false);
		listView.setFastScrollEnabled(true);
		listView.setDrawSelectorOnTop(true);
		return listView;
	}

	private static View getAdapter() {
		// 默认
		if (!costItem && !costHeader) {
			mAdapter = new StickyBaseAdapter(activity, contexts);
		}
		// 自定义子项
		if (costItem && !costHeader) {
			mAdapter = new StickyBaseAdapter(activity, contexts, subList,
					subLayoutID, subFlag, subItemIDs, 1);
		}
		// 自定义头项
		if (!costItem && costHeader) {
			mAdapter = new StickyBaseAdapter(activity, contexts, headList,
					headLayoutID, headFlag, headItemIDs, 2);
		}
		// 自定义子项与头项
		if (costItem && costHeader) {
			mAdapter = new StickyBaseAdapter(activity, contexts, subList,
					subLayoutID, subFlag, subItemIDs, headList, headLayoutID,
					headFlag, headItemIDs, 3);
		}

		// The adapter is set on the existing listView, which is null until getStickListHeaders
		// runs.
		listView.setAdapter(mAdapter);

		return listView;
	}

	static AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Toast.makeText(activity, "Item " + position + " clicked!", Toast.LENGTH_SHORT).show();
		}
	};
	/**
	 * 设置自定义子项空间
	 * 
	 * @param list
	 *            数据来源
	 * @param layoutID
	 *            布局id
	 */
	public static void setItem(List<Map<String, Object>> list, int layoutID,
			String[] flag, int[] ItemIDs) {
		// Setting custom items after createStickList replaces its adapter. Calling setHeader as
		// well gives the mode-3 adapter with both.
		costItem = true;
		StickyListHeadersUtil.subList = list;
		StickyListHeadersUtil.subLayoutID = layoutID;
		StickyListHeadersUtil.subFlag = flag;
		StickyListHeadersUtil.subItemIDs = ItemIDs;
		getAdapter();

	}

	/**
	 * 设置自定义头项
	 * 
	 * @param list
	 *            数据来源
	 * @param layoutID
	 *            布局id
	 */
	public static void setHeader(List<Map<String, Object>> list, int layoutID,
			String[] flag, int[] ItemIDs) {
		costHeader = true;
		headList = list;
		headLayoutID = layoutID;
		headFlag = flag;
		headItemIDs = ItemIDs;

		getAdapter();

	}
}
