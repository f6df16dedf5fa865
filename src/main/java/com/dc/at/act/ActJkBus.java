/*
 * Lists service points for the current city and for the type passed in the "types" intent extra,
 * which also becomes the title. Pages are fetched as JSON and appended to data: pull-down reloads
 * from page one, pull-up requests the next page, and the state field tells the shared callback
 * which gesture to complete. addView redraws every row with name, address and phone, and tapping a
 * row opens ActJkBusMap with that point's name and location.
 */
package com.dc.at.act;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dc.antu.R;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;
import com.dc.xandroid.util.Const;
import com.dc.xandroid.util.Util;
import com.miloisbadboy.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名称： ActJkBus --服务网点列表
 */
public class ActJkBus extends TemplateModuleHeaderMainFooter {
	
	/**
	 * pageNum begins at 1. state is 0 for the first load, 1 for a pull-down and 2 for a pull-up,
	 * and returns to 0 only when a response is null.
	 */
	private int pageNum = 1, pageSize = 15,// 当前页,每页显示记录数
			state = 0;// 刷新加载状态 0=初始 1=刷新 2=加载
	
	private PullToRefreshView ptrvGv;
	private LinearLayout layout;
	// 声明一个数据
	private List<Map<String, Object>> data;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadMainUI(R.layout.at_act_jk_bus);
		String types = getIntent().getStringExtra("types");
		aq.id(R.id.title_center).text(types);

		doSth();
	}

	@Override
	public void doSth() {
		layout = (LinearLayout) aq.id(R.id.contLl).getView();
		// data is created before the listeners and the first load, because both write into it.
		data = new ArrayList<Map<String, Object>>();
		loadHeadFooterListener();
		loadData();

	}
	private void loadData() {

		String url = "http://203.0.113.10:1122/antu/p_servpot/p_servpot_readAntuservpotByPage";

		Map<String, Object> params = new HashMap<String, Object>();

		params.put("pageNum", pageNum + "");
		params.put("pageSize", pageSize + "");
		// Both filters are read again on every call, so every page uses the same city and type. A
		// missing intent extra gives null for the type.
		params.put("cond['cityid']", Const.cityid);
		String types = getIntent().getStringExtra("types");
		params.put("cond['types']", types);

		aq.progress(Util.createLoadingDialog(this)).ajax(url, params,
				JSONArray.class, new AjaxCallback<JSONArray>() {
					@Override
					public void callback(String url, JSONArray object,
							AjaxStatus status) {
						// When no array is returned, a failed pull-up steps pageNum back. Failing
						// on page 3 leaves it at 2, so the next pull-up retries page 3.
						if (object == null) {
							if (state == 1) {
								ptrvGv.onHeaderRefreshComplete();
							} else if (state == 2) {
								pageNum--;
								ptrvGv.onFooterRefreshComplete();
							}
							state = 0;
							showToast("未连接服务", Toast.LENGTH_SHORT);
							return;
						}
						try {
							// Records sit at index 1 of the response. An absent index or key
							// throws JSONException, which ends parsing, and the list is not
							// redrawn.
							JSONArray jsonArray = object.getJSONArray(1);

							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = jsonArray
										.getJSONObject(i);
								String id = jsonObject.getString("id");
								String types = jsonObject.getString("types");
								String name = jsonObject.getString("name");
								String location = jsonObject.getString("location");
								String phone = jsonObject.getString("phone");
								String addr = jsonObject.getString("addr");

								Map<String, Object> map = new HashMap<String, Object>();
								map.put("id", id);
								map.put("name", name);
								map.put("types", types);
								map.put("location", location);
								map.put("phone", phone);
								map.put("addr", addr);

								data.add(map);
							}
							if (state == 1) {
								ptrvGv.onHeaderRefreshComplete();
								// 完成刷新
								showToast("已刷新", Toast.LENGTH_SHORT);
							} else if (state == 2) {
								ptrvGv.onFooterRefreshComplete();
								showToast("已加载", Toast.LENGTH_SHORT);
							}
							addView();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	// 加载下拉刷新 上拉加载
	public void loadHeadFooterListener() {
		ptrvGv = (PullToRefreshView) findViewById(R.id.ptrvGv);
		// 设置下拉刷新监听器
		ptrvGv.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				ptrvGv.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Resets to the first page and clears rows and views before loading, so
						// the new page replaces the old list.
						pageNum = 1;
						state = 1;
						data.clear();
						layout.removeAllViews();
						// 加载数据
						loadData();
					}
				}, 10);
			}
		});
		ptrvGv.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				ptrvGv.postDelayed(new Runnable() {
					@Override
					public void run() {
						// The page is advanced before the request, and the callback rolls it back
						// on failure.
						pageNum++;
						state = 2;
						loadData();
					}
				}, 10);
			}
		});
	}
	private void addView() {
		// Clears and rebuilds all rows from data, so after two pages of 15 it inflates up to 30
		// views.
		layout.removeAllViews();
		for (int i = 0; i < data.size(); i++) {
			View view = getLayoutInflater().inflate(R.layout.at_act_jk_bus_item, null);
			AQuery maq=new AQuery(view);
			String name = data.get(i).get("name").toString();
			String addr = data.get(i).get("addr").toString();
			String phone = data.get(i).get("phone").toString();
			maq.id(R.id.title).text(name);
			maq.id(R.id.adress).text(addr);
			maq.id(R.id.phone).text(phone);

			// The listener holds the row's index into data. The index stays valid because data and
			// the views are always cleared together.
			maq.id(R.id.item).clicked(new ItemClickListener(i));
			layout.addView(view);
		}
	}
	private class ItemClickListener implements View.OnClickListener {
		private int pisition;

		public ItemClickListener(int pisition) {
			this.pisition = pisition;
		}

		@Override
		public void onClick(View v) {
			String location = data.get(pisition).get("location").toString();
			String name = data.get(pisition).get("name").toString();
			// Keys and values are matched by position, so "name" carries the name and "location"
			// the location.
			skipPage(ActJkBusMap.class, new String[] { "name", "location" },
					new String[] { name, location });
		}
	}
}
