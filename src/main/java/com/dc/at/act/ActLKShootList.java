/*
 * Shows a paged list of road-condition photo posts fetched as JSON from the server, one title row
 * per post. Tapping a row opens ActLKShootDetails, and the header's right button opens ActLKShoot
 * for a logged-in user. onCreate runs doSth, which sets up the list storage, the views and the
 * pull listeners and raises refresh, so the following onResume loads page 1. Pull-down and pull-up
 * both go through loadData, whose callback appends the parsed rows to data and calls addView to
 * rebuild every row. state records which pull started the request, so the callback ends the
 * matching refresh indicator.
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
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 路况随拍列表
 */
public class ActLKShootList extends TemplateModuleHeaderMainFooter implements
		View.OnClickListener {
	/**
	 * Holds one inflated row per entry in data, in the same order; addView rebuilds it from data.
	 */
	private LinearLayout layout;
	/** 列表数据 */
	private List<Map<String, Object>> data;
	/**
	 * Assigned in loadHeadFooterListener; loadData's callback calls into it whenever state is 1 or
	 * 2.
	 */
	private PullToRefreshView ptrvGv;
	/**
	 * When true, the next onResume clears the list and reloads page 1. doSth sets it, so the first
	 * resume does the initial load; a delete in ActLKShootDetails (its del) does the same.
	 */
	public static boolean refresh = false;

	/**
	 * 1-based page number sent to the server; a pull-up raises it before the request.
	 */
	private int pageNum = 1;
	/**
	 * Rows per page, sent with each request.
	 */
	private int pageSize = 15;
	// 1代表下拉 2代表上拉
	private int state = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadMainUI(R.layout.at_act_lk_shoot_list);
		// Shows the header's right button with the add icon; its clicks reach onClick.
		aq.id(R.id.rightLl).visible();
		aq.id(R.id.title_right_icon).image(R.drawable.add);
		aq.id(R.id.rightLl).clicked(this);

		title("路况随拍");
		doSth();
	}

	@Override
	public void doSth() {
		data = new ArrayList<Map<String, Object>>();
		layout = (LinearLayout) aq.id(R.id.contLl).getView();
		loadHeadFooterListener();
		refresh = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (refresh || ActLKShootDetails.del) {
			refresh = false;
			ActLKShootDetails.del = false;
			pageNum = 1;
			state = 0;
			// Both the rows and the views are dropped before the reload, so page 1 replaces the
			// list instead of being added to it.
			data.clear();
			layout.removeAllViews();
			loadData();
		}
	}

	/** 获取数据并加载显示数据方法 */
	private void loadData() {
		String url = "http://203.0.113.10:1122/antu/p_roadpic/p_roadpic_readAnturoadpicByPage";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("pageNum", pageNum + "");
		params.put("pageSize", pageSize + "");

		aq.progress(Util.createLoadingDialog(this)).ajax(url, params,
				JSONArray.class, new AjaxCallback<JSONArray>() {
					@Override
					public void callback(String url, JSONArray object,
							AjaxStatus status) {
						// A null array is handled as a failed request: the running pull indicator
						// is ended and a no-connection toast is shown.
						if (object == null) {
							if (state == 1) {
								ptrvGv.onHeaderRefreshComplete();
							} else if (state == 2) {
								// Undoes the pull-up's increment so the next pull-up asks for the
								// same page again, e.g. page 2 → 3 fails → back to 2.
								pageNum--;
								ptrvGv.onFooterRefreshComplete();
							}
							state = 0;
							showToast("未连接服务", Toast.LENGTH_SHORT);
						} else {
							try {
								// Rows are read from index 1 of the top-level array; a missing
								// index or key throws JSONException, which is printed, and addView
								// is not reached for that response.
								JSONArray jsonArray = object.getJSONArray(1);

								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject = jsonArray
											.getJSONObject(i);
									String id = jsonObject.getString("id");
									String title = jsonObject
											.getString("title");
									String cont = jsonObject.getString("cont");
									String imgs = jsonObject.getString("imgs");
									String roadname = jsonObject
											.getString("roadname");
									String from = jsonObject.getString("from");
									String pubdate = jsonObject
											.getString("pubdate");

									Document doc = Jsoup.parse(imgs);
									Elements e = doc.getElementsByTag("img");
									imgs = "";
									for (Element ele : e) {
										String tag = ele.attr("src");
										// The first two characters of src are dropped before the
										// server prefix is added, e.g. "xxpic/1.jpg" becomes
										// ".../antu/pic/1.jpg". A src shorter than two characters
										// names no file and is skipped.
										if (tag.length() < 2) continue;
										tag = tag.substring(2, tag.length());
										String img = "http://203.0.113.10:1122/antu/"
												+ tag;
										// Each URL gets a trailing comma, so two images give
										// "url1,url2,".
										imgs += img + ",";
									}

									// 详情页还要读的头像、浏览数、评论数和分享图
									String headerUrl = "";
									// The poster's avatar comes from users.imgs, parsed the same
									// way; only the first src of two or more characters is used,
									// else headerUrl stays "".
									for (Element ele : Jsoup.parse(jsonObject.getJSONObject("users")
											.getString("imgs")).getElementsByTag("img")) {
										if (ele.attr("src").length() < 2) continue;
										headerUrl = "http://203.0.113.10:1122/antu/"
												+ ele.attr("src").substring(2);
										break;
									}

									Map<String, Object> map = new HashMap<String, Object>();
									map.put("id", id);
									map.put("headerUrl", headerUrl);
									map.put("viewcount", jsonObject.getString("viewcount"));
									map.put("commentcount", jsonObject.getString("commentcount"));
									// The first URL is the row's cover image; with no images imgs
									// is "", the split yields [""] and img is "".
									map.put("img", imgs.split(",")[0]);
									map.put("title", title);
									map.put("cont", cont);
									map.put("imgs", imgs);
									map.put("roadname", roadname);
									map.put("from", from);
									map.put("pubdate", pubdate);
									data.add(map);

								}
								if (state == 1) {
									ptrvGv.onHeaderRefreshComplete();
									showToast("已刷新", Toast.LENGTH_SHORT);
								} else if (state == 2) {
									ptrvGv.onFooterRefreshComplete();
									showToast("已加载", Toast.LENGTH_SHORT);
								}
								// Runs after the toasts and redraws every row, including the rows
								// of earlier pages.
								addView();
							} catch (JSONException e) {
								e.printStackTrace();
							}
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
				// The reload is queued on the view's message queue, so it runs on the UI thread
				// after the pull gesture is handled.
				ptrvGv.postDelayed(new Runnable() {
					@Override
					public void run() {
						pageNum = 1;
						state = 1;
						// Cleared before the request so page 1 replaces the old rows instead of
						// adding to them; the rows go with the data, so none is left to tap.
						data.clear();
						layout.removeAllViews();
						loadData();
					}
				}, 10);
			}
		});
		// 设置上拉方法
		ptrvGv.setOnFooterRefreshListener(new OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				ptrvGv.postDelayed(new Runnable() {
					@Override
					public void run() {
						// No clearing here: the new page's rows are appended after the ones
						// already in data.
						pageNum++;
						state = 2;
						loadData();
					}
				}, 10);
			}
		});
	}

	/** 获取数据后，刷新数据显示方法 */
	private void addView() {
		// Each call drops all views and inflates one per entry of data, so the work grows with the
		// number of pages loaded.
		layout.removeAllViews();

		for (int i = 0; i < data.size(); i++) {

			View v = getLayoutInflater()
					.inflate(R.layout.at_act_guide_item, null);

			TextView tv = (TextView) v.findViewById(R.id.tv);
			String title = data.get(i).get("title").toString();
			tv.setText(title);

			View go = v.findViewById(R.id.go);
			// Only the row's go view is clickable; it carries the row's index into data.
			go.setOnClickListener(new ClickItemListener(i));

			layout.addView(v);
		}
	}

	public void onClick(View view) {
		// An empty antu.id shows a login prompt instead of opening the posting page.
		if ("".equals(antu.id)) {
			showToast("请先登录", Toast.LENGTH_SHORT);
		} else {
			skipPage(ActLKShoot.class);
		}
	}

	/**
	 * Opens the detail page with the fields of the row at position, including the comma-joined
	 * image URLs, and the id, avatar, counts and first image that the detail page reads too.
	 */
	private class ClickItemListener implements View.OnClickListener {
		/**
		 * Index into data at the time addView built the row.
		 */
		private int position;

		public ClickItemListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			Bundle b = new Bundle();
			b.putString("title",
					data.get(position).get("title").toString());
			b.putString("from",
					data.get(position).get("from").toString());
			b.putString("roadname", data.get(position).get("roadname")
					.toString());
			b.putString("pubdate",
					data.get(position).get("pubdate").toString());
			b.putString("cont",
					data.get(position).get("cont").toString());
			b.putString("imgs",
					data.get(position).get("imgs").toString());
			for (String key : new String[] { "id", "headerUrl", "viewcount", "commentcount", "img" }) {
				b.putString(key, data.get(position).get(key).toString());
			}

			skipPage(ActLKShootDetails.class, b);
		}
	}

}
