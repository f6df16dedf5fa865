/*
 * Shows the comments that belong to one item, whose id arrives as the intent extra "id" and is
 * sent as the "cond['ownto']" condition. Each reply is an array whose index 0 is the total comment
 * count and whose index 1 holds the rows for the requested page. Rows are appended to data, and
 * addView then redraws every comment from data, setting a rating bar to the mean of the three
 * scores. Header pulls reload from page 1 and footer pulls fetch the next page, sharing pageNum,
 * state and data with the callback.
 */
package com.dc.at.act;

import android.os.Bundle;
import android.util.Log;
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
 * @description:点评列表
 */
public class ActBaoXianXiangGuanComment extends TemplateModuleHeaderMainFooter {
	/**
	 * Holds one inflated row per comment; addView empties and refills it after each successful
	 * load.
	 */
	private LinearLayout contLayout;
	private List<Map<String, Object>> data;
	private PullToRefreshView ptrvGv;
	private int pageNum = 1;
	private int pageSize = 15;
	/**
	 * The callback reads this to close the right pull indicator; only the failure branch sets it
	 * back to 0.
	 */
	private int state = 0; // 0正常加载数据;1:代表刷新;2:代表加载

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadMainUI(R.layout.at_act_life_comment);
		aq.id(R.id.title_center).text("点评");
		doSth();
	}

	@Override
	public void doSth() {
		contLayout = (LinearLayout) aq.id(R.id.contLl).getView();
		// Found before the first request, since the callback may call its completion methods.
		ptrvGv = (PullToRefreshView) findViewById(R.id.ptrvGv);
		data = new ArrayList<Map<String, Object>>();
		loadData();
		loadHeadFooterListener();
	}

	/**
	 * Loads page pageNum (pageSize rows) of the comments for the item whose id came in the intent
	 * extra "id".
	 */
	private void loadData() {
		String url = "http://203.0.113.10:1122/antu/p_easymancomment/p_easymancomment_readAntueasymancommentByPage";
		Map<String, String> params = new HashMap<String, String>();
		params.put("pageNum", pageNum + "");
		params.put("pageSize", pageSize + "");
		params.put("cond['ownto']", getIntent().getStringExtra("id"));
		aq.progress(Util.createLoadingDialog(this)).ajax(url,
				params, JSONArray.class, new AjaxCallback<JSONArray>() {

					@Override
					public void callback(String url, JSONArray object,
							AjaxStatus status) {
						// A null reply only ends a running pull, without a message.
						if (object != null) {
							try {
								JSONArray jsonArray = object.getJSONArray(1);
								Log.i("tag", jsonArray.toString());
								// The total from index 0 is written into the header on every page,
								// e.g. 23 gives "点评（共23条）".
								int reviewCount = object.getInt(0);
								aq.id(R.id.comment).text("点评（共"
										+ reviewCount + "条）");
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject = jsonArray
											.getJSONObject(i);
									String id = jsonObject.getString("id");
									String uid = jsonObject.getString("uid");
									String ownto = jsonObject.getString("ownto");
									String uname = jsonObject
											.getString("uname");
									String notes = jsonObject.getString("notes");
									// Scores are stored as Integer values here; addView turns them
									// back into text and parses that text.
									int scoreqa = jsonObject.getInt("scoreqa");
									int scoreserv = jsonObject
											.getInt("scoreserv");
									int scoreenv = jsonObject
											.getInt("scoreenv");
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("id", id);
									map.put("uid", uid);
									map.put("ownto", ownto);
									map.put("uname", uname);
									map.put("notes", notes);
									map.put("scoreqa", scoreqa);
									map.put("scoreserv", scoreserv);
									map.put("scoreenv", scoreenv);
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
								// Rolls back the increment from the footer pull so the next pull
								// requests the same page again.
								pageNum--;
								ptrvGv.onFooterRefreshComplete();
							}
							state = 0;
						}

					}

				});
	}

	private void addView() {
		contLayout.removeAllViews();
		for (int i = 0; i < data.size(); i++) {
			View view = getLayoutInflater().inflate(R.layout.at_act_comment_item, null);
			AQuery maq = new AQuery(view);
			String uname = data.get(i).get("uname").toString();
			String notes = data.get(i).get("notes").toString();
			int scoreqa = Integer.parseInt(data.get(i).get("scoreqa")
					.toString());
			int scoreserv = Integer.parseInt(data.get(i).get("scoreserv")
					.toString());
			int scoreenv = Integer.parseInt(data.get(i).get("scoreenv")
					.toString());
			// Example: scores 5, 4 and 3 give (5+4+3)/3f = 4.0 on the rating bar.
			float avg = (scoreqa + scoreserv + scoreenv) / 3f;
			maq.id(R.id.rating).getRatingBar().setRating(avg);
			maq.id(R.id.title).text(uname);
			// The shared row layout's phone field is hidden, and its address field shows the
			// comment text.
			maq.id(R.id.phone).gone();
			maq.id(R.id.adress).text(notes);
			maq.id(R.id.go).clicked(new ItemClickListener(i));
			contLayout.addView(view);
		}
	}

	/**
	 * 刷新、加载
	 */
	public void loadHeadFooterListener() {
		ptrvGv.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				ptrvGv.postDelayed(new Runnable() {
					@Override
					public void run() {
						pageNum = 1;
						state = 1;
						// Only data is cleared here; the old rows stay on screen until addView
						// redraws them after a successful reply.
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
						// Data is kept, so the next page's comments are appended after those
						// already loaded.
						pageNum = pageNum + 1;
						state = 2;
						loadData();

					}
				}, 10);
			}
		});
	}

	private class ItemClickListener implements View.OnClickListener {
		private int position;

		public ItemClickListener(int position) {
			this.position = position;
		}

		public void onClick(View v) {

		}
	}

}
