// Stand-in for TransitRouteOverlay of com.baidu.mapapi.overlayutil (Baidu's demo helper sources
// for apps to copy, missing from this app): draws a transit route line.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.route.TransitRouteLine;

public class TransitRouteOverlay extends RouteOverlay {

	public TransitRouteOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}

	public void setData(TransitRouteLine routeLine) {
		setRouteLine(routeLine);
	}
}
