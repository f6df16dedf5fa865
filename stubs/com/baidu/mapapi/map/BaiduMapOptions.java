// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.BaiduMapOptions: the map status a
// code-built MapView starts with.
package com.baidu.mapapi.map;

public class BaiduMapOptions {

	private MapStatus mapStatus;

	public BaiduMapOptions mapStatus(MapStatus mapStatus) {
		this.mapStatus = mapStatus;
		return this;
	}

	MapStatus getMapStatus() {
		return mapStatus;
	}
}
