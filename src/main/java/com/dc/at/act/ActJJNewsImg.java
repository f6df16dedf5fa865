/*
 * Shows a paged list of news items with thumbnails and opens a reader screen for the tapped one.
 * doSth creates the container and list, starts the first load and attaches the pull listeners.
 * Each load requests pageNum and pageSize, appends the items found at element 1 of the JSON reply
 * to data, and rebuilds every row. Header pulls reset to page 1 and clear data, footer pulls
 * request the next page, and state tells the reply which pull indicator to end.
 */
package com.dc.at.act;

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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ActJJNewsImg extends TemplateModuleHeaderMainFooter {

	private LinearLayout layout;
	private List<Map<String, Object>> data;

	/**
	 * 1-based page to request next; a failed footer load decrements it back.
	 */
	private int pageNum = 1;
	private int pageSize = 15;
	private PullToRefreshView ptrvGv;
	private int state = 0;// 0-初始化1-刷新2-加载

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before doSth, which looks up views in this layout.
		loadMainUI(R.layout.at_act_news_img);
		aq.id(R.id.title_center).text("图文快报");
		doSth();
	}

	@Override
	public void doSth() {
		layout = (LinearLayout) aq.id(R.id.contLl).getView();
		data = new ArrayList<Map<String, Object>>();

		loadData();
		// The first load runs with state 0, so its reply never uses ptrvGv, which is only assigned
		// here.
		loadHeadFooterListener();
	}

	/** 加载数据 */
	private void loadData() {
		// Only paging parameters are sent; no date condition is added.
		String url = "http://203.0.113.1:1122/antu/p_news/p_news_readAntunewsByPage";
		Map<String, String> params = new HashMap<String, String>();
		params.put("pageNum", pageNum + "");
		params.put("pageSize", pageSize + "");
		aq.progress(Util.createLoadingDialog(this)).ajax(url, params,
				JSONArray.class, new AjaxCallback<JSONArray>() {
					@Override
					public void callback(String url, JSONArray object,
							AjaxStatus status) {
						// object is null when the request or JSON conversion fails: the active
						// pull is ended, a failed footer load gives its page back, and state
						// returns to 0.
						if (object == null) {
							if (state == 1) {
								ptrvGv.onHeaderRefreshComplete();
							} else if (state == 2) {
								pageNum--;
								ptrvGv.onFooterRefreshComplete();
							}
							state = 0;
							showToast("未连接服务", Toast.LENGTH_SHORT);
						} else {
							try {
								JSONArray jsonArray;
								// The item list is at index 1 of the top-level array; a missing
								// element throws JSONException.
								jsonArray = object.getJSONArray(1);

								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject = jsonArray
											.getJSONObject(i);
									String id = jsonObject.getString("id");
									String title = jsonObject
											.getString("title");
									String cont = jsonObject.getString("cont");
									String date = jsonObject
											.getString("dates");
									String shortcut = jsonObject
											.getString("shortcut");
									String pubdate = jsonObject
											.getString("pubdate");

									// The first img tag in the article HTML gives the thumbnail;
									// with none, img stays "" and the row hides its image.
									Document doc = Jsoup.parse(cont);
									Elements e = doc.getElementsByTag("img");
									String img = "";
									Iterator<Element> iterator = e.iterator();
									if (iterator.hasNext()) {
										Element ele = iterator.next();
										String tag = ele.attr("src");
										// Drops two leading characters, e.g. "./up/a.jpg" becomes
										// "up/a.jpg"; shorter src values leave nothing.
										tag = tag.substring(Math.min(2, tag.length()), tag.length());
										img = "http://203.0.113.1:1122/antu/"
												+ tag;
										// Collapses a tripled suffix, e.g. "…/a.png.png.png"
										// becomes "…/a.png".
										String suffix = img.substring(
												img.lastIndexOf("."),
												img.length());
										img = img
												.replace(
														suffix + suffix
																+ suffix,
														suffix);
									}

									Map<String, Object> map = new HashMap<String, Object>();
									map.put("id", id);
									map.put("title", title);
									map.put("cont", cont);
									map.put("img", img);
									map.put("date", date);
									map.put("shortcut", shortcut);
									map.put("pubdate", pubdate);

									// Appended, so footer pages accumulate below earlier ones.
									data.add(map);
								}
								// The pull indicator matching state is ended only after all items
								// parsed.
								if (state == 1) {
									ptrvGv.onHeaderRefreshComplete();
									showToast("已刷新", Toast.LENGTH_SHORT);
								} else if (state == 2) {
									ptrvGv.onFooterRefreshComplete();
									showToast("已加载", Toast.LENGTH_SHORT);
								}

								addView();
							} catch (JSONException e) {
								// On a parse error only the stack trace is printed; items parsed
								// before the error stay in data.
								e.printStackTrace();
							}
						}
					}
				});
	}

	/** 加载上下刷新,拖动事件监听器 */
	public void loadHeadFooterListener() {
		ptrvGv = (PullToRefreshView) findViewById(R.id.ptrvGv);
		ptrvGv.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// The reset runs 10 ms later from the view's message queue, not inside the
				// listener call.
				ptrvGv.postDelayed(new Runnable() {
					@Override
					public void run() {
						// state 1 makes the reply end the header indicator; data is emptied so
						// page 1 replaces the list.
						pageNum = 1;
						state = 1;
						data.clear();
						layout.removeAllViews();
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
						// Advanced before the request; a failed request rolls it back.
						pageNum++;
						// state 2 makes the reply end the footer indicator and undo the increment
						// on failure.
						state = 2;
						loadData();
					}
				}, 10);
			}
		});

	}

	/** 添加控件 */
	private void addView() {
		// Rebuilds a row for every item in data on each load, not just the new page.
		layout.removeAllViews();
		for (int i = 0; i < data.size(); i++) {
			View convertView = getLayoutInflater().inflate(
					R.layout.at_act_news_img_item, null);

			String imgUrl = data.get(i).get("img").toString();
			String title = data.get(i).get("title").toString();
			// The row shows the "dates" value in the second text view and shortcut in the third;
			// pubdate is not displayed.
			String date = data.get(i).get("date").toString();
			String shortcut = data.get(i).get("shortcut").toString();
			AQuery maq = new AQuery(convertView);
			maq.id(R.id.news_img_item_tv1).text(title);
			maq.id(R.id.news_img_item_tv2).text(date);
			maq.id(R.id.news_img_item_tv3).text(shortcut);
			// AQuery image(url, memCache, fileCache): file caching only; the view is then hidden
			// when no thumbnail was found.
			maq.id(R.id.news_img_item_iv).image(imgUrl, false, true);
			if ("".equals(imgUrl)) {
				maq.id(R.id.news_img_item_iv).gone();
			} else {
				maq.id(R.id.news_img_item_iv).visible();
			}

			// The listener keeps only the index and reads data at tap time.
			convertView.setOnClickListener(new ItemClickListener(i));

			layout.addView(convertView);
		}
	}

	private class ItemClickListener implements OnClickListener {

		private int position;

		public ItemClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			Bundle b = new Bundle();
			// The reader also needs id, pubdate and img (read count, comments, share link).
			b.putString("id", data.get(position).get("id").toString());
			b.putString("title", data.get(position).get("title").toString());
			b.putString("cont", data.get(position).get("cont").toString());
			b.putString("pubdate", data.get(position).get("pubdate").toString());
			b.putString("img", data.get(position).get("img").toString());
			skipPage(ActJJNewsImgRead.class, b);
		}

	}
}
