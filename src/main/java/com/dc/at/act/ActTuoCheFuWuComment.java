/*
 * Shows the reviews for one towing provider as a paged list in a pull-to-refresh view. The
 * provider's id comes from the launching Intent's "id" extra. doSth finds the views, loads page
 * one and then installs the header and footer listeners; those listeners and the ajax callback
 * share pageNum, state and the data list. Each successful response updates the total-count heading
 * and appends rows to data, and addView then redraws every row from data.
 */
package com.dc.at.act;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;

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

public class ActTuoCheFuWuComment extends TemplateModuleHeaderMainFooter {
	private PullToRefreshView ptrvGv;
	private int pageNum = 1;
	private int pageSize = 15;
	/**
	 * state tells the callback which pull to finish: 0 for a plain load, 1 after a header pull, 2
	 * after a footer pull.
	 */
	private int state = 0;// 刷新,1; 加载更多,2
	private LinearLayout contLayout;
	/**
	 * All reviews loaded so far across pages, in display order.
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
		String url = "http://203.0.113.10:1122/antu/p_dragcarcomment/p_dragcarcomment_readAntudragcarcommentByPage";
		Map<String, String> params = new HashMap<String, String>();
		params.put("pageNum", String.valueOf(pageNum));
		params.put("pageSize", "5");
		// The provider id filters reviews by their ownto field.
		params.put("cond['ownto']", getIntent().getStringExtra("id"));
		aq.progress(Util.createLoadingDialog(this)).ajax(url, params,
				JSONArray.class, new AjaxCallback<JSONArray>() {
					@Override
					public void callback(String url, JSONArray object,
							AjaxStatus status) {
						// On a null result only the pull is ended (a failed next page is given
						// back) and the list stays as it was.
						if (object != null) {
							try {
								// The response is an outer array: element 0 is the total review
								// count shown in the heading, and element 1 holds this page's
								// rows.
								JSONArray jsonArray = object.getJSONArray(1);
								int reviewCount = object.getInt(0);
								aq.id(R.id.comment).text("点评（共"
										+ reviewCount + "条）");
								// A missing field throws JSONException and stops this page;
								// earlier rows from it stay in data, but nothing is redrawn.
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject = jsonArray
											.getJSONObject(i);
									String id = jsonObject.getString("id");
									String uid = jsonObject.getString("uid");
									String ownto = jsonObject
											.getString("ownto");
									String uname = jsonObject
											.getString("uname");
									String notes = jsonObject.getString("notes");
									int scoreqa = jsonObject.getInt("scoreqa");
									int scoreserv = jsonObject
											.getInt("scoreserv");
									int scoreprice = jsonObject
											.getInt("scoreprice");
									// 存入数据
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("id", id);
									map.put("uid", uid);
									map.put("ownto", ownto);
									map.put("uname", uname);
									map.put("notes", notes);
									map.put("scoreqa", scoreqa);
									map.put("scoreserv", scoreserv);
									map.put("scoreprice", scoreprice);
									data.add(map);
								}
								if (state == 1) {
									ptrvGv.onHeaderRefreshComplete();
								} else if (state == 2) {
									ptrvGv.onFooterRefreshComplete();
								}
								// Redraws every stored review, so a footer load shows the earlier
								// pages plus this one.
								addView();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							if (state == 1) {
								ptrvGv.onHeaderRefreshComplete();
							} else if (state == 2) {
								// Lowering pageNum lets the next footer pull retry the page that
								// failed.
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
			View view = getLayoutInflater().inflate(R.layout.at_act_comment_item,
					null);
			AQuery maq = new AQuery(view);
			String uname = data.get(i).get("uname").toString();
			String notes = data.get(i).get("notes").toString();
			int scoreqa = Integer.parseInt(data.get(i).get("scoreqa").toString());
			int scoreserv = Integer.parseInt(data.get(i).get("scoreserv").toString());
			int scoreprice = Integer.parseInt(data.get(i).get("scoreprice").toString());
			// The mean of the three scores, for example (5+4+3)/3.0f = 4.0.
			float avg = (scoreqa+scoreserv+scoreprice)/3.0f;// 总评分
			RatingBar ratingBar = maq.id(R.id.rating).getRatingBar();
			ratingBar.setRating(avg);
			maq.id(R.id.title).text(uname);
			// The shared item layout is reused: the phone line is hidden and the review text goes
			// into the address field.
			maq.id(R.id.phone).gone();
			maq.id(R.id.adress).text(notes);
			maq.id(R.id.go).clicked(new ItemClickListener(i));
			contLayout.addView(view);
		}
	}

	// 点评条目点击，暂无处理
	private class ItemClickListener implements View.OnClickListener {
		private int position;// 标识第几个元素

		public ItemClickListener(int item) {
			this.position = item;
		}

		@Override
		public void onClick(View v) {
			
		}
	}

	public void loadHeadFooterListener() {
		ptrvGv.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				ptrvGv.postDelayed(new Runnable() {

					@Override
					public void run() {
						pageNum = 1;
						state = 1;// 刷新
						// Views are not removed here; the old ones stay on screen until addView
						// clears and redraws them when a response arrives.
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
						// pageNum is raised before the request and lowered again if the result is
						// null.
						pageNum++;
						state = 2;
						loadData();
					}
				}, 10);
			}
		});
	}
}
