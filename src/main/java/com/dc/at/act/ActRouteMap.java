/*
 * Draws a route from the user's current position, read from antu's fields, to a destination passed
 * in the intent, using the Baidu route search. doSth reads the "location" extra as a JSON array,
 * picks driving, transit or walking from "types", starts one search and shows a loading dialog.
 * Exactly one of the three result callbacks then runs. It hides the dialog, draws the first route
 * line with the matching overlay and zooms the map to it. The map view's lifecycle is passed on in
 * onPause, onResume and onDestroy, and the search object is released in onDestroy.
 */
package com.dc.at.act;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOvelray;
import com.baidu.mapapi.overlayutil.TransitRouteOverlay;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.dc.antu.R;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;
import com.dc.xandroid.util.Util;

import org.json.JSONArray;
import org.json.JSONException;

//地图路线
public class ActRouteMap extends TemplateModuleHeaderMainFooter implements OnGetRoutePlanResultListener{

	private MapView mMapView = null; // 地图View
	private BaiduMap mBaidumap = null;
	/**
	 * Created in doSth and shown after the search starts. Whichever result callback arrives
	 * dismisses it.
	 */
	private Dialog loadingDialog;
	
	// 浏览路线节点相关
	private RouteLine route = null;
	/**
	 * Created in doSth with this activity as its listener. It must be destroyed in onDestroy.
	 */
	private RoutePlanSearch mSearch = null; // 搜索模块
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadMainUI(R.layout.at_act_route_map);
        doSth();
	}	
	
	@Override
	public void doSth() {
		// The screen title comes from the "name" extra.
		title(getIntent().getStringExtra("name"));
		loadingDialog = Util.createLoadingDialog(this);
		mMapView = (MapView) aq.id(R.id.map).getView();
		mBaidumap = mMapView.getMap();
		
		mSearch = RoutePlanSearch.newInstance();
        mSearch.setOnGetRoutePlanResultListener(this);
		
		// The "location" extra must be present, because trim is called on it directly.
		String loc = getIntent().getStringExtra("location").trim();
		double latitude = 0.0;
		double lontitude = 0.0;
		try {
			// Element 0 is longitude and element 1 is latitude: "[116.40,39.91]" gives latitude
			// 39.91 and longitude 116.40. With fewer than two elements, or text that is not valid
			// JSON, both stay 0.0 and the search still goes to that point.
			JSONArray jsonArray = new JSONArray(loc);
			if(jsonArray.length() > 1){
				latitude = jsonArray.getDouble(1);
				lontitude = jsonArray.getDouble(0);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String types = getIntent().getStringExtra("types");
        // 起点、终点
        LatLng mStartLl = new LatLng(antu.currentLatitude, antu.currentLontitude);
        LatLng mEndLl = new LatLng(latitude, lontitude);
        // Clears overlays from any earlier search before the new route is drawn.
        mBaidumap.clear();
        route = null;
        
        Log.i("tag", latitude+" : "+lontitude);
        Log.i("tag", antu.currentLatitude+" : "+antu.currentLontitude);
        // 发起路线规划搜索 
        if ("0".equals(types)) {
            // "0" selects driving and "1" selects transit. Any other value, including a missing
            // extra, falls through to walking.
            mSearch.drivingSearch((new DrivingRoutePlanOption()).from(PlanNode.withLocation(mStartLl)).to(PlanNode.withLocation(mEndLl)));
        } else if ("1".equals(types)){
            // Transit search also needs a city, taken from antu.currentCity.
            mSearch.transitSearch((new TransitRoutePlanOption()).from(PlanNode.withLocation(mStartLl)).city(antu.currentCity).to(PlanNode.withLocation(mEndLl)));
        }else{
        	mSearch.walkingSearch((new WalkingRoutePlanOption()).from(PlanNode.withLocation(mStartLl)).to(PlanNode.withLocation(mEndLl)));
        }
        // The dialog is shown after the search is issued. Each result callback checks isShowing
        // before dismissing it.
        loadingDialog.show();
	}
	//搜索时的监听器
	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		if(loadingDialog.isShowing()){
			loadingDialog.dismiss();
		}
		// Any error, or a null result, shows the toast. Null and ambiguous addresses then return.
		// Other error codes fall through, but only NO_ERROR draws anything.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            showToast("抱歉，未找到结果",Toast.LENGTH_SHORT);
        }
        if (result == null || result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR){
            //起终点或途经点地址有岐义
            return;
        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            // Only the first route line is kept and drawn, even when the search returns several.
            route = result.getRouteLines().get(0);
            DrivingRouteOvelray overlay = new DrivingRouteOvelray(mBaidumap);
            // The overlay becomes the map's marker click listener, so taps on its markers go to
            // it.
            mBaidumap.setOnMarkerClickListener(overlay);
            overlay.setData(result.getRouteLines().get(0));
            overlay.addToMap();
            overlay.zoomToSpan();
            
            LatLng mStartLl = new LatLng(antu.currentLatitude, antu.currentLontitude);
            
            // Only driving routes get this extra text label, rotated -30 degrees and placed at the
            // start position.
            OverlayOptions textOption = new TextOptions()
	        .bgColor(0xAAFFFF00)
	        .fontSize(24)
	        .fontColor(0xFFFF00FF)
	        .text("百度地图SDK")
	        .rotate(-30)
	        .position(mStartLl);
	        mBaidumap.addOverlay(textOption);
            
        }
	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult result) {
		if(loadingDialog.isShowing()){
			loadingDialog.dismiss();
		}
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            showToast("抱歉，未找到结果",Toast.LENGTH_SHORT);
        }
        if (result == null || result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR){
            //起终点或途经点地址有岐义
            return;
        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            route = result.getRouteLines().get(0);
            // Unlike the driving and walking overlays, this one is not registered as the marker
            // click listener.
            TransitRouteOverlay overlay = new TransitRouteOverlay(mBaidumap);
            overlay.setData(result.getRouteLines().get(0));
            overlay.addToMap();
            overlay.zoomToSpan();
        }
	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult result) {
		if(loadingDialog.isShowing()){
			loadingDialog.dismiss();
		}
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            showToast("抱歉，未找到结果",Toast.LENGTH_SHORT);
        }
        if (result == null || result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR){
            //起终点或途经点地址有岐义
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
	    // MapView needs these lifecycle calls forwarded to it. Here each one runs before the
	    // superclass call.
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
        // Releases the search object before the map view is torn down.
        mSearch.destroy();
        mMapView.onDestroy();
        super.onDestroy();
    }
}
