// Stand-in for WalkingRouteOverlay of com.baidu.mapapi.overlayutil (Baidu's demo helper sources
// for apps to copy, missing from this app): draws a walking route line.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.route.WalkingRouteLine;

public class WalkingRouteOverlay extends RouteOverlay {

	public WalkingRouteOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}

	public void setData(WalkingRouteLine routeLine) {
		setRouteLine(routeLine);
	}
}
