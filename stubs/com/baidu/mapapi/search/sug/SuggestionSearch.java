// Stand-in for the Baidu search SDK's com.baidu.mapapi.search.sug.SuggestionSearch. Each request
// answers once, later, on the main looper: the Gazetteer's places of any city whose name or
// address contains the keyword, the given city's places first (the city only ranks, as a typed
// keyword is also passed as the city), each suggested by its name; RESULT_NOT_FOUND when none.
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.Gazetteer;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class SuggestionSearch {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetSuggestionResultListener listener;

	public static SuggestionSearch newInstance() {
		return new SuggestionSearch();
	}

	public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
		this.listener = listener;
	}

	public boolean requestSuggestion(SuggestionSearchOption option) {
		List<SuggestionResult.SuggestionInfo> inCity = new ArrayList<SuggestionResult.SuggestionInfo>();
		List<SuggestionResult.SuggestionInfo> elsewhere = new ArrayList<SuggestionResult.SuggestionInfo>();
		for (Gazetteer.Place place : Gazetteer.search(null, option.keyword)) {
			SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
			info.key = place.name;
			info.city = place.city;
			(Gazetteer.sameCity(place.city, option.city) ? inCity : elsewhere).add(info);
		}
		inCity.addAll(elsewhere);
		final SuggestionResult result = inCity.isEmpty()
				? new SuggestionResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null)
				: new SuggestionResult(SearchResult.ERRORNO.NO_ERROR, inCity);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetSuggestionResult(result);
				}
			}
		});
		return true;
	}

	/** After destroy no answer to an earlier request is delivered. */
	public void destroy() {
		listener = null;
	}
}
