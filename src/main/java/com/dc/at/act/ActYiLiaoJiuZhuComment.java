/*
 * Shows the full, paged list of comments for one entry whose id arrives in the launching intent
 * under "id". doSth finds the views, starts the page 1 request and wires the pull listeners. A
 * header pull goes back to page 1 and clears the list, and a footer pull moves to the next page
 * and appends to it. Each response adds rows to the shared data list, and addView then rebuilds
 * every row view from that list. The state field records which pull started a request, so the
 * callback can end the matching refresh animation.
 */
package com.dc.at.act;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dc.antu.R;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;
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
 * 
 * Class Name: ActYiLiaoJiuZhuComment.java<br>
 * Function:医疗救助 ---> 点评 ---> 列表
 * 
 */
public class ActYiLiaoJiuZhuComment extends TemplateModuleHeaderMainFooter {

	private LinearLayout contLayout;
	private PullToRefreshView ptrvGv;
	// 数据层
	private int pageNum = 1; // 当前页
	private int pageSize = 15; // 行
	/**
	 * 0 means no pull is running, 1 a header refresh and 2 a footer next-page load; the callback
	 * reads it to choose which refresh indicator to finish.
	 */
	private int state = 0;

	/**
	 * Collects rows across pages; each map holds id, uid, ownto, uname, notes and the two integer
	 * scores.
	 */
	private List<Map<String, Object>> data;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		loadMainUI(R.layout.at_act_life_comment);
		aq.id(R.id.title_center).text("点评");
		doSth();
	}

	/** 定义组件、设置组件、加载数据 */
	@Override
	public void doSth() {
		// 实例化组件
		contLayout = (LinearLayout) aq.id(R.id.contLl).getView();
		ptrvGv = (PullToRefreshView) findViewById(R.id.ptrvGv);
		data = new ArrayList<Map<String, Object>>();

		// 加载数据、监听
		loadData();
		loadHeadFooterListener();
	}

	private void loadData() {
		String URL = "http://203.0.113.10:1122/antu/p_hospitalcomment/p_hospitalcomment_readAntuhospitalcommentByPage";

		Map<String, String> params = new HashMap<String, String>();
		params.put("pageNum", pageNum + "");// 当前页
		params.put("pageSize", "5");// 行
		// Limits the comments to the entry whose id was passed in the intent extra "id".
		params.put("cond['ownto']", getIntent().getStringExtra("id"));

		// The response must be a two-element array: index 0 holds the total count and index 1
		// holds the rows. A null result leaves the list unchanged and only ends the pull.
		aq.progress(Util.createLoadingDialog(this)).ajax(URL, params, JSONArray.class, new AjaxCallback<JSONArray>() {
			@Override
			public void callback(String url, JSONArray object, AjaxStatus status) {
				if (object != null) {
					try {
						JSONArray json = object.getJSONArray(1);

						// count
						int count = object.getInt(0);
						// The count is the server total, not the number of rows loaded, so the
						// heading stays the same while more pages are appended.
						aq.id(R.id.comment).text("点评（共" + count + "条）");

						for (int i = 0; i < json.length(); i++) {
							JSONObject result = json.getJSONObject(i);

							String id = result.getString("id");
							String uid = result.getString("uid");
							String ownto = result.getString("ownto");
							String uname = result.getString("uname");
							String notes = result.getString("notes");
							int scoreenv = result.getInt("scoreenv");
							int scoreserv = result.getInt("scoreserv");

							Map<String, Object> map = new HashMap<String, Object>();
							map.put("id", id);
							map.put("uid", uid);
							map.put("ownto", ownto);
							map.put("uname", uname);
							map.put("notes", notes);
							map.put("scoreenv", scoreenv);
							map.put("scoreserv", scoreserv);

							// Rows are appended, not replaced; only a header refresh clears the
							// list first, so two pages of five leave 10 rows.
							data.add(map);
						}

						if (state == 1) {
							ptrvGv.onHeaderRefreshComplete();
						} else if (state == 2) {
							ptrvGv.onFooterRefreshComplete();
						}
						addView();

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					if (state == 1) {
						ptrvGv.onHeaderRefreshComplete();
					} else if (state == 2) {
						// A failed footer load steps the page back, so the next footer pull asks
						// for the same page again instead of skipping it.
						pageNum--;
						ptrvGv.onFooterRefreshComplete();
					}
					state = 0;
				}
			}
		});
	}

	private void addView() {
		// Every row is inflated again from data, so the views always match the list in order, even
		// after a header refresh has shrunk it.
		contLayout.removeAllViews();
		for (int i = 0; i < data.size(); i++) {
			View view = getLayoutInflater().inflate(R.layout.at_act_comment_item, null);
			AQuery maq = new AQuery(view);

			String uname = data.get(i).get("uname").toString();
			String notes = data.get(i).get("notes").toString();
			int scoreenv = Integer.parseInt(data.get(i).get("scoreenv").toString());
			int scoreserv = Integer.parseInt(data.get(i).get("scoreserv").toString());

			// The stars show the mean of the two scores, so environment 4 and service 3 give 3.5.
			float avg = (scoreenv + scoreserv) / 2.0F;

			maq.id(R.id.rating).getRatingBar().setRating(avg);
			maq.id(R.id.title).text(uname);
			// The shared item layout has a phone field that comment rows do not use.
			maq.id(R.id.phone).gone();
			maq.id(R.id.adress).text(notes);

			maq.id(R.id.go).clicked(new ItemClickListener(i));
			contLayout.addView(view);
		}
	}

	private class ItemClickListener implements View.OnClickListener {

		private int position;

		public ItemClickListener(int position) {
			super();
			this.position = position;
		}

		@Override
		public void onClick(View v) {

		}

	}

	public void loadHeadFooterListener() {

		ptrvGv.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// The reload is posted to the UI thread 10 ms later. pageNum and the list are
				// reset before the request, so the callback starts from an empty list.
				ptrvGv.postDelayed(new Runnable() {
					@Override
					public void run() {
						pageNum = 1;
						state = 1;
						data.clear();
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
						// The page is incremented before the request, and the callback undoes this
						// if the response is null.
						pageNum++;
						state = 2;
						loadData();
					}
				}, 10);
			}
		});
	}

}
