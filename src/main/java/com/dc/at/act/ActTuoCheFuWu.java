/*
 * Shows a paged list of towing service providers for the current city. The list is fetched as JSON
 * and drawn as inflated rows in a LinearLayout inside a pull-to-refresh view. onCreate runs doSth,
 * which wires the four filter buttons and the pull listeners and loads page one. onClick, the pull
 * listeners and loadData share pageNum, state, url, sort, useNearQuery and the data list. Each
 * response appends parsed rows to data, and addView rebuilds every row from data; tapping a row's
 * button packs that entry into a Bundle for the details screen.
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

public class ActTuoCheFuWu extends TemplateModuleHeaderMainFooter implements
		View.OnClickListener {
	private PullToRefreshView ptrvGv;
	private int pageNum = 1;
	private int pageSize = 15;
	/**
	 * state tells the callback which pull, if any, to finish: 0 for a plain load, 1 after a header
	 * pull, 2 after a footer pull.
	 */
	private int state = 0;// 刷新,1; 加载更多,2
	private static final String byPageUrl = "http://203.0.113.10:1122/antu/p_dragcar/p_dragcar_readAntudragcarByPage";// 分页查询
	private static final String byPageSortUrl = "http://203.0.113.10:1122/antu/p_dragcar/p_dragcar_readAntudragcarByPageSort";// 分页排序查询
	private static final String byPageNearUrl = "http://203.0.113.10:1122/antu/p_dragcar/p_dragcar_readAntudragcarByPageNoCount";// 附近查询
	/**
	 * url and sort choose the query; doSth or onClick sets them before loadData reads them.
	 */
	private String url = "";
	private String sort = "";
	private LinearLayout contLayout;
	/**
	 * These values are sent as the "sort" parameter, with -1 and 1 forms for each score field;
	 * onClick only uses the -1 forms.
	 */
	public static final String priceSort1 = "{scoreprice:-1}";
	public static final String priceSort2 = "{scoreprice:1}";
	public static final String qaSort1 = "{scoreqa:-1}";
	public static final String qaSort2 = "{scoreqa:1}";
	public static final String serSort1 = "{scoreserv:-1}";
	public static final String serSort2 = "{scoreserv:1}";
	/**
	 * When true, loadData adds the current coordinates and the callback reads the response as a
	 * bare array of rows rather than taking element 1.
	 */
	private boolean useNearQuery = false;
	/**
	 * Holds every row loaded so far across pages, in drawn order, because ItemClickListener looks
	 * entries up by row position.
	 */
	private List<Map<String, Object>> data;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aq.id(R.id.title_center).text("拖车服务");
		loadMainUI(R.layout.at_act_tuochefuwu);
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
		// The first load uses the plain paged query with no sort and no coordinates.
		url = byPageUrl;
		loadData();
	}

	@Override
	public void onClick(View v) {
		// Each press resets the mode first, so an unmatched id keeps the previous url but drops
		// the sort and the coordinates.
		useNearQuery = false;
		sort = "";
		switch (v.getId()) {
		case R.id.type1:
			url = byPageNearUrl;
			useNearQuery = true;
			break;
		case R.id.type2:
			url = byPageSortUrl;
			sort = serSort1;
			break;
		case R.id.type3:
			url = byPageSortUrl;
			sort = qaSort1;
			break;
		case R.id.type4:
			url = byPageSortUrl;
			sort = priceSort1;
			break;

		default:
			break;
		}
		// Restarting at page 1 with state 0 and an empty list keeps the next callback from
		// finishing a pull or mixing in rows from the previous filter.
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
		params.put("cond['cityid']", Const.cityid);
		// An empty sort means no sort parameter is sent at all.
		if (!"".equals(sort)) {
			params.put("sort", sort);
		}
		if (useNearQuery) {
			params.put("lat", antu.currentLatitude);
			params.put("lng", antu.currentLontitude);
			Log.i("tag", "lat:" + antu.currentLatitude + "  lng:"+antu.currentLontitude);
		}
		aq.progress(Util.createLoadingDialog(this)).ajax(url, params,
				JSONArray.class, new AjaxCallback<JSONArray>() {
					@Override
					public void callback(String url, JSONArray object,
							AjaxStatus status) {
						// A null result means there was no usable response: the pull is ended, a
						// failed next page is given back, and a toast is shown.
						if (object == null) {
							if (state == 1) {
								ptrvGv.onHeaderRefreshComplete();
							} else if (state == 2) {
								// Taking pageNum back down makes the next footer pull ask for the
								// same page again instead of skipping it.
								pageNum--;
								ptrvGv.onFooterRefreshComplete();
							}
							state = 0;
							showToast("未连接服务", Toast.LENGTH_SHORT);
						} else {
							try {
								Log.i("tag", object.toString());
								JSONArray jsonArray;
								// Near responses are the row array itself; paged and sorted
								// responses are an outer array whose element 1 holds the rows.
								if(useNearQuery)
									jsonArray = object;
								else{
									 jsonArray = object.getJSONArray(1);
								}
								// A missing field or wrong type throws JSONException and abandons
								// the rest of this page; rows already added from it stay in data,
								// and addView is not called.
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject = jsonArray
											.getJSONObject(i);
									String id = jsonObject.getString("id");
									String name = jsonObject.getString("name");
									String addr = jsonObject.getString("addr");
									String location = jsonObject.getString("location");
									String phone = jsonObject.getString("phone");
									int scoreqa = jsonObject
											.getInt("scoreqa");
									int scoreserv = jsonObject
											.getInt("scoreserv");
									String imgs = jsonObject.getString("imgs");
									String cont = jsonObject.getString("cont");
									String shortcut = jsonObject.getString("shortcut");
									int scoreprice = jsonObject
											.getInt("scoreprice");
									String img = "";
									// Parses the imgs field as HTML to collect the src of each img
									// tag.
									Document doc = Jsoup.parse(imgs);
									Elements e = doc.getElementsByTag("img");
									imgs = "";
									for (Element ele : e) {
										String tag = ele.attr("src");
										// Each src loses its first two characters and is appended
										// to the server's base path, so "xyp/a.jpg" becomes base +
										// "p/a.jpg"; sources shorter than two characters are
										// skipped.
										if (tag.length() < 2) continue;
										tag = tag.substring(2, tag.length());
										img = "http://203.0.113.10:1122/antu/"
												+ tag;
										Log.i("tag", img);
										// imgs ends as a comma-joined list with a trailing comma,
										// while img keeps only the last URL, or "" if there is
										// none; with images A and B, imgs is "A,B," and img is B.
										imgs = imgs + img + ",";
									}
									// 存入数据
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("id", id);
									map.put("name", name);
									map.put("cont", cont);
									// Stored under "addres", the key that addView and
									// ItemClickListener read.
									map.put("addres", addr);
									map.put("location", location);
									map.put("phone", phone);
									map.put("scoreqa", scoreqa);
									map.put("scoreserv", scoreserv);
									map.put("imgs", imgs);
									map.put("shortcut", shortcut);
									map.put("scoreprice", scoreprice);
									map.put("img", img);
									data.add(map);
								}
								if (state == 1) {// 刷新
									contLayout.removeAllViews();
									ptrvGv.onHeaderRefreshComplete();
									showToast("已刷新", Toast.LENGTH_SHORT);
								} else if (state == 2) {// 加载更多
									ptrvGv.onFooterRefreshComplete();
									showToast("已加载", Toast.LENGTH_SHORT);
								}
								// addView redraws everything in data, so a footer load shows the
								// earlier rows plus the new page.
								addView();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});

	}

	public void loadHeadFooterListener() {//下拉刷新，上拉加载
		ptrvGv = (PullToRefreshView) findViewById(R.id.ptrvGv);
		ptrvGv.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// The short post delay runs the reload after the pull callback has returned rather
				// than inside it.
				ptrvGv.postDelayed(new Runnable() {

					@Override
					public void run() {
						pageNum = 1;
						state = 1;// 刷新
						// Clearing data and views before the request means a failed refresh leaves
						// the list empty.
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
						// pageNum is raised before the request; a null result lowers it again in
						// the callback.
						pageNum++;
						state = 2;
						loadData();
					}
				}, 10);
			}
		});
	}
	private void addView() {
		// Rebuilds from scratch: all rows are removed, then one item view is inflated per entry in
		// data.
		contLayout.removeAllViews();
		for (int i = 0; i < data.size(); i++) {
			View view = getLayoutInflater().inflate(
					R.layout.at_act_life_list_item1, null);
			AQuery maq = new AQuery(view);
			String title = data.get(i).get("name").toString();
			String phone = data.get(i).get("phone").toString();
			String addres = data.get(i).get("addres").toString();
			String cont = data.get(i).get("cont").toString();
			maq.id(R.id.title).text(title);
			maq.id(R.id.phone).text("电话："+phone);
			maq.id(R.id.adress).text("地址："+addres);
			maq.id(R.id.cont).text(cont);
			int scoreqa = Integer.parseInt(data.get(i).get("scoreqa").toString());
			int scoreserv = Integer.parseInt(data.get(i).get("scoreserv").toString());
			int scoreprice = Integer.parseInt(data.get(i).get("scoreprice").toString());
			// The overall rating is the mean of the three scores, for example (4+5+3)/3.0f = 4.0.
			float avg = (scoreqa+scoreserv+scoreprice)/3.0f;// 总评分
			RatingBar ratingBar = (RatingBar)maq.id(R.id.rating).getView();
			ratingBar.setRating(avg);
			// 显示图片
			String img = data.get(i).get("img").toString();
			maq.id(R.id.img).image(img, false, true);
			// Rows with no image hide the image container.
			if ("".equals(img))
				maq.id(R.id.imgLl).gone();
			// Each listener captures the row's index in data; this stays valid because data is
			// only appended to, or cleared together with the views.
			maq.id(R.id.go).clicked(new ItemClickListener(i));
			contLayout.addView(view);
		}
	}

	// 详情查看点击事件
	private class ItemClickListener implements View.OnClickListener {
		private int item;// 标识第几个元素

		public ItemClickListener(int item) {
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			// Reads the entry at the captured index and passes its fields plus a recomputed
			// average to ActTuoCheFuWuDetails; "cont", "shortcut" and "img" are not passed.
			String id = data.get(item).get("id").toString();
			String imgs = data.get(item).get("imgs").toString();
			String name = data.get(item).get("name").toString();
			String phone = data.get(item).get("phone").toString();
			String addres = data.get(item).get("addres").toString();
			String location = data.get(item).get("location").toString();
			int scoreqa = Integer.parseInt(data.get(item).get("scoreqa")
					.toString());
			int scoreserv = Integer
					.parseInt(data.get(item).get("scoreserv").toString());
			int scoreprice = Integer.parseInt(data.get(item).get("scoreprice")
					.toString());
			float avg = (scoreqa + scoreserv + scoreprice) / 3.0f;// 总评分
			// 传值到下一页
			Bundle b = new Bundle();
			b.putString("id", id);
			b.putString("imgs", imgs);
			b.putString("name", name);
			b.putString("phone", phone);
			b.putString("addres", addres);
			b.putString("location", location);
			b.putInt("scoreqa", scoreqa);
			b.putInt("scoreserv", scoreserv);
			b.putInt("scoreprice", scoreprice);
			b.putFloat("avg",avg);
			skipPage(ActTuoCheFuWuDetails.class, b);
		}
	}

}
