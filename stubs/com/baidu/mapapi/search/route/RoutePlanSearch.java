// Stand-in for the Baidu search SDK's com.baidu.mapapi.search.route.RoutePlanSearch. Each search
// answers once, later, on the main looper. A node given as a point is used as it is; a node given
// as a place name is looked up in the Gazetteer (RESULT_NOT_FOUND when no place matches,
// AMBIGUOUS_ROURE_ADDR when several places match and none is named exactly). A transit search is
// planned within its city: with no city it finds nothing (RESULT_NOT_FOUND). The route found runs
// straight from the start to the end.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.Gazetteer;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class RoutePlanSearch {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetRoutePlanResultListener listener;

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	public boolean drivingSearch(DrivingRoutePlanOption option) {
		RouteNode[] ends = new RouteNode[2];
		SearchResult.ERRORNO error = plan(option.from, option.to, ends);
		final DrivingRouteResult result = new DrivingRouteResult(error,
				error == SearchResult.ERRORNO.NO_ERROR ? new DrivingRouteLine(ends[0], ends[1]) : null);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetDrivingRouteResult(result);
				}
			}
		});
		return true;
	}

	public boolean transitSearch(TransitRoutePlanOption option) {
		RouteNode[] ends = new RouteNode[2];
		SearchResult.ERRORNO error = option.city == null || option.city.trim().length() == 0
				? SearchResult.ERRORNO.RESULT_NOT_FOUND : plan(option.from, option.to, ends);
		final TransitRouteResult result = new TransitRouteResult(error,
				error == SearchResult.ERRORNO.NO_ERROR ? new TransitRouteLine(ends[0], ends[1]) : null);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetTransitRouteResult(result);
				}
			}
		});
		return true;
	}

	public boolean walkingSearch(WalkingRoutePlanOption option) {
		RouteNode[] ends = new RouteNode[2];
		SearchResult.ERRORNO error = plan(option.from, option.to, ends);
		final WalkingRouteResult result = new WalkingRouteResult(error,
				error == SearchResult.ERRORNO.NO_ERROR ? new WalkingRouteLine(ends[0], ends[1]) : null);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetWalkingRouteResult(result);
				}
			}
		});
		return true;
	}

	/** After destroy no result of an earlier search is delivered. */
	public void destroy() {
		listener = null;
	}

	/** Resolves both nodes into ends[0] and ends[1]; answers NO_ERROR when both resolve. */
	private static SearchResult.ERRORNO plan(PlanNode from, PlanNode to, RouteNode[] ends) {
		SearchResult.ERRORNO error = resolve(from, ends, 0);
		return error != SearchResult.ERRORNO.NO_ERROR ? error : resolve(to, ends, 1);
	}

	private static SearchResult.ERRORNO resolve(PlanNode node, RouteNode[] ends, int i) {
		if (node == null) {
			return SearchResult.ERRORNO.RESULT_NOT_FOUND;
		}
		if (node.location != null) {
			ends[i] = new RouteNode(null, node.location);
			return SearchResult.ERRORNO.NO_ERROR;
		}
		List<Gazetteer.Place> places = Gazetteer.search(node.city, node.name);
		if (places.isEmpty()) {
			return SearchResult.ERRORNO.RESULT_NOT_FOUND;
		}
		Gazetteer.Place place = places.get(0);
		// Only the code comes back, with no candidate places, while the SDK's route results then
		// list suggested addresses through getSuggestAddrInfo.
		if (!place.isNamed(node.name.trim()) && places.size() > 1) {
			return SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR;
		}
		ends[i] = new RouteNode(place.name, place.location);
		return SearchResult.ERRORNO.NO_ERROR;
	}
}
