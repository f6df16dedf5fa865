/*
 * Lists one category's entries page by page. The list is filtered by the category passed in the
 * intent extra cate and by a type chosen with three buttons. loadData posts pageNum, pageSize,
 * category and type, and appends the parsed items to data, which the grid adapter shares.
 * Pull-down and pull-up handlers set state before calling loadData, and the callback reads state
 * to end the matching gesture, show a toast and, on failure, undo the page step. Changing the type
 * clears the list and restarts at page 1.
 */
package com.dc.at.act;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dc.antu.R;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;
import com.dc.xandroid.comp.YingYongTuiJianAdapter;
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
 * 游戏或软件
 */
public class ActYingYongTuiJianGamesOrApps extends TemplateModuleHeaderMainFooter
		implements View.OnClickListener {

	private GridView gridView;
	private List<Map<String, String>> data;
	private YingYongTuiJianAdapter adapter;

	private int state = 0; // 0为默认加载、1为下拉、2为上拉
	private int pageNum = 1;
	private int pageSize = 16;
	private PullToRefreshView ptrvGv;
	/**
	 * Category from the launching intent. It is used as the title and as a query condition on
	 * every request.
	 */
	private String cate;
	/**
	 * Type condition sent with each request. It starts at the first button's value and is replaced
	 * in onClick.
	 */
	private String types = "特别推荐";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadMainUI(R.layout.at_act_yingyongtuijian_games_apps);
		cate = getIntent().getStringExtra("cate");
		aq.id(R.id.title_center).text(cate);
		doSth();
	}

	@Override
	public void doSth() {
		aq.id(R.id.btn1).clicked(this);
		aq.id(R.id.btn2).clicked(this);
		aq.id(R.id.btn3).clicked(this);
		gridView = aq.id(R.id.gridView).getGridView();
		data = new ArrayList<Map<String, String>>();

		adapter = new YingYongTuiJianAdapter(this, data);
		gridView.setAdapter(adapter);

		// Sets ptrvGv before the first request, because the load callback uses it to end a pull.
		loadHeadFooterListener();

		loadData();
	}

	/**
	 * 加载数据
	 */
	private void loadData() {

		String url = "http://203.0.113.10:1122/antu/p_soft/p_soft_readAntusoftByPage";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("pageNum", pageNum);
		params.put("pageSize", pageSize);
		params.put("cond['cate']", cate);
		params.put("cond['types']", types);
		aq.progress(Util.createLoadingDialog(this))
				.ajax(url, params, JSONArray.class, new AjaxCallback<JSONArray>() {
					@Override
					public void callback(String url, JSONArray object,
							AjaxStatus status) {
						if (object != null) {
							try {
								// Element 1 of the response holds the item list. A JSONException
								// stops the loop and ends the pull as a failed request does.
								JSONArray jsonArr = object.getJSONArray(1);
								for (int i = 0; i < jsonArr.length(); i++) {
									JSONObject jsonObj = jsonArr.getJSONObject(i);
									String id = jsonObj.getString("id");
									String title = jsonObj.getString("title");
									// These locals shadow the cate and types fields. The parsed
									// values go only into the map, and the query fields stay
									// unchanged.
									String cate = jsonObj.getString("cate");
									String types = jsonObj.getString("types");
									String downlink = jsonObj.getString("downlink");
									String img = jsonObj.getString("img");
									String desc = jsonObj.getString("desc");

									// 此处是解析服务器传过来的图片地址
									Document doc = Jsoup.parse(img);
									Elements e = doc.getElementsByTag("img");
									// Keeps the last img src, minus its first two characters,
									// under the server base. Without an img tag the raw string
									// stays. A src shorter than two characters is skipped.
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

								// state is not reset on success. It still names the last gesture
								// until a failure, a type change or the next pull sets it.
								if (state == 1) {
									ptrvGv.onHeaderRefreshComplete();
									showToast("已刷新", Toast.LENGTH_SHORT);
								} else if (state == 2) {
									ptrvGv.onFooterRefreshComplete();
									showToast("已加载", Toast.LENGTH_SHORT);
								}
								adapter.notifyDataSetChanged();

							} catch (JSONException e) {
								e.printStackTrace();
								object = null;
							}
						}
						// Reached on a null response or after a parse error. A failed pull-up
						// steps pageNum back, so the next pull-up asks for the same page again.
						if (object == null) {
							if (state == 1) {
								ptrvGv.onHeaderRefreshComplete();
							} else if (state == 2) {
								pageNum--;
								ptrvGv.onFooterRefreshComplete();
							}
							state = 0;
						}
					}
				});
	}

	public void loadHeadFooterListener() {
		ptrvGv = (PullToRefreshView) findViewById(R.id.ptrvGv);
		ptrvGv.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// The reload runs 100 ms later on the view's UI thread. It clears data and
				// restarts from page 1 before fetching.
				ptrvGv.postDelayed(new Runnable() {
					@Override
					public void run() {
						pageNum = 1;
						state = 1;
						data.clear();
						adapter.notifyDataSetChanged();
						loadData();
					}
				}, 100);
			}
		});

		ptrvGv.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				ptrvGv.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Advances the page before loading. A failed request undoes this step in
						// the callback.
						pageNum++;
						state = 2;
						loadData();
					}
				}, 100);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn1:
			types = "特别推荐";
			break;
		case R.id.btn2:
			types = "最新";
			break;
		case R.id.btn3:
			types = "最热";
			break;
		default:
			break;
		}
		// A type change drops the shown items and restarts paging from page 1 as a plain load with
		// state 0, so the callback ends no refresh gesture.
		data.clear();
		adapter.notifyDataSetChanged();
		pageNum = 1;
		state = 0;
		loadData();
	}
}
