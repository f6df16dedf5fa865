// Stand-in for the Baidu search SDK's com.baidu.mapapi.search.poi.PoiDetailResult (the app takes
// it only as a listener parameter; the stand-in never makes a detail search).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
