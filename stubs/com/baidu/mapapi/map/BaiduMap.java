// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.BaiduMap: holds the map status, the
// overlays added to the map and the marker-click listener. clickMarker(i) is the stand-in's way
// to tap the i-th marker on the map (there is no rendered map to touch).
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private OnMarkerClickListener markerClickListener;
	private MapStatus mapStatus;

	BaiduMap(MapStatus mapStatus) {
		this.mapStatus = mapStatus;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.newOverlay();
		overlays.add(overlay);
		return overlay;
	}

	/** Removes every overlay from the map. */
	public void clear() {
		overlays.clear();
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public MapStatus getMapStatus() {
		return mapStatus;
	}

	/**
	 * Applies the given status at once, while Baidu's BaiduMap.setMapStatus takes a
	 * MapStatusUpdate.
	 */
	public void setMapStatus(MapStatus mapStatus) {
		this.mapStatus = mapStatus;
	}

	/** The overlays on the map, in the order they were added. */
	public List<Overlay> getOverlays() {
		return Collections.unmodifiableList(new ArrayList<Overlay>(overlays));
	}

	/**
	 * Taps the index-th marker on the map (markers counted in the order they were added) and
	 * returns what the marker-click listener answers, or false when no listener is set.
	 */
	public boolean clickMarker(int index) {
		List<Marker> markers = new ArrayList<Marker>();
		for (Overlay overlay : overlays) {
			if (overlay instanceof Marker) {
				markers.add((Marker) overlay);
			}
		}
		Marker marker = markers.get(index);
		return markerClickListener != null && markerClickListener.onMarkerClick(marker);
	}
}
