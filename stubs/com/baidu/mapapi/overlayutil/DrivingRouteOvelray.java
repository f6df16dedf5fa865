// Stand-in for DrivingRouteOvelray of com.baidu.mapapi.overlayutil (Baidu's demo helper sources
// for apps to copy, missing from this app): draws a driving route line. The class name keeps the
// misspelling ("Ovelray") that the app uses.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.route.DrivingRouteLine;

public class DrivingRouteOvelray extends RouteOverlay {

	public DrivingRouteOvelray(BaiduMap baiduMap) {
		super(baiduMap);
	}

	public void setData(DrivingRouteLine routeLine) {
		setRouteLine(routeLine);
	}
}
