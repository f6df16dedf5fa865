/*
 * Shows a grid of recommended entries fetched once from the server, and opens a category list when
 * one of two buttons is tapped. loadData requests the first page of items of a fixed type. It
 * turns each JSON object into a string map with a resolved image address and appends it to data,
 * the list the adapter shares. sort then regroups data so that game entries and other entries
 * alternate, pads the shorter group with blank maps, and notifies the adapter.
 */
package com.dc.at.act;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.GridView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dc.antu.R;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;
import com.dc.xandroid.comp.YingYongTuiJianAdapter;
import com.dc.xandroid.util.Util;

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
 * 应用推荐
 */
public class ActYingYongTuiJian extends TemplateModuleHeaderMainFooter
		implements View.OnClickListener {

	private GridView gridView;
	/**
	 * Backing list shared with the adapter. It is changed in place and never replaced after doSth.
	 */
	private List<Map<String, String>> data;
	private YingYongTuiJianAdapter adapter;

	private int state = 0;
	private int pageNum = 1;
	private int pageSize = 25;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadMainUI(R.layout.at_act_yingyongtuijian);
		aq.id(R.id.title_center).text("应用推荐");
		doSth();
	}

	@Override
	public void doSth() {
		aq.id(R.id.btn1).clicked(this);
		aq.id(R.id.btn2).clicked(this);
		gridView = aq.id(R.id.gridView).getGridView();
		data = new ArrayList<Map<String, String>>();
		adapter = new YingYongTuiJianAdapter(this, data);
		gridView.setAdapter(adapter);
		loadData();

	}

	@Override
	public void onClick(View v) {
		// btn1 opens the list with the games category. Any other view using this listener, here
		// btn2, opens the software category.
		if (v.getId() == R.id.btn1) {
			skipPage(ActYingYongTuiJianGamesOrApps.class, "cate", "游戏");
		} else {
			skipPage(ActYingYongTuiJianGamesOrApps.class, "cate", "软件");
		}
	}

	/**
	 * 加载数据
	 */
	private void loadData() {

		String url = "http://203.0.113.10:1122/antu/p_soft/p_soft_readAntusoftByPage";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("pageNum", pageNum);
		params.put("pageSize", pageSize);
		params.put("cond['types']", "特别推荐");
		aq.progress(Util.createLoadingDialog(this))
				.ajax(url, params, JSONArray.class, new AjaxCallback<JSONArray>() {
					@Override
					public void callback(String url, JSONArray object,
							AjaxStatus status) {
						if (object != null) {
							try {
								// Element 1 of the response holds the item list. A missing key
								// throws JSONException, so for that response sort and the adapter
								// refresh do not run.
								JSONArray jsonArr = object.getJSONArray(1);
								Log.i("tag", object.toString());

								for (int i = 0; i < jsonArr.length(); i++) {
									JSONObject jsonObj = jsonArr.getJSONObject(i);
									String id = jsonObj.getString("id");
									String title = jsonObj.getString("title");
									String cate = jsonObj.getString("cate");
									String types = jsonObj.getString("types");
									String downlink = jsonObj.getString("downlink");
									String img = jsonObj.getString("img");
									String desc = jsonObj.getString("desc");

									// 此处是解析服务器传过来的图片地址
									Document doc = Jsoup.parse(img);
									// img arrives as an HTML fragment. The src of its last img
									// tag, minus its first two characters, is appended to the
									// server base. With no img tag the raw string is kept. A src
									// shorter than two characters names no file and is skipped.
									Elements e = doc.getElementsByTag("img");
									for (Element ele : e) {
										String tag = ele.attr("src");
										if (tag.length() < 2) continue;
										tag = tag.substring(2, tag.length());
										img = "http://203.0.113.10:1122/antu/" + tag;
									}

									Map<String, String> map = new HashMap<String, String>();
									map.put("id", id);
									map.put("title", title);
									map.put("cate", cate);
									map.put("types", types);
									map.put("downlink", downlink);
									map.put("img", img);
									map.put("desc", desc);
									data.add(map);
								}
								
								sort(); // 排序

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	private void sort() {

		// With nothing to regroup, this returns before notifying the adapter.
		if (data.size() == 0) {
			return;
		}

		List<Map<String, String>> games = new ArrayList<Map<String, String>>();
		List<Map<String, String>> apps = new ArrayList<Map<String, String>>();

		for (int i = 0; i < data.size(); i++) {
			Map<String, String> map = data.get(i);
			String cate = map.get("cate");
			// Entries whose cate equals the games label go to games. Everything else, including a
			// blank cate, goes to apps.
			if ("游戏".equals(cate)) {
				games.add(map);
			} else {
				apps.add(map);
			}
		}

		/**
		 * 以游戏列表为标准，让应用列表填满游戏列表的空位。
		 * 游戏列表和应用列表不足的补上空值。
		 */
		int d_value = games.size() - apps.size();
		// Pads the shorter list so both lists have the same size. For example, 3 games and 1 app
		// add 2 blank apps. When the sizes are equal, nothing is added.
		if (d_value > 0) {
			completion(apps, Math.abs(d_value));
		} else {
			completion(games, Math.abs(d_value));
		}

		data.clear();
		data.addAll(games);

		for (int i = 0; i < apps.size(); i++) {
			// Inserting at positions 1, 3, 5 and so on interleaves the two lists. Games g0 g1 with
			// apps a0 and a blank e become g0 a0 g1 e. Equal sizes keep each index within bounds.
			int index = i * 2 + 1;
			data.add(index, apps.get(i));
		}

		adapter.notifyDataSetChanged();

	}

	/**
	 * Appends d_value maps with every key set to empty, so the adapter sees the same keys as on
	 * real items. A d_value of 0 adds nothing.
	 */
	private void completion(List<Map<String, String>> list, int d_value) {
		for (int i = 0; i < d_value; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", "");
			map.put("title", "");
			map.put("cate", "");
			map.put("types", "");
			map.put("downlink", "");
			map.put("img", "");
			map.put("desc", "");
			list.add(map);
		}
	}
}
