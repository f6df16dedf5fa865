// Stand-in for the Baidu search SDK's com.baidu.mapapi.search.poi.PoiSearch. A search in a city
// answers once, later, on the main looper, with the Gazetteer's places in that city whose name or
// address contains the keyword (any city when the city is blank), or RESULT_NOT_FOUND.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.Gazetteer;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetPoiSearchResultListener listener;

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public boolean searchInCity(PoiCitySearchOption option) {
		List<PoiInfo> pois = new ArrayList<PoiInfo>();
		// Every match comes back in one unpaged result, while the SDK's city search returns its
		// results a page at a time.
		for (Gazetteer.Place place : Gazetteer.search(option.city, option.keyword)) {
			PoiInfo poi = new PoiInfo();
			poi.name = place.name;
			poi.address = place.address;
			poi.city = place.city;
			poi.location = place.location;
			pois.add(poi);
		}
		final PoiResult result = pois.isEmpty()
				? new PoiResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null)
				: new PoiResult(SearchResult.ERRORNO.NO_ERROR, pois);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetPoiResult(result);
				}
			}
		});
		return true;
	}

	/** After destroy no result of an earlier search is delivered. */
	public void destroy() {
		listener = null;
	}
}
