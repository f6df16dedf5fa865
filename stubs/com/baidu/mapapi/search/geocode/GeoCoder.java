// Stand-in for the Baidu search SDK's com.baidu.mapapi.search.geocode.GeoCoder. A geocode answers
// once, later, on the main looper: the place of the Gazetteer in the city (any city when the city
// is blank) that the address names, or whose name or address contains it; RESULT_NOT_FOUND when
// there is none.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.Gazetteer;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class GeoCoder {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean geocode(GeoCodeOption option) {
		// The address is looked up in the Gazetteer during this call and never sent to Baidu's
		// servers, so a network error never comes back.
		List<Gazetteer.Place> places = Gazetteer.search(option.city, option.address);
		final GeoCodeResult result = places.isEmpty()
				? new GeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, option.address, null)
				: new GeoCodeResult(SearchResult.ERRORNO.NO_ERROR, option.address, places.get(0).location);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	/** After destroy no answer to an earlier geocode is delivered. */
	public void destroy() {
		listener = null;
	}
}
