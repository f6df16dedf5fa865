// Stand-in for the Baidu search SDK's com.baidu.mapapi.search.route.TransitRouteResult.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.Collections;
import java.util.List;

public class TransitRouteResult extends SearchResult {

	private final List<TransitRouteLine> routeLines;

	TransitRouteResult(ERRORNO error, TransitRouteLine line) {
		this.error = error;
		this.routeLines = line == null ? null : Collections.singletonList(line);
	}

	/** The routes found; null when the search found none. */
	public List<TransitRouteLine> getRouteLines() {
		return routeLines;
	}
}
