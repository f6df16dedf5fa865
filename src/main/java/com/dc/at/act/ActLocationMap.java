/*
 * Shows one place on a Baidu map. It reads a JSON coordinate array and a name from the launching
 * Intent, then builds a MapView centred on that point at zoom 14. It adds the view to the layout's
 * mapLl container and overlays a marker icon plus a red text label with the name. The MapView is
 * created in code rather than in the layout, so onDestroy must release it explicitly.
 */
package com.dc.at.act;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.dc.antu.R;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;
import com.dc.xandroid.util.Util;

import org.json.JSONArray;
import org.json.JSONException;

public class ActLocationMap extends TemplateModuleHeaderMainFooter {

	private MapView mMapView = null;
	private BaiduMap mBaiduMap = null;
	private RoutePlanSearch mSearch = null; // 搜索模块
	private RouteLine route = null;
	private Dialog loadingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadMainUI(R.layout.at_act_location_map);
		doSth();
	}
	
	
	@Override
	public void doSth() {
		loadingDialog = Util.createLoadingDialog(this);
		// 获取地址信息
		String locationStr = getIntent().getStringExtra("location").trim();
		// Both values default to 0. A missing or malformed array, or one with fewer than two
		// entries, therefore centres the map at 0,0.
		double latitude = 0;
		double lontitude = 0;
		try {
			JSONArray jsonArray = new JSONArray(locationStr);
			// The array holds longitude first and latitude second. For example, [116.4, 39.9]
			// gives latitude 39.9 and longitude 116.4.
			if (jsonArray.length() > 1) {
				latitude = jsonArray.getDouble(1);
				lontitude = jsonArray.getDouble(0);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i("tah", latitude + "  " + lontitude);

		// 获取百度地图坐标
		LatLng point = new LatLng(latitude, lontitude);

		// 定义地图状态
		MapStatus mMapStatus = new MapStatus.Builder().target(point).zoom(14)
				.build();

		// The initial status is passed in the options so the map opens already centred on the
		// point.
		BaiduMapOptions mBaiduMapOptions = new BaiduMapOptions();
		mBaiduMapOptions.mapStatus(mMapStatus);

		mMapView = new MapView(this, mBaiduMapOptions);
		LinearLayout mapLl = (LinearLayout) aq.id(R.id.mapLl).getView();
		mapLl.addView(mMapView);

		mBaiduMap = mMapView.getMap();

		/* 定义地址文本 */
		OverlayOptions textoption = new TextOptions().bgColor(0xFFFF0000)
				.fontSize(30).fontColor(0xFFFFFFFF)
				.text(getIntent().getStringExtra("name")).position(point);
		/* 定义地图标志 */
		BitmapDescriptor bd = BitmapDescriptorFactory
				.fromResource(R.drawable.map_location);
		OverlayOptions option = new MarkerOptions().position(point).icon(bd);

		mBaiduMap.addOverlay(option);
		mBaiduMap.addOverlay(textoption);

	}

	@Override
	protected void onDestroy() {
		// The MapView has to release its resources before the activity goes. mMapView is always
		// set here, because onCreate always calls doSth.
		mMapView.onDestroy();
		super.onDestroy();
	}

}
