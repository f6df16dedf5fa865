/*
 * Lets the user search points of interest by city and keyword on a Baidu map and returns the
 * tapped point's coordinates and address to the caller. doSth fills both fields from antu's
 * current city and address and builds the map around antu's current coordinates. onClick checks
 * the fields and starts a city search, and the result listener draws a clickable overlay.
 * MyPoiOverlay finishes the activity with result code 100 when a marker is tapped. The map view is
 * forwarded the activity's pause, resume and destroy calls.
 */
package com.dc.at.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.PoiOverlay;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.dc.antu.R;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;

/**
 * 地图检索
 */
public class ActChoiseLatLng extends TemplateModuleHeaderMainFooter implements OnClickListener  {

	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private LinearLayout layout;
	private PoiSearch poiSearch = null;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.at_act_choise_latlng);
		doSth();
	}

	@Override
	public void doSth() {
		layout = (LinearLayout) aq.id(R.id.mapViewLayout).getView();

		aq.id(R.id.search_tv).clicked(this);

		aq.id(R.id.city).text(antu.currentCity);
		aq.id(R.id.keyWord).text(antu.currentAddres);

		initMap(getPoint());
	}

	/**
	 * 初始化地图
	 */
	private void initMap(LatLng point) {
		// The map opens at zoom 14 on getPoint(). It is built in code and replaces whatever
		// mapViewLayout held.
		MapStatus mapStatus = new MapStatus.Builder().target(getPoint()).zoom(14f).build();
		BaiduMapOptions options = new BaiduMapOptions();
		options.mapStatus(mapStatus);

		mMapView = new MapView(this, options);

		layout.removeAllViews();
		layout.addView(mMapView);

		mBaiduMap = mMapView.getMap();
		// The search instance is kept for onClick and released in onDestroy, and its results
		// arrive through onGetPoiSearchResultListener.
		poiSearch = PoiSearch.newInstance();
		poiSearch.setOnGetPoiSearchResultListener(onGetPoiSearchResultListener);
	}

	/**
	 * 获取点
	 */
	private LatLng getPoint() {
		return new LatLng(antu.currentLatitude, antu.currentLontitude);
	}
	private LatLng getPoint(double x, double y) {
		return new LatLng(x, y);
	}
	@Override
	public void onClick(View v) {

		// 判断城市
		if("".equals(aq.id(R.id.city).getText().toString().trim())){
			showToast("请输入城市名称", Toast.LENGTH_SHORT);

			// 判断关键字
		}else if("".equals(aq.id(R.id.keyWord).getText().toString().trim())){
			showToast("请输入关键字", Toast.LENGTH_SHORT);

		}else{
			// The checks above trim the fields, but the search sends the untrimmed text.
			poiSearch.searchInCity((new PoiCitySearchOption()).city(aq.id(R.id.city).getText().toString())
					.keyword(aq.id(R.id.keyWord).getText().toString()));
		}
	}

	/**************************************************************************************
	 * Map
	 **************************************************************************************/

	private class MyPoiOverlay extends PoiOverlay{

		public MyPoiOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public boolean onPoiClick(int index) {

			// index refers to the POI list of the result that onGetPoiResult set on this overlay.
			PoiInfo poiInfo = getPoiResult().getAllPoi().get(index);
			Intent it = new Intent(getAct(), ActLKShoot.class);
			// lat and lng are sent as doubles, and name carries the POI address rather than its
			// name; callers must check result code 100.
			it.putExtra("lat", poiInfo.location.latitude);
			it.putExtra("lng", poiInfo.location.longitude);
			it.putExtra("name", poiInfo.address);
			setResult(100, it);
			finish();

			return true;
		}
	}

	private OnGetPoiSearchResultListener onGetPoiSearchResultListener = new OnGetPoiSearchResultListener( ) {

		@Override
		public void onGetPoiResult(PoiResult result) {

			// A null result and RESULT_NOT_FOUND show the same toast as any other error in the
			// else branch below.
			if (result == null || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
				showToast("没有检索到数据", Toast.LENGTH_SHORT);
				return;
			}

			if (result .error == SearchResult.ERRORNO.NO_ERROR) {
				// Earlier markers are cleared, and the overlay is registered for marker clicks so
				// that onPoiClick receives them. zoomToSpan then fits the view to all results.
				mBaiduMap.clear();
				PoiOverlay overlay = new MyPoiOverlay(mBaiduMap);
				mBaiduMap.setOnMarkerClickListener(overlay);
				overlay.setData(result);
				overlay.addToMap();
				overlay.zoomToSpan();
			}else{
				showToast("没有检索到数据", Toast.LENGTH_SHORT);
			}
		}

		@Override
		public void onGetPoiDetailResult(PoiDetailResult result) {
		}
	};

	/**
	 * 相应生命周期
	 */
	@Override
	protected void onPause() {
		// MapView must receive the activity's pause, resume, and destroy calls. The PoiSearch
		// created in initMap is released in onDestroy.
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
		mMapView.onDestroy();
		poiSearch.destroy();
		super.onDestroy();
	}
}
