/*
 * Shows a paged list of medical-aid hospitals for the current city and opens a detail screen for a
 * tapped entry. The field url selects between a plain paged query, a score-sorted query and a
 * nearby query that sends the device position, and the sort tabs in onClick change it. loadData
 * posts the current page, parses the records into maps appended to data, and addView redraws every
 * row from data. Pull-to-refresh resets to page 1, while pulling up requests the next page. The
 * shared fields pageNum, state, url, sort and useNearQuery must stay consistent between the
 * request and its callback.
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

public class ActYiLiaoJiuZhu extends TemplateModuleHeaderMainFooter implements View.OnClickListener{

	private PullToRefreshView ptrvGv;
	private LinearLayout contLayout;
	/**
	 * Starts at 1. It is raised before a load-more request and rolled back if that request gets no
	 * reply.
	 */
	private int pageNum = 1;
	private int pageSize = 15;
	private static final String byPageUrl = "http://203.0.113.10:1122/antu/p_hospital/p_hospital_readAntuhospitalByPage";
	private static final String byPageSortUrl = "http://203.0.113.10:1122/antu/p_hospital/p_hospital_readAntuhospitalByPageSort";
	private static final String byPageNearUrl = "http://203.0.113.10:1122/antu/p_hospital/p_hospital_readAntuhospitalByPageNoCount";
	
	/**
	 * Sort documents for the sorted endpoint: -1 and 1 pick the two directions on the named score
	 * field.
	 */
	public static final String envSort1 = "{scoreenv:-1}";
	public static final String envSort2 = "{scoreenv:1}";
	public static final String serSort1 = "{scoreserv:-1}";
	public static final String serSort2 = "{scoreserv:1}";
	public static final String priceSort1 = "{scoreprice:-1}";
	public static final String priceSort2 = "{scoreprice:1}";
	/**
	 * Records from every page loaded so far, in display order; row i and ItemClickListener(i) both
	 * index into it.
	 */
	private List<Map<String, Object>> data;
	/**
	 * 0 marks a plain load, 1 a header refresh and 2 a footer load-more; the callback uses it to
	 * finish the right pull animation.
	 */
	private int state = 0;
	private String url = "";
	private String sort = "";
	/**
	 * Also changes the reply shape that the callback expects, so it must match url when the
	 * request is sent.
	 */
	private boolean useNearQuery = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadMainUI(R.layout.at_act_life_insurance);
		aq.id(R.id.title_center).text("医疗救助");
		/*加载数据*/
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
		// The first load uses the unsorted paged query for the current city.
		url = byPageUrl;
		loadData();
	}
	
	/** 当排序条件发生改变 */
	@Override
	public void onClick(View v) {
		// Each tab starts from a clean query, so a previous nearby or sort choice never carries
		// over.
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
			sort = envSort1;
			break;
		case R.id.type4:
			url = byPageUrl;
			break;
		}
		// A tab change restarts from page 1 with empty data, as a plain load with no pull
		// animation to finish.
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
		/*要求固定条件排序则传sort*/
		if (!"".equals(sort)) {
			params.put("sort", sort);
		}
		/*选择条件查询附近*/
		if (useNearQuery) {
			params.put("lat", antu.currentLatitude);
			params.put("lng", antu.currentLontitude);
			Log.i("tag", "lat:"+antu.currentLatitude+"  lng:"+antu.currentLontitude);
		}
		aq.progress(Util.createLoadingDialog(this))
				.ajax(url, params, JSONArray.class,
						new AjaxCallback<JSONArray>() {
							@Override
							public void callback(String url, JSONArray object,
									AjaxStatus status) {
								if (object != null) {
									try {
										Log.i("tag", object.toString());
										// The nearby endpoint returns the records array directly;
										// the others wrap it, with the records at index 1.
										JSONArray result = useNearQuery ? object : object.getJSONArray(1);

										for (int i = 0; i < result.length(); i++) {
											JSONObject jsonObject = result.getJSONObject(i);
											String id = jsonObject.getString("id");
											String name = jsonObject.getString("name");
											String addr = jsonObject.getString("addr");
											String location = jsonObject.getString("location");
											String phone = jsonObject.getString("phone");
											int scoreenv = jsonObject.getInt("scoreenv");
											int scoreserv = jsonObject.getInt("scoreserv");
											String imgs=jsonObject.getString("imgs");
											String cont=jsonObject.getString("cont");
											String shortcut=jsonObject.getString("shortcut");
											String img="";
											// The imgs field holds HTML. Each img src loses its
											// first two characters and is joined to the server
											// base, e.g. "./up/a.jpg" becomes "up/a.jpg" on that
											// base.
											Document doc = Jsoup.parse(imgs);
											Elements e = doc.getElementsByTag("img");
											imgs="";
											for (Element ele : e) {
												String s=ele.attr("src");
												if (s.length() < 2) continue;
												s=s.substring(2,s.length());
												img = "http://203.0.113.10:1122/antu/" + s;
												Log.i("tag", img);
												// imgs ends up as a comma-separated list with a
												// trailing comma, while img keeps only the last URL,
												// or "" when there is none.
												imgs=imgs+img+",";
											}
											/*将所取数据放入Map*/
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
											map.put("img", img);
											data.add(map);
										}
										/*如果是刷新则清空并收起刷新，否则就是加载*/
										if (state == 1) {
											contLayout.removeAllViews();
											ptrvGv.onHeaderRefreshComplete();
											showToast("已刷新", Toast.LENGTH_SHORT);
										} else if (state == 2) {
											ptrvGv.onFooterRefreshComplete();
											showToast("已加载", Toast.LENGTH_SHORT);
										}
										addView();
									} catch (JSONException e) {
										e.printStackTrace();
									}
								} else {
									if (state == 1) {
										ptrvGv.onHeaderRefreshComplete();
									} else if (state == 2) {
										// Rolls back the page increment so the next pull-up asks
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
	
	public void loadHeadFooterListener() {
		// The callback uses ptrvGv only when state is 1 or 2, and only these listeners set those
		// states.
		ptrvGv = (PullToRefreshView) findViewById(R.id.ptrvGv);
		ptrvGv.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// The short delay runs the reload on the UI thread after the pull gesture returns.
				ptrvGv.postDelayed(new Runnable() {
					@Override
					public void run() {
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
						// data is kept, so the next page is appended after the rows already
						// loaded.
						pageNum += 1;
						state = 2;//标记此刻是加载
						loadData();
					}
				}, 10);
			}
		});
	}

	/**该方法列表布局*/
	private void addView() {
		// Rows are rebuilt from data on every call, so indexes always line up with the click
		// listeners.
		contLayout.removeAllViews();
		for (int i = 0; i < data.size(); i++) {
			View view = getLayoutInflater().inflate(R.layout.at_act_life_list_item1, null);
			AQuery maq = new AQuery(view);
			String title=data.get(i).get("name").toString();
			String phone=data.get(i).get("phone").toString();
			String addres=data.get(i).get("addres").toString();
			String cont=data.get(i).get("cont").toString();
			maq.id(R.id.title).text(title);
			maq.id(R.id.phone).text("电话："+phone);
			maq.id(R.id.adress).text("地址："+addres);
			maq.id(R.id.cont).text(cont);
			int scoreenv=Integer.parseInt(data.get(i).get("scoreenv").toString());
			int scoreserv=Integer.parseInt(data.get(i).get("scoreserv").toString());
			// Float division, e.g. environment 4 and service 3 give a rating of 3.5.
			float avg=(float) (scoreenv+scoreserv)/2;
			RatingBar ratingBar=(RatingBar) maq.id(R.id.rating).getView();
			ratingBar.setRating(avg);
			
			
			String img=data.get(i).get("img").toString();
			// Passes AQuery's memory-cache and file-cache flags (false, true); with an empty img,
			// the image area is then hidden.
			maq.id(R.id.img).image(img, false, true);
			if ("".equals(img)) {
				maq.id(R.id.imgLl).gone();
			}
			maq.id(R.id.go).clicked(new ItemClickListener(i));
			
			contLayout.addView(view);
		}
	}

	private class ItemClickListener implements View.OnClickListener{

		/**
		 * Index into data, valid until data is cleared by a refresh or tab change, which also
		 * removes this row.
		 */
		private int item;
		
		public ItemClickListener(int item) {
			super();
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			String id=data.get(item).get("id").toString();
			String imgs=data.get(item).get("imgs").toString();
			String name=data.get(item).get("name").toString();
			String phone=data.get(item).get("phone").toString();
			String addres=data.get(item).get("addres").toString();
			String cont=data.get(item).get("cont").toString();
			String location=data.get(item).get("location").toString();
			int scoreenv=Integer.parseInt(data.get(item).get("scoreenv").toString());
			int scoreserv=Integer.parseInt(data.get(item).get("scoreserv").toString());
			float avg=(float) (scoreenv+scoreserv)/2;
			// The detail screen gets the full imgs list plus the precomputed average, under the
			// same keys used in the maps.
			Bundle b = new Bundle();
			b.putString("id", id);
			b.putString("title", "医疗救助");
			b.putString("imgs", imgs);
			b.putString("name", name);
			b.putString("phone", phone);
			b.putString("addres", addres);
			b.putString("cont", cont);
			b.putString("location", location);
			b.putInt("scoreenv", scoreenv);
			b.putInt("scoreserv", scoreserv);
			b.putFloat("avg", avg);
			skipPage(ActYiLiaoJiuZhuDetials.class, b);
		}
		
	}
}
