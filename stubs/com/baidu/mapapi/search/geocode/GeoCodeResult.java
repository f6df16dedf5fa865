// Stand-in for the Baidu search SDK's com.baidu.mapapi.search.geocode.GeoCodeResult.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {

	private final String address;
	private final LatLng location;

	GeoCodeResult(ERRORNO error, String address, LatLng location) {
		this.error = error;
		this.address = address;
		this.location = location;
	}

	/** The address that was geocoded. */
	public String getAddress() {
		return address;
	}

	/** Where the address lies; null when it was not found. */
	public LatLng getLocation() {
		return location;
	}
}
