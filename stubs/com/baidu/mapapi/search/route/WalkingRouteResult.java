// Stand-in for the Baidu search SDK's com.baidu.mapapi.search.route.WalkingRouteResult.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.Collections;
import java.util.List;

public class WalkingRouteResult extends SearchResult {

	private final List<WalkingRouteLine> routeLines;

	WalkingRouteResult(ERRORNO error, WalkingRouteLine line) {
		this.error = error;
		this.routeLines = line == null ? null : Collections.singletonList(line);
	}

	/** The routes found; null when the search found none. */
	public List<WalkingRouteLine> getRouteLines() {
		return routeLines;
	}
}
