// Stand-in for OverlayManager of com.baidu.mapapi.overlayutil, the helper sources that Baidu ships
// with its map SDK demos for apps to copy (missing from this app). Puts a group of overlays on a
// BaiduMap and centres the map on them; it is the map's marker-click listener for its markers.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.Text;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener {

	protected final BaiduMap baiduMap;
	private final List<Overlay> overlays = new ArrayList<Overlay>();

	public OverlayManager(BaiduMap baiduMap) {
		this.baiduMap = baiduMap;
	}

	/** The overlays this group puts on the map. */
	public abstract List<OverlayOptions> getOverlayOptions();

	/**
	 * Each call adds the options again and keeps the earlier overlays, while the demo helper's
	 * addToMap first removes the ones it added before.
	 */
	public final void addToMap() {
		for (OverlayOptions options : getOverlayOptions()) {
			overlays.add(baiduMap.addOverlay(options));
		}
	}

	/** The overlays addToMap put on the map, in order. */
	protected List<Overlay> getOverlays() {
		return overlays;
	}

	/** Centres the map on the middle of the span the group's overlays cover. */
	public void zoomToSpan() {
		List<LatLng> points = new ArrayList<LatLng>();
		for (Overlay overlay : overlays) {
			if (overlay instanceof Marker) {
				points.add(((Marker) overlay).getPosition());
			} else if (overlay instanceof Text) {
				points.add(((Text) overlay).getPosition());
			} else if (overlay instanceof Polyline) {
				points.addAll(((Polyline) overlay).getPoints());
			}
		}
		if (points.isEmpty()) {
			return;
		}
		double south = 90, north = -90, west = 180, east = -180;
		for (LatLng p : points) {
			south = Math.min(south, p.latitude);
			north = Math.max(north, p.latitude);
			west = Math.min(west, p.longitude);
			east = Math.max(east, p.longitude);
		}
		// Only the centre moves and the zoom stays, while the demo helper's zoomToSpan fits the
		// map to the bounds of the markers.
		LatLng centre = new LatLng((south + north) / 2, (west + east) / 2);
		baiduMap.setMapStatus(new MapStatus.Builder(baiduMap.getMapStatus()).target(centre).build());
	}
}
