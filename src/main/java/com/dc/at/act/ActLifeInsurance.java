/*
 * Loads a paged list of records from the server, keeps them as maps in data, and rebuilds the
 * whole list view from data after each reply. Pull-down refresh resets to page one and clears
 * data; pull-up asks for the next page and appends it. The state field tells the shared callback
 * which pull started the request, so it can finish the right indicator and roll the page back when
 * no reply arrives. Tapping an item's go view bundles that record's fields and opens
 * ActLifeJXQueryRead.
 */
package com.dc.at.act;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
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

public class ActLifeInsurance extends TemplateModuleHeaderMainFooter {
	/**
	 * Every record loaded so far across all pages; its positions are the indexes ItemClickListener
	 * keeps.
	 */
	private List<Map<String, Object>> data;
	/**
	 * Assigned in loadHeadFooterListener after the first loadData call; the callback touches it
	 * only when state is 1 or 2, which the first load never sets.
	 */
	private PullToRefreshView ptrvGv;
	// 声明列表
	private LinearLayout contLayout;
	// 页数标示
	private int pageNum = 1;
	// 每页数量
	private int pageSize = 15;
	// 刷新标识
	private int state = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadMainUI(R.layout.at_act_baoxianxiangguan);
		aq.id(R.id.title_center).text("保险相关");
		doSth();
	}

	@Override
	public void doSth() {
		contLayout = (LinearLayout) aq.id(R.id.contLl1).getView();
		data = new ArrayList<Map<String, Object>>();
		loadData();
		loadHeadFooterListener();
	}

	/**
	 * Requests page pageNum with pageSize rows for Const.cityid and type 4; the reply is handled
	 * later by the callback below.
	 */
	private void loadData() {

		String url = "http://203.0.113.10:1122/antu/p_easyman/p_easyman_readAntueasymanByPage";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("pageNum", String.valueOf(pageNum));
		params.put("pageSize", String.valueOf(pageSize));
		params.put("cond['cityid']", Const.cityid);
		params.put("cond['types']", "4");

		aq.progress(Util.createLoadingDialog(this)).ajax(url, params, JSONArray.class,
				new AjaxCallback<JSONArray>() {
					@Override
					public void callback(String url, JSONArray object,
							AjaxStatus status) {
						// With no reply, finishes whichever pull started the request; for a
						// pull-up it steps pageNum back, so the next pull asks for the same page
						// again; state then returns to 0.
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
								// The records are read from position 1 of the top-level array.
								JSONArray jsonArray = object.getJSONArray(1);
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject = jsonArray
											.getJSONObject(i);
									String id = jsonObject.getString("id");
									String name = jsonObject.getString("name");
									String addr = jsonObject.getString("addr");
									String location = jsonObject
											.getString("location");
									String phone = jsonObject
											.getString("phone");
									String scoreenv = jsonObject
											.getString("scoreenv");
									String scoreserv = jsonObject
											.getString("scoreserv");
									String imgs = jsonObject.getString("imgs");
									String cont = jsonObject.getString("cont");
									String shortcut = jsonObject
											.getString("shortcut");
									String imagurl = "";
									String scoretaste = jsonObject
											.getString("scoretaste");
									String tag = "";

									// imgs holds HTML. Each img src loses its first two characters
									// and gets the base prepended, so ./upload/a.jpg becomes the
									// base plus upload/a.jpg; sources shorter than two characters
									// are skipped.
									Document doc = Jsoup.parse(imgs);
									Elements e = doc.getElementsByTag("img");
									imgs = "";
									for (Element ele : e) {
										tag = ele.attr("src");
										if (tag.length() < 2) continue;
										tag = tag.substring(2, tag.length());
										String base = "http://203.0.113.10:1122/antu/";
										imagurl = base + tag;
										Log.i("tag", imagurl);
										// Builds a list of all image URLs, each followed by a
										// comma, so two images give url1,url2, with a trailing
										// comma.
										imgs += imagurl + ",";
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
									map.put("scoretaste", scoretaste);
									// img keeps the record's last image URL, or an empty string
									// when it had none; addView later hides the image row in that
									// case.
									map.put("img", imagurl);
									data.add(map);
								}
								// A pull-down cleared data before the request, so data now holds
								// page one only; a pull-up appended the new page after the earlier
								// ones.
								if (state == 1) {
									contLayout.removeAllViews();
									ptrvGv.onHeaderRefreshComplete();

									showToast("已刷新", Toast.LENGTH_SHORT);
								} else if (state == 2) {
									ptrvGv.onFooterRefreshComplete();
									showToast("已加载", Toast.LENGTH_SHORT);
								}
								// Rebuilds the list from all of data, not only from the new rows.
								addView();
							} catch (JSONException e1) {
								e1.printStackTrace();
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
				// After 10 ms, sets the page back to 1 and state to 1, and clears both data and
				// views before loading, so the reply rebuilds from page one alone.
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
						// Pull-up moves to the next page before loading; the callback undoes the
						// increment if no reply arrives.
						pageNum++;
						state = 2;
						loadData();
					}
				}, 10);
			}
		});
	}

	private void addView() {

		// Clears the layout and inflates one item per record, so the views always mirror data in
		// order.
		contLayout.removeAllViews();
		for (int i = 0; i < data.size(); i++) {
			View view = getLayoutInflater().inflate(
					R.layout.at_act_life_list_item1, null);
			AQuery maq = new AQuery(view);
			String title = data.get(i).get("name").toString();
			String phone = data.get(i).get("phone").toString();
			String addres = data.get(i).get("addres").toString();
			String shortcut = data.get(i).get("shortcut").toString();
			maq.id(R.id.title).text(title);
			maq.id(R.id.phone).text(phone);
			maq.id(R.id.adress).text(addres);
			maq.id(R.id.cont).text(shortcut);
			maq.id(R.id.cont).visible();
			maq.id(R.id.rating).gone();
			String img = data.get(i).get("img").toString();
			// Loads the image without the memory cache but with the file cache; the row is then
			// hidden when img is empty.
			maq.id(R.id.img).image(img, false, true);
			if ("".equals(img)) {
				maq.id(R.id.imgLl).gone();
			}
			// Each listener keeps its position i, which is the record's index in data.
			maq.id(R.id.go).clicked(new ItemClickListener(i));
			contLayout.addView(view);
		}
	}

	/**
	 * Reads the record when the click happens, so it sees whatever data holds at that index then.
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
			String cont = data.get(item).get("cont").toString();
			String location = data.get(item).get("location").toString();
			// Scores are stored as strings and parsed here; avg is their mean, so 4, 5 and 3 give
			// 12 / 3f = 4.0.
			int scoreenv = Integer.parseInt(data.get(item).get("scoreenv")
					.toString());
			int scoreserv = Integer.parseInt(data.get(item).get("scoreserv")
					.toString());
			int scoretaste = Integer.parseInt(data.get(item).get("scoretaste")
					.toString());
			float avg = (scoreenv + scoreserv + scoretaste) / 3f;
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
			b.putInt("scoretaste", scoretaste);
			b.putFloat("avg", avg);
			// Passes the bundle to skipPage with ActLifeJXQueryRead as the target screen.
			skipPage(ActLifeJXQueryRead.class, b);
		}
	}
}
