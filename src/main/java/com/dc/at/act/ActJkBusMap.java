/*
 * Shows on a Baidu map a route from the device's current coordinates, read from antu, to a
 * destination parsed from the "location" extra. Opening the screen starts a driving search, and
 * three buttons restart it as a driving, transit or walking search. Each search runs
 * asynchronously and reports back through one of the three route callbacks. Each callback closes
 * the loading dialog and, on success, draws the first returned route line as an overlay and zooms
 * the map to it. Before every search the map is cleared and route reset, so only the latest route
 * stays on screen.
 */
package com.dc.at.act;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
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

/**
 * 功能：显示从当前位置到目标位置的驾车、公交、步行路线
 */
public class ActJkBusMap extends TemplateModuleHeaderMainFooter implements OnGetRoutePlanResultListener {

    private MapView mMapView = null;
    private BaiduMap mBaidumap = null;
    private RoutePlanSearch mSearch = null;
    /**
     * Holds the first route line of the latest successful search; it is reset to null whenever a
     * new search starts.
     */
    private RouteLine route = null;
    private Bundle bundle;
    /**
     * Destination coordinates; they stay 0 when the "location" extra is empty, so the search then
     * targets (0, 0).
     */
    private double latitude = 0;
    private double lontitude = 0;
    /**
     * Loading dialog shown once a search is dispatched and dismissed by whichever result callback
     * arrives.
     */
    private Dialog d;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadMainUI(R.layout.at_act_life_map_dedails);

        doSth();
    }

    @Override
    public void doSth() {
        d = Util.createLoadingDialog(this);
        bundle = getIntent().getExtras();
        mMapView = (MapView) aq.id(R.id.map).getView();
        mBaidumap = mMapView.getMap();

        aq.id(R.id.btn1).clicked(listener);
        aq.id(R.id.btn2).clicked(listener);
        aq.id(R.id.btn3).clicked(listener);

        // 初始化搜索模块，注册事件监听
        mSearch = RoutePlanSearch.newInstance();
        // The activity itself receives all three result types, so this registration must happen
        // before any search is issued.
        mSearch.setOnGetRoutePlanResultListener(this);

        title(getIntent().getStringExtra("name"));
        // The extra is "longitude,latitude": for "116.40,39.91", temp[0] gives lontitude 116.40
        // and temp[1] gives latitude 39.91.
        String location = getIntent().getStringExtra("location").trim();
        if (!"".equals(location)) {
            String[] temp = location.split(",");
            if (temp.length < 2) {
                // With fewer than two parts no search is started and the dialog is never shown, so
                // the map stays empty.
                showToast("后台未上传有经纬度,无法正确显示位置");
                return;
            }
            latitude = Double.parseDouble(temp[1]);
            lontitude = Double.parseDouble(temp[0]);
        }

        LatLng st = new LatLng(antu.currentLatitude, antu.currentLontitude);
        LatLng en = new LatLng(latitude, lontitude);
        PlanNode stNode = PlanNode.withLocation(st);
        PlanNode enNode = PlanNode.withLocation(en);
        // Removes any previous overlay before the first driving search, matching what each button
        // click does.
        mBaidumap.clear();
        route = null;
        mSearch.drivingSearch(new DrivingRoutePlanOption().from(stNode).to(enNode));
        d.show();
    }

    /**
     * 按所点按钮发起驾车、公交或步行路线规划搜索
     */
    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Both ends are rebuilt on every click, so a start position that has changed since the
            // screen opened is used.
            LatLng st = new LatLng(antu.currentLatitude, antu.currentLontitude);
            LatLng en = new LatLng(latitude, lontitude);
            PlanNode stNode = PlanNode.withLocation(st);
            PlanNode enNode = PlanNode.withLocation(en);
            mBaidumap.clear();
            route = null;
            if (v.getId() == R.id.btn1) {
                mSearch.drivingSearch(new DrivingRoutePlanOption().from(stNode).to(enNode));
            } else if (v.getId() == R.id.btn2) {
                // Only transit planning is given a city, taken from antu.currentCity.
                mSearch.transitSearch(new TransitRoutePlanOption().from(stNode).city(antu.currentCity).to(enNode));
            } else if (v.getId() == R.id.btn3) {
                mSearch.walkingSearch(new WalkingRoutePlanOption().from(stNode).to(enNode));
            }

            d.show();
        }
    };

    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult result) {

        if (d.isShowing())
            d.dismiss();

        // A null result and every error code, including an ambiguous address, end here with a
        // toast and leave the map cleared.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            showToast("抱歉，未找到结果", Toast.LENGTH_SHORT);
            return;
        }
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            // 起终点或途经点地址有岐义
            return;
        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            // Only the first of the returned route lines is kept and drawn.
            route = result.getRouteLines().get(0);
            DrivingRouteOvelray overlay = new DrivingRouteOvelray(mBaidumap);
            // Sends marker taps on the map to the overlay so it can react to taps on its route
            // nodes.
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
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            // 起终点或途经点地址有岐义
            return;
        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            route = result.getRouteLines().get(0);
            // Unlike the driving and walking handlers, this one sets no marker click listener on
            // the map.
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
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            // 起终点或途经点地址有岐义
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
        // The MapView has to be paused and resumed together with the activity, so both lifecycle
        // calls are forwarded.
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
        // Releases the route search before the map view is destroyed, so no callback is left
        // pending.
        mSearch.destroy();
        mMapView.onDestroy();
        super.onDestroy();
    }

}
