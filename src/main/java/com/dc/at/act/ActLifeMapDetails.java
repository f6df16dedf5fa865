/*
 * Shows a route between two place names, read from the intent extras "start" and "end", on a Baidu
 * map. Creating the activity runs a driving search at once, and three buttons run the search again
 * as driving, transit or walking. Each search clears the map and shows the loading dialog d. The
 * matching OnGetRoutePlanResultListener callback then hides the dialog and draws the first route
 * line returned, zoomed to fit. The activity's pause, resume and destroy calls are passed on to
 * the map view and the search object.
 */
package com.dc.at.act;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.overlayutil.DrivingRouteOvelray;
import com.baidu.mapapi.overlayutil.TransitRouteOverlay;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.dc.antu.R;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;
import com.dc.xandroid.util.Util;

public class ActLifeMapDetails extends TemplateModuleHeaderMainFooter implements
		OnGetRoutePlanResultListener {
	private MapView mMapView = null;
	private BaiduMap mBaidumap = null;
	private RoutePlanSearch mSearch = null;
	private Bundle extras;
	private Dialog d;

	/**
	 * Holds the first route line of the latest successful search. It is reset to null whenever a
	 * new search starts.
	 */
	private RouteLine route = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		loadMainUI(R.layout.at_act_life_map_dedails);
		title("地图导航");

		doSth();
	}

	@Override
	public void doSth() {
		// The dialog must exist before any search starts, because every result callback calls
		// d.isShowing().
		d = Util.createLoadingDialog(this);
		extras = getIntent().getExtras();
		mMapView = (MapView) aq.id(R.id.map).getView();

		mBaidumap = mMapView.getMap();

		aq.id(R.id.btn1).clicked(listener);
		aq.id(R.id.btn2).clicked(listener);
		aq.id(R.id.btn3).clicked(listener);

		mSearch = RoutePlanSearch.newInstance();
		// The listener is registered before the first drivingSearch below, so that its result
		// reaches onGetDrivingRouteResult.
		mSearch.setOnGetRoutePlanResultListener(this);

		String start = extras.getString("start");
		String end = extras.getString("end");

		// Both nodes use the current city with every "市" removed, paired with the start or end
		// place name.
		PlanNode stNode = PlanNode.withCityNameAndPlaceName(
				antu.currentCity.replace("市", ""), start);
		PlanNode enNode = PlanNode.withCityNameAndPlaceName(
				antu.currentCity.replace("市", ""), end);

		// Removes any overlays drawn earlier, so that only the new route shows.
		mBaidumap.clear();
		route = null;

		mSearch.drivingSearch((new DrivingRoutePlanOption()).from(stNode).to(
				enNode));
		// The dialog is shown after the request is sent and is hidden by whichever result callback
		// runs.
		d.show();
	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		// The dialog is hidden before the result is checked, so that it also goes away when the
		// search fails. A null result or any error code gives a toast, and the map is left
		// cleared.
		if (d.isShowing())
			d.dismiss();
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			showToast("抱歉，未找到结果", Toast.LENGTH_SHORT);
			return;
		}

		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			// Only the first of the returned route lines is used. The overlay is set as the marker
			// click listener so that taps on its markers reach it.
			route = result.getRouteLines().get(0);
			DrivingRouteOvelray overlay = new DrivingRouteOvelray(mBaidumap);
			mBaidumap.setOnMarkerClickListener(overlay);
			overlay.setData(result.getRouteLines().get(0));
			overlay.addToMap();
			overlay.zoomToSpan();

		}
	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult result) {
		if (d.isShowing())
			d.dismiss();

		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			showToast("抱歉，未找到结果", Toast.LENGTH_SHORT);
			return;
		}

		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			route = result.getRouteLines().get(0);
			// The transit overlay is drawn and zoomed the same way as the driving one, but it is
			// not set as the marker click listener.
			TransitRouteOverlay overlay = new TransitRouteOverlay(mBaidumap);
			overlay.setData(result.getRouteLines().get(0));
			overlay.addToMap();
			overlay.zoomToSpan();
		}
	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult result) {
		if (d.isShowing())
			d.dismiss();
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			showToast("抱歉，未找到结果", Toast.LENGTH_SHORT);
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			route = result.getRouteLines().get(0);
			WalkingRouteOverlay overlay = new WalkingRouteOverlay(mBaidumap);
			mBaidumap.setOnMarkerClickListener(overlay);
			overlay.setData(result.getRouteLines().get(0));
			overlay.addToMap();
			overlay.zoomToSpan();
		}
	}

	@Override
	protected void onPause() {
		// The map view gets its pause before the activity's, and its resume before the activity's
		// own resume.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {

		// Releases the search object before the map view is destroyed.
		mSearch.destroy();
		mMapView.onDestroy();
		super.onDestroy();
	}

	/**
	 * On each click the nodes are rebuilt from the same extras. btn1 runs a driving search, btn2 a
	 * transit search and btn3 a walking search. The transit option also takes antu.currentCity,
	 * passed with "市" still in it.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String start = extras.getString("start");
			String end = extras.getString("end");

			PlanNode stNode = PlanNode.withCityNameAndPlaceName(
					antu.currentCity.replace("市", ""), start);
			PlanNode enNode = PlanNode.withCityNameAndPlaceName(
					antu.currentCity.replace("市", ""), end);

			mBaidumap.clear();
			route = null;

			if (v.getId() == R.id.btn1) {
				mSearch.drivingSearch((new DrivingRoutePlanOption()).from(
						stNode).to(enNode));

			} else if (v.getId() == R.id.btn2) {
				mSearch.transitSearch((new TransitRoutePlanOption())
						.from(stNode).city(antu.currentCity).to(enNode));

			} else if (v.getId() == R.id.btn3) {
				mSearch.walkingSearch((new WalkingRoutePlanOption()).from(
						stNode).to(enNode));

			}

			d.show();
		}
	};
}
