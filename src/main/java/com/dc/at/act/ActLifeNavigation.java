/*
 * Shows a map centred on the position stored in antu and lets the user search for points of
 * interest by keyword within the current city, drawing the hits as markers. onCreate sets up the
 * header with a right-hand text button and then calls doSth. doSth builds the MapView in code,
 * places it in the layout container and creates the PoiSearch whose listener redraws the map. A
 * search click calls searchInCity, and the result arrives later in onGetPoiSearchResultListener;
 * the header button opens ActLifeMap instead. onDestroy releases the search and the map, both
 * created in doSth, so doSth must have run first.
 */
package com.dc.at.act;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.PoiOverlay;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.dc.antu.R;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;

public class ActLifeNavigation extends TemplateModuleHeaderMainFooter implements View.OnClickListener {

	/**
	 * Built in doSth from options that carry the start centre and zoom, rather than inflated from
	 * the layout.
	 */
	private MapView mMapView;
	private LinearLayout layout;
	private BaiduMap mBaiduMap;
	private PoiSearch poiSearch = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadMainUI(R.layout.at_act_life_navigation);
		aq.id(R.id.title_center).text("线路导航");
		aq.id(R.id.rightLl).visible();
		aq.id(R.id.title_right_small_typeface).visible();
		aq.id(R.id.title_right_small_typeface).text("导航");
		aq.id(R.id.title_right_small_typeface).clicked(this);
		aq.id(R.id.title_right).gone();
		aq.id(R.id.title_right_icon).gone();
		doSth();
	}

	@Override
	public void doSth() {
		layout = (LinearLayout) aq.id(R.id.mapViewLayout).getView();
		// The map opens at zoom level 12, centred on the last stored position.
		MapStatus ms = new MapStatus.Builder().target(getPoint()).zoom(12).build();  
	    BaiduMapOptions bd = new BaiduMapOptions().mapStatus(ms);  
	    mMapView = new MapView(this, bd);  
	    // Emptying the container first means a repeated doSth replaces the map instead of stacking
	    // a second one.
	    layout.removeAllViews();
	    layout.addView(mMapView);
	    mBaiduMap = mMapView.getMap();
	    mBaiduMap.clear();
	    poiSearch = PoiSearch.newInstance();  
	    poiSearch.setOnGetPoiSearchResultListener(onGetPoiSearchResultListener);  
	    // The keyword box is prefilled with the current address, so pressing search straight away
	    // looks that address up.
	    aq.id(R.id.keyWord).text(antu.currentAddres);
	    aq.id(R.id.search).clicked(this);
	}
	
	/**
	 * The antu fields are read at call time, so the centre is whatever position was stored before
	 * doSth runs.
	 */
	private LatLng getPoint(){
		return new LatLng(antu.currentLatitude, antu.currentLontitude);
	}
	
	private OnGetPoiSearchResultListener onGetPoiSearchResultListener = new OnGetPoiSearchResultListener() {  
        public void onGetPoiResult(PoiResult result) {  
            // A null result and RESULT_NOT_FOUND give the same toast; any other error code reaches
            // the inner else and gives it too.
            if (result != null  && result.error != SearchResult.ERRORNO.RESULT_NOT_FOUND) {// 获取POI检索结果  
                if (result.error == SearchResult.ERRORNO.NO_ERROR) {// 检索成功  
                    // Clearing first removes the markers of an earlier search before the new
                    // overlay is drawn.
                    mBaiduMap.clear(); //清楚已有的覆盖物  
  
                    PoiOverlay overlay = new MyPoiOverlay(mBaiduMap);//创建自定义的PoiOverlay  
                    mBaiduMap.setOnMarkerClickListener(overlay);//设置PoiOverlay在Marker上的点击事件监听  
                    overlay.setData(result);//设置PoiOverlay的数据  
                    overlay.addToMap();//添加到百度地图上  
                    // Called after addToMap, so the camera is fitted around every hit marker.
                    overlay.zoomToSpan();  
                } else {  
                    showToast("没有检索到数据", Toast.LENGTH_SHORT);
                }  
            } else {  
                showToast("没有检索到数据", Toast.LENGTH_SHORT);
            }  
        }  
  
        public void onGetPoiDetailResult(PoiDetailResult result) {  
  
        }  
    };
    
	/**
	 * Overlay that handles no marker tap itself, since onPoiClick returns false for every index.
	 */
	private class MyPoiOverlay extends PoiOverlay{  
	     public MyPoiOverlay(BaiduMap baiduMap) {  
            super(baiduMap);  
        }  

        public boolean onPoiClick(int index) {  
            return false;  
        }  
	}

	@Override
	public void onClick(View v) {
		// Every other view wired to this listener, here only the search button, takes the search
		// path.
		if (v.getId() == R.id.title_right_small_typeface) {// 跳转到导航
			skipPage(ActLifeMap.class);
		}else{// 搜索
			String keyWord = aq.id(R.id.keyWord).getText().toString();
			if("".equals(keyWord)){
				showToast("请输入地点", Toast.LENGTH_SHORT);
			}else{
				// The search runs in antu.currentCity, and the hits come back asynchronously
				// through the listener.
				poiSearch.searchInCity(new PoiCitySearchOption().city(antu.currentCity).keyword(keyWord));  
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The search and the map view are released before the base class tears the activity down.
		poiSearch.destroy();
		mMapView.onDestroy();
		super.onDestroy();
	}
	
}
