// Stand-in for PoiOverlay of com.baidu.mapapi.overlayutil (Baidu's demo helper sources for apps to
// copy, missing from this app): one marker per place of a POI search result; a click on the
// index-th marker calls onPoiClick(index).
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiResult;

import java.util.ArrayList;
import java.util.List;

public class PoiOverlay extends OverlayManager {

	private PoiResult poiResult;

	public PoiOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}

	public void setData(PoiResult poiResult) {
		this.poiResult = poiResult;
	}

	public PoiResult getPoiResult() {
		return poiResult;
	}

	@Override
	public List<OverlayOptions> getOverlayOptions() {
		List<OverlayOptions> options = new ArrayList<OverlayOptions>();
		if (poiResult != null && poiResult.getAllPoi() != null) {
			// Every place gets a marker, while the demo helper marks at most the first ten.
			for (PoiInfo poi : poiResult.getAllPoi()) {
				options.add(new MarkerOptions().position(poi.location));
			}
		}
		return options;
	}

	/** Called with the index of the clicked place in the result; answers whether it is handled. */
	public boolean onPoiClick(int index) {
		return false;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		int index = getOverlays().indexOf(marker);
		return index >= 0 && onPoiClick(index);
	}
}
