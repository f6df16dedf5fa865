// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MapView. No map renderer is rebuilt: it is
// a plain view that owns one BaiduMap, which keeps the map status and the overlays put on it.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {

	private final BaiduMap map;

	public MapView(Context context) {
		this(context, (BaiduMapOptions) null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		map = new BaiduMap(new MapStatus.Builder().build());
	}

	public MapView(Context context, BaiduMapOptions options) {
		super(context);
		MapStatus status = options != null ? options.getMapStatus() : null;
		map = new BaiduMap(status != null ? status : new MapStatus.Builder().build());
	}

	public BaiduMap getMap() {
		return map;
	}

	// The stand-in draws nothing and holds no native resources, so the lifecycle calls the
	// activity forwards have nothing to pause, resume or free.
	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
	}
}
