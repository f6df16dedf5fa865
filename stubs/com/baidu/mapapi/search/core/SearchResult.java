// Stand-in for the Baidu search SDK's com.baidu.mapapi.search.core.SearchResult: the outcome
// every search result carries.
package com.baidu.mapapi.search.core;

public class SearchResult {

	/**
	 * The SDK's enum has more codes, such as NETWORK_ERROR.
	 */
	public enum ERRORNO {
		NO_ERROR,
		RESULT_NOT_FOUND,
		/** A route's start or end names more than one place (the SDK's own spelling). */
		AMBIGUOUS_ROURE_ADDR
	}

	public ERRORNO error;
}
