// Stand-in for the old StickyListHeaders library's
// com.emilsjolander.components.stickylistheaders.StickyListHeadersListView (not served by any
// registry). Nothing in the app shows one; it is a plain ListView.
package com.emilsjolander.components.stickylistheaders;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class StickyListHeadersListView extends ListView {

	public StickyListHeadersListView(Context context) {
		super(context);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
