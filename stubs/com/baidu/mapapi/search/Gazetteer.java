// Part of the stand-in for the Baidu search SDK (com.baidu.mapapi.search.*), which no registry
// serves. Not an SDK class: the real searches ask Baidu's servers, the stand-in's searches (route
// nodes given by place name, POI, suggestion and geocode searches) answer from this in-memory list
// of places. A test or the app's start fills it with add(city, name, address, lat, lng).
package com.baidu.mapapi.search;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class Gazetteer {

	public static class Place {
		public final String city;
		public final String name;
		public final String address;
		public final LatLng location;

		Place(String city, String name, String address, LatLng location) {
			this.city = city;
			this.name = name;
			this.address = address;
			this.location = location;
		}

		/** Whether the text is this place's whole name or whole address. */
		public boolean isNamed(String text) {
			return name.equals(text) || address.equals(text);
		}
	}

	private static final List<Place> places = new ArrayList<Place>();

	public static synchronized void add(String city, String name, String address, double lat, double lng) {
		places.add(new Place(city, name, address == null ? "" : address, new LatLng(lat, lng)));
	}

	public static synchronized void clear() {
		places.clear();
	}

	/**
	 * The places in the city (any city when the city is blank) whose name or address contains the
	 * keyword; places named exactly by the keyword come first. A blank keyword finds nothing.
	 * City names match with or without a trailing "市".
	 */
	public static synchronized List<Place> search(String city, String keyword) {
		List<Place> exact = new ArrayList<Place>();
		List<Place> partial = new ArrayList<Place>();
		String key = keyword == null ? "" : keyword.trim();
		if (key.length() == 0) {
			return exact;
		}
		String c = cityName(city);
		for (Place place : places) {
			if (c.length() > 0 && !c.equals(cityName(place.city))) {
				continue;
			}
			if (place.isNamed(key)) {
				exact.add(place);
			} else if (place.name.contains(key) || place.address.contains(key)) {
				partial.add(place);
			}
		}
		exact.addAll(partial);
		return exact;
	}

	/** Whether two city names name the same city (a trailing "市" is ignored). */
	public static boolean sameCity(String a, String b) {
		return cityName(a).equals(cityName(b));
	}

	private static String cityName(String city) {
		String c = city == null ? "" : city.trim();
		return c.endsWith("市") ? c.substring(0, c.length() - 1) : c;
	}
}
