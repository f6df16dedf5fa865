/*
 * contexts drives both the row count and the header ids. When itemList or headList is null, the
 * rows or headers fall back to plain TextViews built in code. getHeaderView finds a row's group
 * index with sectionOf, so headList has one entry per group, not per row. AQuery image loading is
 * used only for values that are neither an Integer nor a Bitmap.
 */
package com.dc.xandroid.comp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;

import java.util.List;
import java.util.Map;

/**
 * Adapter of a StickyListHeadersListView. Row i shows contexts[i]; rows are grouped under a
 * header by the first character of contexts[i] (consecutive rows with the same first character
 * share a header, so contexts should be sorted).
 * mode 1: rows use a custom layout, row i bound from itemList.get(i);
 * mode 2: headers use a custom layout, the n-th header bound from headList.get(n);
 * mode 3: both. Binding puts map.get(flag[k]) into the view itemIDs[k] of the layout (text into
 * a TextView; a drawable id, Bitmap or picture address into an ImageView).
 */
public class StickyBaseAdapter extends BaseAdapter implements StickyListHeadersAdapter {
	private Activity act;
	private LayoutInflater inflater;
	private String[] contexts;

	private List<Map<String, Object>> itemList;
	private int itemLayoutID;
	private String[] itemFlag;
	private int[] itemIDs;

	private List<Map<String, Object>> headList;
	private int headLayoutID;
	private String[] headFlag;
	private int[] headItemIDs;

	public StickyBaseAdapter(Activity act, String[] contexts) {
		this.act = act;
		this.inflater = LayoutInflater.from(act);
		this.contexts = contexts;
	}

	/**
	 * A mode other than 1 or 2 leaves both lists null, which gives the plain text adapter.
	 */
	public StickyBaseAdapter(Activity act, String[] contexts, List<Map<String, Object>> list,
			int layoutID, String[] flag, int[] itemIDs, int mode) {
		this(act, contexts);
		if (mode == 1) {
			this.itemList = list;
			this.itemLayoutID = layoutID;
			this.itemFlag = flag;
			this.itemIDs = itemIDs;
		} else if (mode == 2) {
			this.headList = list;
			this.headLayoutID = layoutID;
			this.headFlag = flag;
			this.headItemIDs = itemIDs;
		}
	}

	public StickyBaseAdapter(Activity act, String[] contexts, List<Map<String, Object>> subList,
			int subLayoutID, String[] subFlag, int[] subItemIDs, List<Map<String, Object>> headList,
			int headLayoutID, String[] headFlag, int[] headItemIDs, int mode) {
		// Rows are set through mode 1 and the header fields are assigned directly afterwards, so
		// both rows and headers use custom layouts.
		this(act, contexts, subList, subLayoutID, subFlag, subItemIDs, 1);
		this.headList = headList;
		this.headLayoutID = headLayoutID;
		this.headFlag = headFlag;
		this.headItemIDs = headItemIDs;
	}

	@Override
	public int getCount() {
		// When itemList is set, it must hold at least contexts.length entries, or getView throws.
		return contexts.length;
	}

	@Override
	public Object getItem(int position) {
		return itemList != null ? itemList.get(position) : contexts[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (itemList != null) {
			if (convertView == null) {
				convertView = inflater.inflate(itemLayoutID, parent, false);
			}
			bind(convertView, itemList.get(position), itemFlag, itemIDs);
			return convertView;
		}
		// convertView is reused only when it is a TextView built by this adapter's fallback path.
		TextView tv = convertView instanceof TextView ? (TextView) convertView : newText(16, 12);
		tv.setText(contexts[position]);
		return tv;
	}

	@Override
	public long getHeaderId(int position) {
		String s = contexts[position];
		// The id is the character code of the first letter, so "Beijing" gives 66. Null and empty
		// strings share id 0. "a" and "A" get different headers.
		return (s == null || s.length() == 0) ? 0 : s.charAt(0);
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		if (headList != null) {
			if (convertView == null) {
				convertView = inflater.inflate(headLayoutID, parent, false);
			}
			bind(convertView, headList.get(sectionOf(position)), headFlag, headItemIDs);
			return convertView;
		}
		TextView tv = convertView instanceof TextView ? (TextView) convertView : newText(14, 6);
		tv.setBackgroundColor(Color.rgb(221, 221, 221));
		long id = getHeaderId(position);
		// A 0 id shows an empty header instead of the character with code 0.
		tv.setText(id == 0 ? "" : String.valueOf((char) id));
		return tv;
	}

	/**
	 * Index of the header group that row position belongs to.
	 */
	private int sectionOf(int position) {
		int section = 0;
		// Scans from row 0 on every call, so the cost grows with the position. For {"Anhui",
		// "Aomen", "Beijing", "Chongqing"}, ids A, A, B, C make row 3 section 2.
		for (int i = 1; i <= position; i++) {
			if (getHeaderId(i) != getHeaderId(i - 1)) {
				section++;
			}
		}
		return section;
	}

	private TextView newText(int textSizeSp, int paddingDp) {
		TextView tv = new TextView(act);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, paddingDp,
				act.getResources().getDisplayMetrics());
		// Horizontal padding is twice the vertical padding.
		tv.setPadding(pad * 2, pad, pad * 2, pad);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
		tv.setTextColor(Color.BLACK);
		return tv;
	}

	private void bind(View row, Map<String, Object> data, String[] flag, int[] ids) {
		// Stops at the shorter of flag and ids, so extra entries in either array are ignored.
		for (int k = 0; k < flag.length && k < ids.length; k++) {
			View v = row.findViewById(ids[k]);
			Object value = data.get(flag[k]);
			if (v instanceof TextView) {
				((TextView) v).setText(value == null ? "" : String.valueOf(value));
			} else if (v instanceof ImageView) {
				ImageView iv = (ImageView) v;
				// An Integer is taken as a drawable resource id.
				if (value instanceof Integer) {
					iv.setImageResource((Integer) value);
				} else if (value instanceof Bitmap) {
					iv.setImageBitmap((Bitmap) value);
				} else if (value != null) {
					// Any other value is turned into a string and handed to AQuery to load as an
					// image address.
					new AQuery(act).id(iv).image(String.valueOf(value));
				}
			}
		}
	}
}
