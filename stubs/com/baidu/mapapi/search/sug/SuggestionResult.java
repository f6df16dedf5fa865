// Stand-in for the Baidu search SDK's com.baidu.mapapi.search.sug.SuggestionResult.
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class SuggestionResult extends SearchResult {

	/**
	 * The SDK's SuggestionInfo also has district, uid and pt.
	 */
	public static class SuggestionInfo {
		public String key;
		public String city;
	}

	private final List<SuggestionInfo> allSuggestions;

	SuggestionResult(ERRORNO error, List<SuggestionInfo> allSuggestions) {
		this.error = error;
		this.allSuggestions = allSuggestions;
	}

	/** The suggestions; null when there are none. */
	public List<SuggestionInfo> getAllSuggestions() {
		return allSuggestions;
	}
}
