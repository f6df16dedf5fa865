// Stand-in for the old StickyListHeaders library's
// com.emilsjolander.components.stickylistheaders.StickyListHeadersListView (not served by any
// registry). A ListView that, given a StickyListHeadersAdapter, shows a row's header above it
// where the header id changes (and above row 0); the current header is not pinned while scrolling.
package com.emilsjolander.components.stickylistheaders;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class StickyListHeadersListView extends ListView {

	private ListAdapter own;

	public StickyListHeadersListView(Context context) {
		super(context);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		own = adapter;
		super.setAdapter(adapter instanceof StickyListHeadersAdapter ? new Sections((StickyListHeadersAdapter) adapter) : adapter);
	}

	/** The adapter the caller set (rows are drawn with their headers through a wrapper). */
	@Override
	public ListAdapter getAdapter() {
		return own;
	}

	/** Row views of the caller's adapter, each first row of a section under its header view. */
	private static final class Sections extends BaseAdapter {
		private final StickyListHeadersAdapter rows;

		Sections(StickyListHeadersAdapter rows) {
			this.rows = rows;
		}

		@Override
		public int getCount() {
			return rows.getCount();
		}

		@Override
		public Object getItem(int position) {
			return rows.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return rows.getItemId(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is ignored, so each row view and header view is built anew on every
			// call, unlike the library, which reuses recycled views.
			View item = rows.getView(position, null, parent);
			if (position > 0 && rows.getHeaderId(position) == rows.getHeaderId(position - 1)) {
				return item;
			}
			LinearLayout section = new LinearLayout(parent.getContext());
			section.setOrientation(LinearLayout.VERTICAL);
			section.addView(rows.getHeaderView(position, null, section));
			section.addView(item);
			return section;
		}
	}
}
