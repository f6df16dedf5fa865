// Stand-in for the old StickyListHeaders library's
// com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter (not served by any
// registry): a list adapter that also gives each item's section header.
package com.emilsjolander.components.stickylistheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyListHeadersAdapter extends ListAdapter {

	View getHeaderView(int position, View convertView, ViewGroup parent);

	long getHeaderId(int position);
}
