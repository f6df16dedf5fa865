/*
 * Lists shops fetched from a paged server endpoint, with category buttons, sort and nearby
 * filters, and pull-to-refresh paging. onClick and the two refresh listeners set the shared fields
 * (pageNum, state, types, sort, keyWord, url, useNearQuery) and then call loadData, which builds
 * the request from them. Its callback parses each JSON record into a map appended to data, and
 * addView rebuilds every row from data. The go button on each row opens ActLifeRepairRead with
 * that record's fields in a Bundle. state tells the callback which refresh indicator to close and
 * which toast to show.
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

public class ActLifeRepair extends TemplateModuleHeaderMainFooter implements
		View.OnClickListener {
	
	/**
	 * Holds one map per shop in arrival order; rows and ItemClickListener refer to entries by list
	 * position.
	 */
	private List<Map<String, Object>> data;
	private PullToRefreshView ptrvGv;
	/**
	 * Counts from 1: a footer pull adds 1, and a header pull or any button click resets it to 1.
	 */
	private int pageNum = 1;
	private int pageSize = 15;
	private int state = 0;// 刷新状态(0:初始化,1,刷新,2:加载)
	private int types = 2;// 类型 维修店 养护店
	private String keyWord = ""; // 关键字查询
	/**
	 * Holds one of the three endpoint constants at the end of the class.
	 */
	private String url = "";// 链接 根据不同的查询方式使用不同的链接
	private String sort = "";
	/**
	 * This flag also changes the shape of the reply: nearby replies are a bare record array, while
	 * the others carry the records at index 1.
	 */
	private boolean useNearQuery = false;// 是否使用附近地点查询
	private LinearLayout contLayout;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadMainUI(R.layout.at_act_life_repair);
		aq.id(R.id.title_center).text("维修.养护.加油");
		
		try {
			doSth();
		} catch (Exception e) {
		}
	}

	@Override
	public void doSth() {
		contLayout = (LinearLayout)aq.id(R.id.contLl1).getView();
		data = new ArrayList<Map<String, Object>>();
		aq.id(R.id.btn1).clicked(this);
		aq.id(R.id.btn2).clicked(this);
		aq.id(R.id.btn3).clicked(this);
		aq.id(R.id.type1).clicked(this);
		aq.id(R.id.type2).clicked(this);
		aq.id(R.id.type3).clicked(this);
		aq.id(R.id.type4).clicked(this);
		loadHeadFooterListener();
		// The first load uses plain paging with state 0, so no refresh indicator is closed and no
		// toast is shown.
		url = byPageUrl;
		loadData();
	}

	private void loadData() {
		Map<String, Object> params = new HashMap<String, Object>();
		// Numbers are sent as strings, and the cond['...'] keys are sent as literal parameter
		// names.
		params.put("pageNum", pageNum + "");
		params.put("pageSize", pageSize + "");
		params.put("cond['types']", types + "");
		params.put("cond['cityid']", Const.cityid);
		// A sort is sent only after one of the type2 to type4 buttons has set it.
		if(!"".equals(sort)){
			params.put("sort", sort);
		}
		if(useNearQuery){
			params.put("lat", antu.currentLatitude);
			params.put("lng", antu.currentLontitude);
			Log.i("tag", "lat:"+antu.currentLatitude+"  lng:"+antu.currentLontitude);
		}
		if (!"".equals(keyWord)) {
			params.put("cond['name']", keyWord);
		}
		aq.progress(Util.createLoadingDialog(this)).ajax(url, params,
				JSONArray.class, new AjaxCallback<JSONArray>() {

					@Override
					public void callback(String url, JSONArray object,
							AjaxStatus status) {
						// 定义一个参数为 string的回调方法传入的参数是服务器上对应的路径 第二个参数object 代表服务器返回的结果
						// 第三个其实就是判断是否请求成功
						if (object == null) {
							// If a footer load fails, the page increment is undone, so the next
							// pull asks for the same page again: for example, failing on page 3
							// puts pageNum back to 2, and the next pull asks for 3 again.
							if (state == 1) {
								ptrvGv.onHeaderRefreshComplete();
							} else if (state == 2) {
								pageNum--;
								ptrvGv.onFooterRefreshComplete();
							}
							// state returns to 0 only on this failure path.
							state = 0;
							showToast("未连接服务", Toast.LENGTH_SHORT);
						} else {
							try {
								Log.i("tag", object.toString());
								JSONArray jArray = null;
								if(useNearQuery){
									jArray = object;
								}else{
									// With a reply such as [x, [{...},{...}]], only the array at
									// index 1 is read.
									jArray = object.getJSONArray(1);
								}
								for (int i = 0; i < jArray.length(); i++) {
									// A missing field throws JSONException and ends the loop, so
									// records already added from this page stay in data, but
									// addView is not called.
									JSONObject obj = jArray.getJSONObject(i);
									String id = obj.getString("id");
									String name = obj.getString("name");
									String addr = obj.getString("addr");
									String location = obj.getString("location");
									String phone = obj.getString("phone");
									int scoreenv = obj.getInt("scoreenv");
									int scoreserv = obj.getInt("scoreserv");
									String imgs = obj.getString("imgs");
									String cont = obj.getString("cont");
									String shortcut = obj.getString("shortcut");
									int scoretaste = obj.getInt("scoretaste");
									// img gathers every image URL, each followed by a comma, for
									// the detail page, and img2 ends up holding the last one as
									// the thumbnail; with two tags, img is "u1,u2," and img2 is
									// u2. Both stay "" when there is no img tag.
									String img = "";
									String img2 = "";
									Document doc = Jsoup.parse(imgs);
									Elements src = doc.getElementsByTag("img");
									for (Element element : src) {
										String ss = element.attr("src");
										// The first two characters of each src are dropped, so
										// "ab/x.jpg" becomes "/x.jpg". A src shorter than two
										// characters names no file and is skipped.
										if (ss.length() < 2) continue;
										ss = ss.substring(2,ss.length());
										img2 = "http://203.0.113.1:1122/antu/"+ss;
										Log.i("tag", img2);
										img += img2+",";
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
									map.put("imgs", img);
									map.put("shortcut", shortcut);
									map.put("scoretaste", scoretaste);
									map.put("img", img2);
									data.add(map);
								}
								// A header refresh clears the rows here as well, though addView
								// clears them again anyway.
								if (state == 1) {
									contLayout.removeAllViews();
									ptrvGv.onHeaderRefreshComplete();
									showToast("已刷新", Toast.LENGTH_SHORT);
								} else if (state == 2) {
									ptrvGv.onFooterRefreshComplete();
									showToast("已加载", Toast.LENGTH_SHORT);
								}
								// Rebuilds the rows for all of data, not just the page that has
								// just arrived.
								addView();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

				});
	}

	/* 下拉刷新控件回调事件 */
	public void loadHeadFooterListener() {
		ptrvGv = (PullToRefreshView)findViewById(R.id.ptrvGv);
		ptrvGv.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(final PullToRefreshView view) {
				// Posting with a 10 ms delay runs the reload from the view's message queue once
				// the refresh callback has returned.
				ptrvGv.postDelayed(new Runnable() {
					@Override
					public void run() {
						// A pull-down refresh restarts at page 1 and clears data and its rows
						// before the request, so the reply replaces the list.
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
			public void onFooterRefresh(final PullToRefreshView view) {
				ptrvGv.postDelayed(new Runnable() {
					@Override
					public void run() {
						// data is kept, so the next page's records are appended after the current
						// ones.
						pageNum += 1;
						state = 2;
						loadData();
					}
				}, 10);
			}
		});
	}

	/**
	 * Inflates a fresh row for every entry, so the work grows with the total number of records
	 * loaded.
	 */
	private void addView() {
		contLayout.removeAllViews();
		for (int i = 0; i < data.size(); i++) {
			
			
			View view = getLayoutInflater().inflate(R.layout.at_act_life_list_item1, null);
			AQuery maq = new AQuery(view);
			String title = data.get(i).get("name").toString();
			String phone = data.get(i).get("phone").toString();
			String addres = data.get(i).get("addres").toString();
			String cont = data.get(i).get("cont").toString();
			maq.id(R.id.title).text(title);
			maq.id(R.id.phone).text("电话："+phone);
			maq.id(R.id.adress).text("地址："+addres);
			maq.id(R.id.cont).text(cont);
			// 评分
			int scoreenv = Integer.parseInt(data.get(i).get("scoreenv").toString());
			int scoreserv = Integer.parseInt(data.get(i).get("scoreserv").toString());
			int scoretaste = Integer.parseInt(data.get(i).get("scoretaste").toString());
			// Plain mean of the three scores: for example, 4, 5 and 3 give a rating of 4.0.
			float avg = (scoreenv+scoreserv+scoretaste)/3.0f;
			RatingBar bar = (RatingBar) maq.id(R.id.rating).getView();
	        bar.setRating(avg);
			
	        // 图片
	        String img = data.get(i).get("img").toString();
			maq.id(R.id.img).image(img, false, true);
			// An empty thumbnail URL hides the whole image container; image() has already been
			// called with it.
			if("".equals(img)){
				maq.id(R.id.imgLl).gone();
			}
			// Each listener keeps the row position i, which refers into data as it is when the row
			// is clicked.
			maq.id(R.id.go).clicked(new ItemClickListener(i));
			
			contLayout.addView(view);
		}
	}
	
	/**
	 * Reads the record's fields at click time by stored position, recomputes the same average as
	 * addView, and passes everything to ActLifeRepairRead.
	 */
	private class ItemClickListener implements View.OnClickListener{
		private int item;
		public ItemClickListener(int item){
			this.item = item;
		}
		@Override
		public void onClick(View v) {
			String id = data.get(item).get("id").toString();
			String imgs = data.get(item).get("imgs").toString();
			String name = data.get(item).get("name").toString();
			String phone = data.get(item).get("phone").toString();
			String addres = data.get(item).get("addres").toString();
			String location = data.get(item).get("location").toString();
			int scoreenv = Integer.parseInt(data.get(item).get("scoreenv").toString());
			int scoreserv = Integer.parseInt(data.get(item).get("scoreserv").toString());
			int scoretaste = Integer.parseInt(data.get(item).get("scoretaste").toString());
			float avg = (scoreenv+scoreserv+scoretaste)/3.0f;
			Bundle b = new Bundle();
			b.putString("id", id);
			b.putString("imgs", imgs);
			b.putString("name", name);
			b.putString("phone", phone);
			b.putString("addres", addres);
			b.putString("location", location);
			b.putInt("scoreenv", scoreenv);
			b.putInt("scoreserv", scoreserv);
			b.putInt("scoretaste", scoretaste);
			b.putFloat("avg", avg);
			skipPage(ActLifeRepairRead.class, b);
		}
	}

	@Override
	public void onClick(View v) {
		// Each click first clears the nearby flag and the sort, so filters never combine: a sort
		// button turns nearby off, while the type buttons keep the current types and keyWord.
		useNearQuery = false;
		sort = "";
		switch (v.getId()) {
		case R.id.btn1:
			types = 2;
			keyWord = "";
			url = byPageUrl;
			aq.id(R.id.btn1)
					.backgroundColor(getResources().getColor(R.color.shallowGreenColor));
			aq.id(R.id.btn2)
					.backgroundColor(getResources().getColor(R.color.defaultColor));
			aq.id(R.id.btn3)
					.backgroundColor(getResources().getColor(R.color.defaultColor));
			break;
		case R.id.btn2:
			types = 7;
			keyWord = "";
			url = byPageUrl;
			aq.id(R.id.btn1)
					.backgroundColor(getResources().getColor(R.color.defaultColor));
			aq.id(R.id.btn2)
					.backgroundColor(getResources().getColor(R.color.shallowGreenColor));
			aq.id(R.id.btn3)
					.backgroundColor(getResources().getColor(R.color.defaultColor));
			break;
		case R.id.btn3:
			types = 3;
			keyWord = "";
			url = byPageUrl;
			aq.id(R.id.btn1)
					.backgroundColor(getResources().getColor(R.color.defaultColor));
			aq.id(R.id.btn2)
					.backgroundColor(getResources().getColor(R.color.defaultColor));
			aq.id(R.id.btn3)
					.backgroundColor(getResources().getColor(R.color.shallowGreenColor));
			break;
		case R.id.type1:
			url = byPageNearUrl;
			useNearQuery = true;
			break;
		case R.id.type2:
			url = byPageSortUrl; 
			sort = serSort1;// 按服务得分从高到低
			break;
		case R.id.type3:
			url = byPageSortUrl;
			sort = envSort1;// 按环境得分从高到低
			break;
		case R.id.type4:
			url = byPageSortUrl;
			sort = tasteSort1;// 按口味得分从高到低
			break;
		default:
			break;
		}
		// Every click, including an unmatched id through default, restarts the list at page 1 with
		// state 0 and empties it before reloading.
		state = 0;
		pageNum = 1;
		contLayout.removeAllViews();
		data.clear();
		loadData();
	}

	private static final String byPageUrl = "http://203.0.113.1:1122/antu/p_easyman/p_easyman_readAntueasymanByPage";
	private static final String byPageSortUrl = "http://203.0.113.1:1122/antu/p_easyman/p_easyman_readAntueasymanByPageSort";
	private static final String byPageNearUrl = "http://203.0.113.1:1122/antu/p_easyman/p_easyman_readAntueasymanByPageNear";
	/**
	 * These strings are sent unchanged as the sort parameter by the type2 to type4 buttons.
	 */
	public static final String serSort1 = "{scoreserv:-1}";// 按服务由高到低
	public static final String serSort2 = "{scoreserv:1}";// 按服务由低到高
	public static final String envSort1 = "{scoreenv:-1}";// 按环境由高到低
	public static final String envSort2 = "{scoreenv:1}";// 按环境由低到高
	public static final String tasteSort1 = "{scoretaste:-1}";// 按口味由高到低
	public static final String tasteSort2 = "{scoretaste:1}";// 按口味由低到高
}
