/*
 * Loads a paged list of medical-aid entries (condition types 5) from the server as JSON. Each
 * entry becomes a map in data, and addView redraws every entry as a row in contLayout. Pull-down
 * refresh resets to page 1 and clears data. Pull-up load asks for the next page and adds it to
 * data. The shared fields pageNum and state tell the single Ajax callback which pull it is
 * finishing. A row's go button sends that entry's details, with an average score, to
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

public class ActLifeMedicalCare extends TemplateModuleHeaderMainFooter {
	private LinearLayout contLayout;
	/**
	 * Pages are numbered from 1 and sent to the server as a string.
	 */
	private int pageNum = 1;
	private int pageSize = 15;
	private PullToRefreshView ptrvGv;
	/**
	 * Only the failure path sets this back to 0. After a successful load it keeps its last value.
	 */
	private int state = 0; // 0：初始状态 1：刷新 2：加载

	/**
	 * Adds up across pages. Only the header refresh clears it.
	 */
	private List<Map<String, Object>> data;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadMainUI(R.layout.at_act_life_insurance);
		aq.id(R.id.title_center).text("医疗救助");
		doSth();
	}

	@Override
	public void doSth() {
		contLayout = (LinearLayout) aq.id(R.id.contLl).getView();
		data = new ArrayList<Map<String, Object>>();
		// loadData runs before ptrvGv is assigned in loadHeadFooterListener. The first callback
		// still works, because state is 0 then and the ptrvGv calls run only when state is 1 or 2.
		loadData();
		loadHeadFooterListener();
	}

	private void loadData() {
		String url = "http://203.0.113.10:1122/antu"
				+ "/p_easyman/p_easyman_readAntueasymanByPage";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("pageNum", pageNum + "");
		params.put("pageSize", pageSize + "");
		params.put("cond['types']", "5");
		// The loading dialog is passed to progress and covers the request.
		aq.progress(Util.createLoadingDialog(this)).ajax(url, params,
				JSONArray.class, new AjaxCallback<JSONArray>() {
					@Override
					public void callback(String url, JSONArray jsonArray,
							AjaxStatus status) {
						if (jsonArray == null) {
							if (state == 1) {
								ptrvGv.onHeaderRefreshComplete();
							} else if (state == 2) {
								// A failed load-more undoes its page step. For example, if page 3
								// fails, pageNum goes back to 2, so the next pull asks for page 3
								// again.
								pageNum--;
								ptrvGv.onFooterRefreshComplete();
							}
							state = 0;
							showToast("未连接服务", Toast.LENGTH_SHORT);
							return;
						} else {
							try {
								// The entries are read from index 1 of the top-level array, and
								// index 0 is not read. If a key is missing, getString throws. The
								// loop then stops, the entries already added stay in data, and the
								// completion calls and addView below are skipped.
								jsonArray = jsonArray.getJSONArray(1);
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject object = jsonArray
											.getJSONObject(i);
									String id = object.getString("id");
									String name = object.getString("name");
									String addr = object.getString("addr");
									String location = object.getString("location");
									String phone = object.getString("phone");
									String scoreenv = object
											.getString("scoreenv");
									String scoreserv = object
											.getString("scoreserv");
									String imgs = object.getString("imgs");
									String cont = object.getString("cont");
									String shortcut = object
											.getString("shortcut");
									String scoretaste = object
											.getString("scoretaste");
									String tag = "";
									String img = "";
									// The imgs field is parsed as HTML, and the src of each img
									// tag is turned into a full address. imgs ends up as a list
									// with a trailing comma, such as "a,b,". img keeps the last
									// address, or "" if there was none.
									Document doc = Jsoup.parse(imgs);
									Elements e = doc.getElementsByTag("img");
									imgs = "";
									for (Element element : e) {
										tag = element.attr("src");
										// Assumes each src begins with a two-character prefix to
										// drop. For example, "./up/a.jpg" becomes "up/a.jpg"
										// before the base path is added. A shorter src names no
										// file and is skipped.
										if (tag.length() < 2) continue;
										tag = tag
												.substring(2, tag.length());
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
									map.put("scoretaste", scoretaste);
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
								// Every row is drawn again from the whole of data, not only the
								// new page.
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
			public void onHeaderRefresh(final PullToRefreshView view) {

				// Each pull runs its work after a 10 ms delay on the view's thread.
				ptrvGv.postDelayed(new Runnable() {
					@Override
					public void run() {
						pageNum = 1;
						state = 1;
						// Clearing data and its rows before the request means a failed refresh
						// leaves the list empty until the next successful load.
						data.clear();
						contLayout.removeAllViews();
						loadData();
					}
				}, 10);

			}
		});
		// 上拉加载
		ptrvGv.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(final PullToRefreshView view) {
				ptrvGv.postDelayed(new Runnable() {
					@Override
					public void run() {
						// The page number goes up before the request is sent. The failure path
						// above moves it back.
						pageNum++;
						state = 2;
						loadData();
					}
				}, 10);

			}
		});
	}

	/**
	 * Clears contLayout and inflates one row per entry in data. The image view is hidden when the
	 * entry has no image address.
	 */
	private void addView() {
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
			// With AQuery's image(url, memCache, fileCache), this loads the picture with the
			// memory cache off and the file cache on.
			maq.id(R.id.img).image(img, false, true);
			if ("".equals(img)) {
				maq.id(R.id.img).gone();
			}
			// Each button keeps its row's index into data, so data must not be cleared before a
			// tap is handled.
			maq.id(R.id.go).clicked(new ItemClickListener(i));
			contLayout.addView(view);
		}
	}

	private class ItemClickListener implements View.OnClickListener {
		private int item;

		/**
		 * Holds the row index into data at the time of drawing.
		 */
		public ItemClickListener(int item) {
			this.item = item;
		}

		@Override
		public void onClick(View view) {
			String id = data.get(item).get("id").toString();
			String imgs = data.get(item).get("imgs").toString();
			String name = data.get(item).get("name").toString();
			String phone = data.get(item).get("phone").toString();
			String addres = data.get(item).get("addres").toString();
			String cont = data.get(item).get("cont").toString();
			String location = data.get(item).get("location").toString();
			// The three scores must be integer strings, because parseInt throws on anything else.
			int scoreenv = Integer.parseInt(data.get(item).get("scoreenv")
					.toString());
			int scoreserv = Integer.parseInt(data.get(item).get("scoreserv")
					.toString());
			int scoretaste = Integer.parseInt(data.get(item).get("scoretaste")
					.toString());
			// Dividing by 3f keeps the fraction. For example, 4, 4 and 5 give 13 / 3f ≈ 4.33.
			float avg = (scoreenv + scoreserv + scoretaste) / 3f;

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
			b.putInt("scoretaste", scoretaste);
			b.putFloat("avg", avg);
			// Hands the bundle, titled "医疗救助", to skipPage along with ActLifeJXQueryRead.class.
			skipPage(ActLifeJXQueryRead.class, b);
		}
	}

}
