/*
 * getHmActs returns the live map, so callers fill it directly. A repeated class name replaces the
 * earlier Act but keeps its original position.
 */
package com.dc.xandroid.pageflow;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The page flow read from assets/PageFlow.xml: the entry screen's class and every screen (Act)
 * keyed by its class name, in the file's order.
 */
public class PageFlow {
	private String entry;
	private Map<String, Act> hmActs = new LinkedHashMap<String, Act>();

	public String getEntry() {
		return entry;
	}

	public void setEntry(String entry) {
		this.entry = entry;
	}

	public Map<String, Act> getHmActs() {
		return hmActs;
	}
}
