/*
 * Lists lawyer entries for the current city and the parent id from the Intent. They are loaded
 * page by page from the server and shown as inflated cards inside a pull-to-refresh container. Top
 * buttons switch between the plain, nearby and two sorted endpoints, and a popup picks a
 * consultation category; every change resets paging and reloads. Results accumulate in data, and
 * addView rebuilds every card from it after each reply. Paging state in pageNum and state is
 * shared between the pull listeners and the ajax callback, and tapping a card sends its fields to
 * ActFaLvZiXunDetails.
 */
package com.dc.at.act;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dc.antu.R;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;
import com.dc.xandroid.comp.SelectWindow;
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

/**
 * 律师团队
 */

public class ActLvShiTuanDui extends TemplateModuleHeaderMainFooter implements
		View.OnClickListener {

	/**
	 * The near endpoint returns a bare array of entries. The other two return an array whose
	 * element 1 is the entry list.
	 */
	private static final String byPageNearUrl = "http://203.0.113.10:1122/antu/p_lawhelp/p_lawhelp_readAntulawhelpByPageNoCount";
	private static final String byPageUrl = "http://203.0.113.10:1122/antu/p_lawhelp/p_lawhelp_readAntulawhelpByPage";
	private static final String byPageSortUrl = "http://203.0.113.10:1122/antu/p_lawhelp/p_lawhelp_readAntulawhelpByPageSort";

	/**
	 * Values sent as the sort parameter; only serSort1 and profSort1 are used by the buttons
	 * below.
	 */
	public static final String profort2 = "{scoreprof:1}";
	public static final String profSort1 = "{scoreprof:-1}";
	public static final String serSort1 = "{scoreserv:-1}";
	public static final String serSort2 = "{scoreserv:1}";

	private PullToRefreshView ptrvGv;
	private List<Map<String, Object>> data;
	private LinearLayout contLayout;

	private SelectWindow selectWindow;
	private int width;

	/**
	 * Pages start at 1. Each footer pull adds one, and a failed footer load takes it back.
	 */
	private int pageNum = 1;
	private int pageSize = 15;
	/**
	 * 0 is a fresh load, 1 a header refresh, 2 a footer load; the callback uses it to close the
	 * matching spinner.
	 */
	private int state = 0;

	private int types = 0;

	private String url = "";
	private String sort = "";

	private boolean useNearQuery = false;

	/**
	 * Index 0 is the placeholder for no category filter.
	 */
	private String[] cates = { "咨询类型", "婚姻家庭", "劳动纠纷", "损害赔偿", "房产纠纷",
			"公司事务", "合同纠纷", "刑事诉讼", };
	private String cate = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadMainUI(R.layout.at_act_lvshituandui);
		aq.id(R.id.title_center).text("律师团队");
		doSth();
	}

	@Override
	public void doSth() {
		contLayout = (LinearLayout) aq.id(R.id.contLl1).getView();
		data = new ArrayList<Map<String, Object>>();

		selectWindow = new SelectWindow(this);
		selectWindow.setOnWinSelectedListener(lisetener);

		/* 顶部点击菜单 */
		aq.id(R.id.btn1).clicked(this);
		aq.id(R.id.btn2).clicked(this);
		aq.id(R.id.type1).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup width is twice the measured width of type1. width stays 0 until
				// measurementCallBack has run.
				selectWindow.showSelect(cates, ((TextView) v).getText()
						.toString(), R.id.type1, R.id.type1, width * 2,
						8,
						3);
			}
		});
		aq.id(R.id.type2).clicked(this);
		aq.id(R.id.type3).clicked(this);
		aq.id(R.id.type4).clicked(this);

		/* 添加加载监听 */
		loadHeadFooterListener();

		/* 加载律师数据 */
		url = byPageUrl;
		loadData();

		// The measurement is delivered later to measurementCallBack, which stores the width the
		// category popup uses.
		measurement(aq.id(R.id.type1).getView());
	}

	@Override
	protected void measurementCallBack(View view, int w, int h) {
		width = w;
	}

	@Override
	public void onClick(View v) {
		// Near mode and sort are cleared so each button starts a fresh query. The category in cate
		// is kept.
		useNearQuery = false;
		sort = "";
		switch (v.getId()) {
		case R.id.btn1:
		case R.id.btn2:
			url = byPageUrl;
			break;
		case R.id.type1:
			// type1 opens the category popup through its own listener, so it never triggers a
			// reload here.
			return;
		case R.id.type2:
			url = byPageNearUrl;
			useNearQuery = true;
			break;
		case R.id.type3:
			url = byPageSortUrl;
			sort = serSort1;
			break;
		case R.id.type4:
			url = byPageSortUrl;
			sort = profSort1;
			break;
		}
		// Any switch restarts from page 1 with an empty list and no cards.
		state = 0;
		pageNum = 1;
		contLayout.removeAllViews();
		data.clear();
		loadData();
	}

	/* 加载数据 */
	private void loadData() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("pageNum", pageNum + "");
		params.put("pageSize", pageSize + "");
		params.put("cond['cityid']", Const.cityid);
		params.put("cond['pid']", getIntent().getStringExtra("id"));
		// An empty cate or sort is left out of the request entirely.
		if (!"".equals(cate)) {
			params.put("cond['cates']", cate);
		}
		if (!"".equals(sort)) {
			params.put("sort", sort);
		}
		// Nearby queries also send the device position stored on antu.
		if (useNearQuery) {
			params.put("lat", antu.currentLatitude);
			params.put("lng", antu.currentLontitude);
			Log.i("tag", "lat:" + antu.currentLatitude + "  lng:"
					+ antu.currentLontitude);
		}
		Dialog loadingDialog = Util.createLoadingDialog(this);
		aq.progress(loadingDialog).ajax(url, params, JSONArray.class,
				new AjaxCallback<JSONArray>() {
					@Override
					public void callback(String url, JSONArray object,
							AjaxStatus status) {
						if (object == null) {
							if (state == 1) {
								ptrvGv.onHeaderRefreshComplete();
							} else if (state == 2) {
								// A failed footer load rolls the page back, so the next pull asks
								// for the same page again.
								pageNum--;
								ptrvGv.onFooterRefreshComplete();
							}
							state = 0;
							showToast("未连接服务", Toast.LENGTH_SHORT);
						} else {
							try {
								Log.i("tag", object.toString());
								JSONArray array;
								// The result shape depends on the endpoint. Reading element 1 of a
								// near result would take a single entry object, not a list.
								if (useNearQuery) {
									array = object;
								} else {
									array = object.getJSONArray(1);
								}
								for (int i = 0; i < array.length(); i++) {
									JSONObject job = array.getJSONObject(i);
									String id = job.getString("id");
									String name = job.getString("name");
									String addr = job.getString("addr");
									String location = job.getString("location");
									String phone = job.getString("phone");
									int scoreprof = job.getInt("scoreprof");
									int scoreserv = job.getInt("scoreserv");
									int scorepromise = job
											.getInt("scorepromise");
									String imgs = job.getString("imgs");
									String cont = job.getString("cont");
									String shortcut = job.getString("shortcut");

									String img = "";
									// Each img src loses its first two characters and is joined to
									// the server base; srcs under two characters are skipped. For
									// two images ./a.jpg and ./b.jpg, imgs becomes
									// "base/a.jpg,base/b.jpg," with a trailing comma, and img is
									// base/b.jpg. img stays empty when there are none.
									Document doc = Jsoup.parse(imgs);
									Elements e = doc.getElementsByTag("img");
									imgs = "";
									for (Element ele : e) {
										String s = ele.attr("src");
										if (s.length() < 2) continue;
										s = s.substring(2, s.length());
										img = "http://203.0.113.10:1122/antu/"
												+ s;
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
									map.put("scoreprof", scoreprof);
									map.put("scoreserv", scoreserv);
									map.put("scorepromise", scorepromise);
									map.put("imgs", imgs);
									map.put("shortcut", shortcut);
									map.put("img", img);
									data.add(map);
								}
								// On a header refresh the old cards are removed. addView then
								// redraws from data in every successful case.
								if (state == 1) {
									contLayout.removeAllViews();
									ptrvGv.onHeaderRefreshComplete();
									showToast("已刷新", Toast.LENGTH_SHORT);
								} else if (state == 2) {
									ptrvGv.onFooterRefreshComplete();
									showToast("已加载", Toast.LENGTH_SHORT);
								}
								// 添加视图
								addView();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	public void loadHeadFooterListener() {
		ptrvGv = (PullToRefreshView) findViewById(R.id.ptrvGv);
		ptrvGv.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// The reset and reload are posted with a 10 ms delay instead of running inside the
				// pull callback.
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
						++pageNum;
						state = 2;
						loadData();
					}
				}, 10);
			}
		});
	}

	/* 绘制布局 */
	private void addView() {
		// Every card is rebuilt from data each time, so a footer load also redraws the earlier
		// pages.
		contLayout.removeAllViews();
		for (int i = 0; i < data.size(); i++) {
			View view = getLayoutInflater().inflate(
					R.layout.at_act_life_list_item1, null);
			AQuery maq = new AQuery(view);
			String title = data.get(i).get("name").toString();
			String phone = data.get(i).get("phone").toString();
			String addres = data.get(i).get("addres").toString();
			String cont = data.get(i).get("cont")
					.toString();
			maq.id(R.id.title).text(title);
			maq.id(R.id.phone).text("电话：" + phone);
			maq.id(R.id.adress).text("地址：" + addres);
			maq.id(R.id.cont).text(cont);
			int scoreprof = Integer.parseInt(data.get(i).get("scoreprof")
					.toString());
			int scoreserv = Integer.parseInt(data.get(i).get("scoreserv")
					.toString());
			int scorepromise = Integer.parseInt(data.get(i).get("scorepromise")
					.toString());
			// The rating is the plain mean of the three scores. For example, 4, 5 and 3 give 4.0.
			float avg = (scoreprof + scoreserv + scorepromise) / 3f;
			RatingBar ratingBar = (RatingBar) maq.id(R.id.rating).getView();
			ratingBar.setRating(avg);
			String img = data.get(i).get("img").toString();
			maq.id(R.id.img).image(img, false, true);
			// Cards with no image hide their whole image area.
			if("".equals(img)){
				maq.id(R.id.imgLl).gone();
			}
			// Each card's listener holds its own index into data.
			maq.id(R.id.go).clicked(new ItemClickListener(i));
			contLayout.addView(view);
		}
	}

	/**
	 * The row is read from data when the card is clicked, not when it is drawn. The index is only
	 * valid while data still matches the cards on screen.
	 */
	private class ItemClickListener implements View.OnClickListener {
		private int item;

		public ItemClickListener(int item) {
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
			int scoreprof = Integer.parseInt(data.get(item).get("scoreprof")
					.toString());
			int scoreserv = Integer.parseInt(data.get(item).get("scoreserv")
					.toString());
			int scorepromise = Integer.parseInt(data.get(item)
					.get("scorepromise").toString());
			float avg = (scoreprof + scoreserv + scorepromise) / 3f;

			Bundle b = new Bundle();
			b.putString("id", id);
			b.putString("imgs", imgs);
			b.putString("name", name);
			b.putString("phone", phone);
			b.putString("addres", addres);
			b.putString("location", location);
			b.putInt("scoreprof", scoreprof);
			b.putInt("scoreserv", scoreserv);
			b.putInt("scorepromise", scorepromise);
			b.putFloat("avg", avg);
			// Besides the entry fields, the detail screen receives types 2 and the header title
			// 律师团队.
			b.putInt("types", 2);
			b.putString("headTitle","律师团队");
			skipPage(ActFaLvZiXunDetails.class, b);
		}
	}

	/* 下拉菜单的监听 */
	private SelectWindow.OnWinSelectedListener lisetener = new SelectWindow.OnWinSelectedListener() {
		@Override
		public void callback(String result) {
			// Choosing the placeholder clears the filter, and any other label is sent as the
			// category. Paging then restarts as after a button switch, keeping the current
			// endpoint and sort.
			if (cates[0].equals(result)) {
				cate = "";
			} else {
				cate = result;
			}

			state = 0;
			pageNum = 1;
			contLayout.removeAllViews();
			data.clear();
			loadData();
		}
	};
}
