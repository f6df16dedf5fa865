// Part of the stand-in for com.baidu.mapapi.overlayutil (Baidu's demo helper sources for apps to
// copy, missing from this app): what the driving, transit and walking route overlays share. A
// route is drawn as a start marker, an end marker and the line between them.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

abstract class RouteOverlay extends OverlayManager {

	private RouteLine routeLine;

	RouteOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}

	void setRouteLine(RouteLine routeLine) {
		this.routeLine = routeLine;
	}

	@Override
	public List<OverlayOptions> getOverlayOptions() {
		List<OverlayOptions> options = new ArrayList<OverlayOptions>();
		if (routeLine != null) {
			// Only the two ends and a straight line between them are drawn, while the demo helpers
			// draw each step's nodes and path.
			LatLng start = routeLine.getStarting().getLocation();
			LatLng end = routeLine.getTerminal().getLocation();
			options.add(new MarkerOptions().position(start));
			options.add(new MarkerOptions().position(end));
			options.add(new PolylineOptions().points(Arrays.asList(start, end)));
		}
		return options;
	}

	/** A route's start and end markers do nothing when clicked. */
	@Override
	public boolean onMarkerClick(Marker marker) {
		return false;
	}
}
