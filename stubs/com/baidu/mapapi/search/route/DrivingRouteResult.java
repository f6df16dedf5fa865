// Stand-in for the Baidu search SDK's com.baidu.mapapi.search.route.DrivingRouteResult.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.Collections;
import java.util.List;

public class DrivingRouteResult extends SearchResult {

	private final List<DrivingRouteLine> routeLines;

	DrivingRouteResult(ERRORNO error, DrivingRouteLine line) {
		this.error = error;
		this.routeLines = line == null ? null : Collections.singletonList(line);
	}

	/** The routes found; null when the search found none. */
	public List<DrivingRouteLine> getRouteLines() {
		return routeLines;
	}
}
