/*
 * Shows a paged, pull-to-refresh list of names and phone numbers for the current city, and places
 * a call when an item's go view is tapped. onCreate builds the screen and calls doSth, which
 * starts the first load and then attaches the header and footer listeners. Each load appends
 * parsed rows to the shared data list, and addView inflates only the current page's rows. A header
 * pull clears everything and reloads page 1; a footer pull increments pageNum and appends, so
 * data, pageNum and state must stay in step.
 */
package com.dc.at.act;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dc.antu.R;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;
import com.dc.xandroid.util.Const;
import com.dc.xandroid.util.JSONUtil;
import com.dc.xandroid.util.SystemWidgetUtil;
import com.dc.xandroid.util.Util;
import com.miloisbadboy.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 监督电话
 * 
 *
 */
public class ActCallPhone extends TemplateModuleHeaderMainFooter {
	//列表容器layout
	private LinearLayout layout;
	//下拉刷新控件
	private PullToRefreshView ptrvGv;
	//当前页面
	private int pageNum = 1;
	//页面大小
	private int pageSize = 10;
	//填充的数据
	private List<Map<String, Object>> data;
	//刷新标志
	private int state;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		loadMainUI(R.layout.at_act_toll);
		aq.id(R.id.title_center).text("监督电话");
		doSth();
	
	}
	
	@Override
	public void doSth() {
		data = new ArrayList<Map<String, Object>>();
		layout = (LinearLayout) aq.id(R.id.contLl).getView();
		
		// The first load starts before ptrvGv is assigned in loadHeadFooterListener; state is
		// still 0, so its callback never touches ptrvGv.
		loadData();
		loadHeadFooterListener();
	}
	
	/**
	 * 添加视图
	 */
	private void addView(){
		// Starts past rows already drawn: with pageSize 10, after a footer pull pageNum is 2 and
		// the loop begins at index 10, inflating only the rows appended by that load.
		for (int i = (pageNum - 1) * pageSize; i < data.size(); i++) {
			View v = this.getLayoutInflater().inflate(R.layout.at_act_callphone_item, null);
			TextView tv = (TextView)v.findViewById(R.id.tv);
			TextView tv1 = (TextView)v.findViewById(R.id.tv1);
			String name = data.get(i).get("name").toString();
			String phone = data.get(i).get("phone").toString();
			tv.setText(name);
			tv1.setText(phone);
			View go = v.findViewById(R.id.go);
			// The listener keeps the absolute index into data, which stays valid until a header
			// refresh clears data and the views together.
			go.setOnClickListener(new ClickItemListener(i));
			layout.addView(v);
		}
	}
	
	/**
	 * 向网络请求data
	 */
	private void loadData(){
		Map<String, String> map = new HashMap<String, String>();
		String url = "http://203.0.113.10:1122"
				+ "/antu/p_watchphone/p_watchphone_readAntuwatchphoneByPage";
		map.put("pageNum", pageNum + "");
		map.put("pageSize", pageSize + "");
		// cityid from Const restricts the list to the current city.
		map.put("cond['cityid']", Const.cityid);
		aq.progress(Util.createLoadingDialog(this)).ajax(url, map, JSONArray.class,
				new AjaxCallback<JSONArray>() {
					public void callback(String url, JSONArray json,
							AjaxStatus status) {
						if (json != null) {
							// Rows are read from element 1 of the returned array; each record's
							// title is stored under "name" so addView and the click listener read
							// the same keys.
							JSONArray jArray = JSONUtil.getJAryFrom(json, 1);
							for (int i = 0; i < jArray.length(); i++) {
								JSONObject jObj = JSONUtil.getJObjFrom(jArray, i);

								String id = JSONUtil.getAttrFromJson(jObj, "id");
								String name = JSONUtil.getAttrFromJson(jObj, "title");
								String phone = JSONUtil.getAttrFromJson(jObj, "phone");
								
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("id", id);
								map.put("name", name);
								map.put("phone", phone);
								data.add(map);
							}
							addView();
							// state records which gesture started this load: 1 for a header pull
							// and 2 for a footer pull. On the initial load it is 0, so there is no
							// spinner to stop and no toast.
							if (state == 1) {
								ptrvGv.onHeaderRefreshComplete();
								showToast("刷新成功", Toast.LENGTH_SHORT);
							} else if (state == 2) {
								ptrvGv.onFooterRefreshComplete();
								showToast("加载成功", Toast.LENGTH_SHORT);
							}
							// Reset so the next callback is not mistaken for a pull.
							state = 0;
						} else {
							if (state == 1) {
								ptrvGv.onHeaderRefreshComplete();
							} else if (state == 2) {
								// A failed footer load undoes the increment, so the next pull asks
								// for the same page again.
								pageNum--;
								ptrvGv.onFooterRefreshComplete();
							}
							state = 0;
							showToast("未连接服务", Toast.LENGTH_SHORT);
						}
					}
				});
	}
	
	/**
	 * 加载header、footer监听
	 */
	public void loadHeadFooterListener() {
		ptrvGv = (PullToRefreshView) findViewById(R.id.ptrvGv);
		ptrvGv.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// A zero delay queues the reload on the UI thread after the pull callback returns.
				ptrvGv.postDelayed(new Runnable() {
					@Override
					public void run() {
						pageNum = 1;
						state = 1;
						// Clearing both data and views makes addView start at index 0 against an
						// empty layout.
						data.clear();
						layout.removeAllViews();
						loadData();
					}
				}, 0);
			}
		});
		ptrvGv.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				ptrvGv.postDelayed(new Runnable() {
					@Override
					public void run() {
						pageNum++;
						state = 2;
						loadData();
					}
				}, 0);
			}
		});
	}
	
	/**
	 * 单击每个视图监听器
	 * 
	 * 
	 */
	private class ClickItemListener implements View.OnClickListener{

		private int position;
		
		public ClickItemListener(int position) {
			super();
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// The number is read from data at click time, not copied when the row was built.
			SystemWidgetUtil.call(ActCallPhone.this, data.get(position).get("phone").toString());
		}
		
	}
	
}
