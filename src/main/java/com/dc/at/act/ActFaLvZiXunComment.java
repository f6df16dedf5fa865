/*
 * Shows the reviews for one entry, picked by the intent's "id" extra, as a pull-to-refresh list of
 * rows. loadData asks the server for one page and appends its records to data. addView then
 * rebuilds every row from data, so the list shows all pages fetched so far. The header and footer
 * listeners set pageNum and state before calling loadData. The response callback reads state to
 * close the matching refresh indicator, and a failed footer load steps pageNum back.
 */
package com.dc.at.act;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dc.antu.R;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;
import com.dc.xandroid.util.Util;
import com.miloisbadboy.view.PullToRefreshView;
import com.miloisbadboy.view.PullToRefreshView.OnFooterRefreshListener;
import com.miloisbadboy.view.PullToRefreshView.OnHeaderRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 法律点评
 *
 */
public class ActFaLvZiXunComment extends TemplateModuleHeaderMainFooter {

	private LinearLayout contLayout;

	/**
	 * Page counter starting at 1. Each footer pull adds one, and a failed footer load subtracts it
	 * again.
	 */
	private int pageNum = 1;
	private int pageSize = 15;
	/**
	 * 0 for the first load, 1 for a header pull, 2 for a footer pull. The callback uses it to pick
	 * which refresh indicator to close and which toast to show.
	 */
	private int state = 0;
	private PullToRefreshView ptrvGv;
	
	/**
	 * Every record fetched so far, one map per review. A header pull empties it and a footer pull
	 * appends to it.
	 */
	private List<Map<String, Object>> data;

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
		ptrvGv = (PullToRefreshView) findViewById(R.id.ptrvGv);
		
		data = new ArrayList<Map<String, Object>>();
		loadData();
		loadHeadFooterListener();
	}
	

	private void loadData() {
		// 加载数据
		String url = "http://203.0.113.10:1122/antu/p_lawhelpcomment/p_lawhelpcomment_readAntulawhelpcommentByPage";
		Map<String, String> params = new HashMap<String, String>();
		params.put("pageNum", pageNum + "");
		params.put("pageSize", pageSize + "");
		// Only reviews whose ownto equals the id passed in the intent are requested.
		params.put("cond['ownto']", getIntent().getStringExtra("id"));

		Dialog dl = Util.createLoadingDialog(this);
		aq.progress(dl).ajax(url, params, JSONArray.class,new AjaxCallback<JSONArray>() {
				@Override
				public void callback(String url, JSONArray object,
						AjaxStatus status) {

					if (object != null) {
						try {
							// The response is an array whose element at index 1 holds this page's
							// records. A missing or non-numeric field throws JSONException, which
							// ends processing of the page before addView runs.
							JSONArray array = object.getJSONArray(1);

							for (int i = 0; i < array.length(); i++) {
								JSONObject json = array.getJSONObject(i);
								String id = json.getString("id");
								String uid = json.getString("uid");
								String ownto = json.getString("ownto");
								String uname = json.getString("uname");
								String notes = json.getString("notes");
								int scoreprof = json.getInt("scoreprof");
								int scoreserv = json.getInt("scoreserv");
								int scorepromise = json.getInt("scorepromise");

								Map<String, Object> mp = new HashMap<String, Object>();
								mp.put("id", id);
								mp.put("uid", uid);
								mp.put("ownto", ownto);
								mp.put("uname", uname);
								mp.put("notes", notes);
								mp.put("scoreprof", scoreprof);
								mp.put("scoreserv", scoreserv);
								mp.put("scorepromise", scorepromise);
								data.add(mp);
							}

							if (state == 1) {
								contLayout.removeAllViews();
								// 消除刷新头布局
								ptrvGv.onHeaderRefreshComplete();
								showToast("已刷新", Toast.LENGTH_SHORT);

							} else if (state == 2) {
								ptrvGv.onFooterRefreshComplete();
								showToast("已加载", Toast.LENGTH_SHORT);
							}

							// 刷新界面
							addView();

						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						if (state == 1) {
							ptrvGv.onHeaderRefreshComplete();
						} else if (state == 2) {
							// Undo the footer's increment so the next pull asks for the page that
							// failed again.
							pageNum--;
							ptrvGv.onFooterRefreshComplete();
						}
						state = 0;
					}

				}
			});
	}

	private void addView() {
		// 清除原有布局
		contLayout.removeAllViews();
		// 更新布局
		for (int i = 0; i < data.size(); i++) {
			View v = getLayoutInflater().inflate(R.layout.at_act_comment_item,null);
			AQuery maq = new AQuery(v);
			String uname = data.get(i).get("uname").toString();
			String notes = data.get(i).get("notes").toString();
			int scoreprof = Integer.parseInt(data.get(i).get("scoreprof").toString());
			int scoreserv = Integer.parseInt(data.get(i).get("scoreserv").toString());
			int scorepromise = Integer.parseInt(data.get(i).get("scorepromise").toString());
			// Dividing by a float keeps the fraction. For example, scores 4, 4 and 5 give 13 / 3 ≈
			// 4.33 stars rather than 4.
			float avg = (scoreprof + scoreserv + scorepromise) / (float) 3;

			maq.id(R.id.rating).getRatingBar().setRating(avg);
			maq.id(R.id.title).text(uname);
			maq.id(R.id.phone).gone();
			maq.id(R.id.adress).text(notes);

			maq.id(R.id.go).clicked(new ItemClickListener(i));

			contLayout.addView(v);
		}
	}
	
	
	/**
	 * 为列表加入刷新事件
	 */
	public void loadHeadFooterListener() {
		ptrvGv.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// The reload is posted to the view's queue with a 10 ms delay instead of running
				// inside the listener call.
				ptrvGv.postDelayed(new Runnable() {

					@Override
					public void run() {

						// Back to page 1 with old records dropped, so the response replaces the
						// list instead of extending it.
						pageNum = 1;
						state = 1;
						data.clear(); // 清除原有数据，加载新数据
						loadData();

					}
				}, 10);
			}
		});

		ptrvGv.setOnFooterRefreshListener(new OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				ptrvGv.postDelayed(new Runnable() {

					@Override
					public void run() {
						// Advance to the next page. Its records are appended after the ones
						// already in data.
						pageNum++;
						state = 2;
						loadData();

					}
				}, 10);
			}
		});
	}

	private class ItemClickListener implements OnClickListener {

		private int position;

		public ItemClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
		}
	}
}
