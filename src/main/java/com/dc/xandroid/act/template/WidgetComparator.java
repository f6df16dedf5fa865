/*
 * Compares instead of subtracting, so no int overflow can flip the order. Equal row and seq return
 * 0.
 */
package com.dc.xandroid.act.template;

import java.util.Comparator;

/**
 * Orders widgets by row, then by their place (seq) within the row.
 */
public class WidgetComparator implements Comparator<Widget> {

	@Override
	public int compare(Widget a, Widget b) {
		if (a.getRow() != b.getRow()) {
			return a.getRow() < b.getRow() ? -1 : 1;
		}
		if (a.getSeq() != b.getSeq()) {
			return a.getSeq() < b.getSeq() ? -1 : 1;
		}
		return 0;
	}
}
