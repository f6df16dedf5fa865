/*
 * Shows a paged list of guide entries fetched as JSON from the server, one title row per entry,
 * and opens ActLawGuideInfo on tap. doSth loads page 1 and then registers pull-down (reload from
 * page 1) and pull-up (next page) listeners, both of which call loadData. Unlike a full rebuild,
 * addView appends only the rows from the newest page, so data and the layout's children stay in
 * the same order.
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
import com.dc.xandroid.util.JSONUtil;
import com.dc.xandroid.util.Util;
import com.miloisbadboy.view.PullToRefreshView;
import com.miloisbadboy.view.PullToRefreshView.OnFooterRefreshListener;
import com.miloisbadboy.view.PullToRefreshView.OnHeaderRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** 办事指南 */
public class ActLawGuide extends TemplateModuleHeaderMainFooter {

	private PullToRefreshView ptrvGv;

	/** 列表数据 */
	private List<Map<String, Object>> data;

	/**
	 * 0 when idle, 1 during a pull-down reload, 2 during a pull-up; the callback uses it to end
	 * the right indicator.
	 */
	private int state;
	private int pageNum = 1;
	private int pageSize = 15;

	private LinearLayout layout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadMainUI(R.layout.at_act_toll);
		aq.id(R.id.title_center).text("办事指南");
		doSth();
	}

	@Override
	public void doSth() {
		data = new ArrayList<Map<String, Object>>();
		layout = (LinearLayout) aq.id(R.id.contLl).getView();
		// This first request runs with state 0, so its callback never touches ptrvGv, which is
		// only assigned on the next line.
		loadData();
		loadHeadFooterListener();
	}

	private void addView() {
		// Starts at the first row of the current page, e.g. page 3 with 15 per page starts at
		// index 30; this assumes each earlier page added exactly pageSize rows.
		for (int i = (pageNum - 1) * pageSize; i < data.size(); i++) {

			View v = getLayoutInflater()
					.inflate(R.layout.at_act_guide_item, null);

			TextView tv = (TextView) v.findViewById(R.id.tv);
			// "name" holds the server's title field.
			String name = data.get(i).get("name").toString();
			tv.setText(name);

			View go = v.findViewById(R.id.go);
			go.setOnClickListener(new ClickItemListener(i));

			layout.addView(v);
		}
	}

	private void loadData() {
		Map<String, String> map = new HashMap<String, String>();
		String url = "http://203.0.113.10:1122/antu/p_guide/p_guide_readAntuguideByPage";
		map.put("pageNum", pageNum + "");
		map.put("pageSize", pageSize + "");

		aq.progress(Util.createLoadingDialog(this)).ajax(url, map,
				JSONArray.class, new AjaxCallback<JSONArray>() {

					@Override
					public void callback(String url, JSONArray json,
							AjaxStatus status) {
						if (json == null) {
							if (state == 1) {
								ptrvGv.onHeaderRefreshComplete();
							} else if (state == 2) {
								// Undoes the pull-up's increment so the same page is asked for
								// again next time.
								pageNum--;
								ptrvGv.onFooterRefreshComplete();
							}
							state = 0;
							showToast("未连接服务", Toast.LENGTH_SHORT);
						} else {
							// Rows come from element 1 of the response array.
							json = JSONUtil.getJAryFrom(json, 1);

							for (int i = 0; i < json.length(); i++) {
								JSONObject job = JSONUtil.getJObjFrom(json, i);
								String id = JSONUtil.getAttrFromJson(job, "id");
								String name = JSONUtil.getAttrFromJson(job,
										"title");
								String cont = JSONUtil.getAttrFromJson(job,
										"cont");
								String pubdate = JSONUtil.getAttrFromJson(job,
										"pubdate");

								Map<String, Object> map = new HashMap<String, Object>();
								map.put("id", id);
								map.put("name", name);
								map.put("cont", cont);
								map.put("pubdate", pubdate);
								data.add(map);
							}
							// The new rows are drawn before the refresh indicator is ended.
							addView();
							if (state == 1) {
								ptrvGv.onHeaderRefreshComplete();
								showToast("刷新成功", Toast.LENGTH_SHORT);
							} else if (state == 2) {
								ptrvGv.onFooterRefreshComplete();
								showToast("加载成功", Toast.LENGTH_SHORT);
							}
							// Reset so a later callback does not end an indicator that is not
							// running.
							state = 0;
						}
					}
				});
	}

	/** 刷新加载监听事件 */
	public void loadHeadFooterListener() {
		ptrvGv = (PullToRefreshView) findViewById(R.id.ptrvGv);
		// 设置下拉方法
		ptrvGv.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				ptrvGv.postDelayed(new Runnable() {
					@Override
					public void run() {
						pageNum = 1;
						state = 1;
						// Rows and views are dropped first so page 1 replaces them.
						data.clear();
						layout.removeAllViews();
						loadData();
					}
				}, 0);
			}
		});
		// 设置上拉方法
		ptrvGv.setOnFooterRefreshListener(new OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				ptrvGv.postDelayed(new Runnable() {
					@Override
					public void run() {
						// The next page's rows are appended after the ones already shown.
						pageNum++;
						state = 2;
						loadData();
					}
				}, 0);
			}
		});
	}

	private class ClickItemListener implements View.OnClickListener {
		private int position;

		public ClickItemListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			Bundle b = new Bundle();
			b.putString("name", data.get(position).get("name").toString());
			// The same text is passed under both "name" and "title".
			b.putString("title", data.get(position).get("name").toString());
			b.putString("cont", data.get(position).get("cont").toString());
			b.putString("pubdate", data.get(position).get("pubdate").toString());
			skipPage(ActLawGuideInfo.class, b);
		}
	}
}
