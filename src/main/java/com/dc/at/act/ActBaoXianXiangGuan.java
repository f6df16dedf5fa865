/*
 * Shows a pull-to-refresh list of entries fetched page by page from the server for the current
 * city (Const.cityid), and lets four buttons switch the query between a nearest-first lookup and a
 * sort on one score field. The fields url, sort, useNearQuery, pageNum and state carry the query
 * mode between calls, and every path ends in loadData. Its asynchronous callback turns each JSON
 * row into a map, appends it to data and then calls addView, which rebuilds every row view from
 * data. A header pull restarts at page 1, and a footer pull requests the next page and appends it.
 * Tapping a row's "go" view packs that row's map into a Bundle and opens
 * ActBaoXianXiangGuanDetailed.
 */
package com.dc.at.act;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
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
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/*
 *@Description:保险相关
 */
public class ActBaoXianXiangGuan extends TemplateModuleHeaderMainFooter implements
		View.OnClickListener {
	/**
	 * Holds one inflated row per entry of data; addView empties and refills it on every successful
	 * load.
	 */
	private LinearLayout contLayout;
	/**
	 * One map per row, filled in the callback; the address is stored under "addres", and addView
	 * and ItemClickListener read that same key.
	 */
	private List<Map<String, Object>> data;
	private PullToRefreshView ptrvGv;
	/**
	 * 1-based page index sent with each request; a footer pull adds one, and a failed footer
	 * request subtracts it again so the next pull asks for the same page.
	 */
	private int pageNum = 1;
	private int pageSize = 15;

	/**
	 * The callback reads this to pick which pull indicator to close; only the failure branch sets
	 * it back to 0.
	 */
	private int state = 0; // 0正常加载数据;1:代表刷新;2:代表加载
	private static final String byPageUrl = "http://203.0.113.10:1122/antu/p_easyman/p_easyman_readAntueasymanByPage";
	private static final String byPageNearUrl = "http://203.0.113.10:1122/antu/p_easyman/p_easyman_readAntueasymanByPageNoCount";
	private static final String byPageSortUrl = "http://203.0.113.10:1122/antu/p_easyman/p_easyman_readAntueasymanByPageSort";
	/**
	 * Sort specs sent as the "sort" parameter; onClick sends only serSort1, priceSort1 and
	 * qaSort1.
	 */
	public static final String serSort1 = "{scoreserv:-1}";
	public static final String serSort2 = "{scoreserv:1}";
	public static final String priceSort1 = "{scoreprice:-1}";
	public static final String priceSort2 = "{scoreprice:1}";
	public static final String qaSort1 = "{scoreqa:-1}";
	public static final String qaSort2 = "{scoreqa:1}";

	/**
	 * Endpoint for the next loadData; doSth starts with byPageUrl and onClick switches it.
	 */
	private String url = "";
	private String sort = "";
	/**
	 * When true, loadData adds lat/lng and the callback reads the reply as a bare row array.
	 */
	private boolean useNearQuery = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before doSth, which looks up views in this layout.
		loadMainUI(R.layout.at_act_baoxianxiangguan);
		aq.id(R.id.title_center).text("保险相关");
		doSth();
	}

	@Override
	public void doSth() {
		contLayout = (LinearLayout) aq.id(R.id.contLl1).getView();
		data = new ArrayList<Map<String, Object>>();
		aq.id(R.id.type1).clicked(this);
		aq.id(R.id.type2).clicked(this);
		aq.id(R.id.type3).clicked(this);
		aq.id(R.id.type4).clicked(this);
		loadHeadFooterListener();
		url = byPageUrl;
		loadData();
	}

	@Override
	public void onClick(View v) {
		// Cleared before the switch so each button leaves exactly one mode set, with no sort left
		// over from an earlier tap.
		useNearQuery = false;
		sort = "";
		switch (v.getId()) {
		case R.id.type1: // 离我最近
			url = byPageNearUrl;
			useNearQuery = true;
			break;
		case R.id.type2:// 服务排序
			url = byPageSortUrl;
			sort = serSort1;
			break;
		case R.id.type3:// 价格排序
			url = byPageSortUrl;
			sort = priceSort1;
			break;
		case R.id.type4:// 品质排序
			url = byPageSortUrl;
			sort = qaSort1;
			break;
		}
		// A new mode starts from page 1 with no rows; state 0 means the callback closes no pull
		// indicator and shows no pull toast.
		state = 0;
		pageNum = 1;
		contLayout.removeAllViews();
		data.clear();
		loadData();
	}

	private void loadData() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("pageNum", pageNum + "");
		params.put("pageSize", pageSize + "");
		// Bracketed keys go out as literal form field names; the city id and type "4" filter every
		// mode.
		params.put("cond['cityid']", Const.cityid);
		params.put("cond['types']", "4");
		if (!"".equals(sort)) {
			params.put("sort", sort);
		}
		if (useNearQuery) {
			params.put("lat", antu.currentLatitude);
			params.put("lng", antu.currentLontitude);
			Log.i("tag",
					"lat:" + antu.currentLatitude + "  lng:"
							+ antu.currentLontitude);
		}
		// The loading dialog from Util stays up while the request runs; the reply is parsed as a
		// JSONArray.
		aq.progress(Util.createLoadingDialog(this)).ajax(url,
				params, JSONArray.class, new AjaxCallback<JSONArray>() {

					@Override
					public void callback(String url, JSONArray object,
							AjaxStatus status) {
						// A null array means the request or its parsing failed.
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
								// The near (NoCount) reply is the row array itself; the others are
								// arrays whose index 1 holds the rows. Any missing field throws
								// JSONException. Rows parsed before that point stay in data, but
								// addView is not called for this page.
								JSONArray jsonArray = useNearQuery ? object : object.getJSONArray(1);
								// Rows are appended, so after a footer pull data holds pages
								// 1..pageNum.
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject = jsonArray
											.getJSONObject(i);
									Log.i("tag", jsonObject.toString());
									String id = jsonObject.getString("id");
									String name = jsonObject.getString("name");
									String addr = jsonObject.getString("addr");
									String location = jsonObject
											.getString("location");
									String phone = jsonObject.getString("phone");
									String scoreenv = jsonObject
											.getString("scoreenv");
									String scoreserv = jsonObject
											.getString("scoreserv");
									String imgs = jsonObject.getString("imgs");
									String cont = jsonObject.getString("cont");
									String shortcut = jsonObject
											.getString("shortcut");
									String scoreqa = jsonObject
											.getString("scoreqa");
									// img ends as the URL of the last kept src and becomes the
									// list thumbnail; imgs becomes a comma-terminated list, e.g.
									// "u1,u2,". With no img tags both stay "".
									String img = "";
									Document doc = Jsoup.parse(imgs);
									Elements e = doc.getElementsByTag("img");
									imgs = "";
									for (Element ele : e) {
										String tag = ele.attr("src");
										// Drops the first two characters of each src before
										// appending it to the server root, e.g. "./p/x.jpg"
										// becomes "p/x.jpg". A src shorter than two characters
										// names no file and is skipped.
										if (tag.length() < 2) continue;
										tag = tag.substring(2, tag.length());
										img = "http://203.0.113.10:1122/antu/" + tag;
										Log.i("tag", img);
										imgs += img + ",";
									}
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("id", id);
									map.put("name", name);
									map.put("cont", cont);
									map.put("addres", addr);
									map.put("location", location);
									map.put("phone", phone);
									map.put("scoreenv", scoreenv);
									map.put("scoreserv", scoreserv);
									map.put("imgs", imgs);
									map.put("shortcut", shortcut);
									map.put("scoreqa", scoreqa);
									map.put("img", img);
									data.add(map);
								}
								if (state == 1) {
									contLayout.removeAllViews();
									ptrvGv.onHeaderRefreshComplete();
									showToast("已刷新", Toast.LENGTH_SHORT);
								} else if (state == 2) {
									ptrvGv.onFooterRefreshComplete();
									showToast("已加载", Toast.LENGTH_SHORT);
								}
								// Rebuilds all rows from data, so a footer load re-inflates
								// earlier pages too.
								addView();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					}

				});
	}

	/**
	 * 刷新、加载
	 */
	public void loadHeadFooterListener() {
		// Looked up here, after the first loadData has started; that request runs with state 0,
		// and the callback touches ptrvGv only for state 1 or 2.
		ptrvGv = (PullToRefreshView) findViewById(R.id.ptrvGv);
		ptrvGv.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				ptrvGv.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Refresh restarts at page 1 and empties data and its views before the
						// request.
						pageNum = 1;
						state = 1;
						data.clear();
						contLayout.removeAllViews();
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
						// Data is kept, so the next page's rows are appended after the current
						// ones.
						pageNum = pageNum + 1;
						state = 2;
						loadData();

					}
				}, 10);
			}
		});
	}

	private void addView() {
		// Clearing first keeps each row of data shown exactly once.
		contLayout.removeAllViews();
		for (int i = 0; i < data.size(); i++) {
			View view = getLayoutInflater().inflate(R.layout.at_act_life_list_item1, null);
			AQuery maq = new AQuery(view);
			String title = data.get(i).get("name").toString();
			String phone = data.get(i).get("phone").toString();
			String addres = data.get(i).get("addres").toString();
			String shortcut = data.get(i).get("shortcut").toString();
			// Scores are stored as strings; non-integer text makes Integer.parseInt throw
			// NumberFormatException. Example: 4, 5 and 3 give (4+5+3)/3f = 4.0.
			int scoreenv = Integer.parseInt(data.get(i).get("scoreenv")
					.toString());
			int scoreserv = Integer.parseInt(data.get(i).get("scoreserv")
					.toString());
			int scoreqa = Integer.parseInt(data.get(i).get("scoreqa")
					.toString());
			float avg = (scoreenv + scoreserv + scoreqa) / 3f;
			RatingBar ratingBar = (RatingBar) maq.id(R.id.rating).getView();
			ratingBar.setRating(avg);
			maq.id(R.id.title).text(title);
			maq.id(R.id.phone).text(phone);
			maq.id(R.id.adress).text(addres);
			maq.id(R.id.cont).text(shortcut);
			maq.id(R.id.cont).visible();
			String img = data.get(i).get("img").toString();
			Log.i("tag", img);
			// Loads a picture only when at least one src was kept; the call skips the memory cache
			// and uses the file cache.
			if (!"".equals(img)) {
				maq.id(R.id.img).image(img, false, true);
			}
			// The listener keeps the index i, which points into data until data is cleared or
			// refilled.
			maq.id(R.id.go).clicked(new ItemClickListener(i));
			contLayout.addView(view);
		}
	}

	/**
	 * Reads the tapped row's map by index and opens the detail screen with the row's fields, the
	 * three scores and their average.
	 */
	private class ItemClickListener implements View.OnClickListener {
		private int item;

		public ItemClickListener(int item) {
			this.item = item;
		}

		public void onClick(View v) {
			String id = data.get(item).get("id").toString();
			String imgs = data.get(item).get("imgs").toString();
			String name = data.get(item).get("name").toString();
			String phone = data.get(item).get("phone").toString();
			String addres = data.get(item).get("addres").toString();
			String cont = data.get(item).get("cont").toString();
			String location = data.get(item).get("location").toString();
			int scoreenv = Integer.parseInt(data.get(item).get("scoreenv")
					.toString());
			int scoreserv = Integer.parseInt(data.get(item).get("scoreserv")
					.toString());
			int scoreqa = Integer.parseInt(data.get(item).get("scoreqa")
					.toString());
			// Same average as the row's rating bar, so the detail screen receives the value shown
			// in the list.
			float avg = (scoreenv + scoreserv + scoreqa) / 3f;
			Bundle b = new Bundle();
			b.putString("id", id);
			b.putString("title", "保险相关");
			b.putString("imgs", imgs);
			b.putString("name", name);
			b.putString("phone", phone);
			b.putString("addres", addres);
			b.putString("cont", cont);
			b.putString("location", location);
			b.putInt("scoreenv", scoreenv);
			b.putInt("scoreserv", scoreserv);
			b.putInt("scoreqa", scoreqa);
			b.putFloat("avg", avg);
			skipPage(ActBaoXianXiangGuanDetailed.class, b);
		}
	}

}
