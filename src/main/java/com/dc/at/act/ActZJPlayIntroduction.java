/*
 * A searchable list of scenic spots, loaded one page at a time. loadData fetches a page filtered
 * by the search text, appends its rows to data and calls addView, which inflates rows for the
 * current page only. The search button and a header pull reset to page 1 and clear the list. A
 * footer pull moves on to the next page. state records which gesture started a load, so the
 * callback ends the right refresh and rolls pageNum back when a footer load fails.
 */
package com.dc.at.act;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dc.antu.R;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;
import com.dc.xandroid.util.ImageSrcUtil;
import com.dc.xandroid.util.JSONUtil;
import com.dc.xandroid.util.Util;
import com.miloisbadboy.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActZJPlayIntroduction extends TemplateModuleHeaderMainFooter {

	/**
	 * Every loaded row in display order; a row's index here is the index its ItemClickListener
	 * keeps.
	 */
	private List<Map<String, Object>> data;
	private LinearLayout contLayout;

	private int pageNum = 1;
	private int pageSize = 10;
	private PullToRefreshView ptrvGv;
	/**
	 * 0 means no pull is pending, 1 a header refresh and 2 a footer load.
	 */
	private int state; // 加载状态

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadMainUI(R.layout.at_act_life_jxquery);
		aq.id(R.id.title_center).text("景区介绍");
		doSth();
	}

	@Override
	public void doSth() {
		contLayout = (LinearLayout) aq.id(R.id.contLl).getView();
		data = new ArrayList<Map<String, Object>>();
		loadData();

		search();

		addView();
		// ptrvGv is set only here, but the callback touches it only when state is nonzero, and
		// only the listeners set state.
		loadHeadFooterListener();
	}

	private void addView() {
		// Starts at the first row of the current page: page 3 with size 10 begins at index 20,
		// which assumes earlier pages each added 10 rows.
		for (int i = (pageNum - 1) * pageSize; i < data.size(); i++) {
			View view = getLayoutInflater().inflate(
					R.layout.at_act_life_list_item1, null);
			AQuery maq = new AQuery(view);
			String title = data.get(i).get("title").toString();
			String phone = data.get(i).get("phone").toString();
			String adress = data.get(i).get("adress").toString();
			String cont = data.get(i).get("cont").toString();
			maq.id(R.id.title).text(title);
			maq.id(R.id.phone).text(phone);
			maq.id(R.id.adress).text(adress);
			// cont is rendered as HTML.
			maq.id(R.id.cont).text(Html.fromHtml(cont));
			maq.id(R.id.cont).visible();
			maq.id(R.id.rating).gone();

			String img = data.get(i).get("img").toString();
			maq.id(R.id.img).image(img, false, true);

			// The row's index in data is fixed at creation.
			maq.id(R.id.go).clicked(new ItemClickListener(i));
			contLayout.addView(view);
		}
	}

	// 点击某个项的
	private class ItemClickListener implements View.OnClickListener {

		private int item;

		public ItemClickListener(int item) {
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			bundle.putString("id", data.get(item).get("id").toString());
			bundle.putString("title", data.get(item).get("title").toString());
			skipPage(ActZJPlayIntroductionRead.class, bundle);
		}
	}

	public void search() {
		aq.id(R.id.search_btn).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new search starts again at page 1 and drops the old rows before fetching.
				pageNum = 1;
				data.clear();
				contLayout.removeAllViews();
				loadData();
			}
		});
	}

	private void loadData() {
		Map<String, String> params = new HashMap<String, String>();
		String url = "http://203.0.113.1:1122/antu/p_bbsview/p_bbsview_readAntubbsviewByPage";
		params.put("cond['name']", aq.id(R.id.search_et).getText().toString());
		params.put("pageNum", pageNum + "");
		params.put("pageSize", pageSize + "");
		aq.progress(Util.createLoadingDialog(this)).ajax(url, params,
				JSONArray.class, new AjaxCallback<JSONArray>() {
					@Override
					public void callback(String url, JSONArray json,
							AjaxStatus status) {
						if (json != null) {
							// The rows are taken from element 1 of the returned array.
							JSONArray ary = JSONUtil.getJAryFrom(json, 1);
							for (int i = 0; i < ary.length(); i++) {
								JSONObject obj = JSONUtil.getJObjFrom(ary, i);
								String id = JSONUtil.getAttrFromJson(obj, "id");
								String title = JSONUtil.getAttrFromJson(obj,
										"name");
								String phone = JSONUtil.getAttrFromJson(obj,
										"phone");
								String adress = JSONUtil.getAttrFromJson(obj,
										"addr");
								String cont = JSONUtil.getAttrFromJson(obj,
										"cont");
								String imgs = JSONUtil.getAttrFromJson(obj,
										"imgs");
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("id", id);
								// The image is the server root plus the first path from imgs.
								map.put("img", "http://203.0.113.1:1122/antu/"
										+ ImageSrcUtil.getImgSrc(imgs, 0));
								map.put("title", title);
								map.put("phone", "电话：" + phone);
								map.put("adress", "地址：" + adress);
								map.put("cont", cont);
								data.add(map);
							}
							// Inflates only the rows just added, since pageNum still names this
							// page.
							addView();
							if (state == 1) {
								ptrvGv.onHeaderRefreshComplete();
								showToast("刷新成功", Toast.LENGTH_SHORT);
							} else if (state == 2) {
								ptrvGv.onFooterRefreshComplete();
								showToast("加载成功", Toast.LENGTH_SHORT);
							}
							state = 0;
						} else {
							if (state == 1) {
								ptrvGv.onHeaderRefreshComplete();
							} else if (state == 2) {
								// Undoes the increment from the footer pull, so the next pull asks
								// for the same page again.
								pageNum = pageNum - 1;
								ptrvGv.onFooterRefreshComplete();
							}
							state = 0;
							showToast("未连接服务", Toast.LENGTH_SHORT);
						}
					}
				});
	}

	public void loadHeadFooterListener() {
		ptrvGv = (PullToRefreshView) findViewById(R.id.ptrvGv);
		ptrvGv.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// A zero delay posts the reload to the view's message queue instead of running it
				// inside the listener.
				ptrvGv.postDelayed(new Runnable() {

					@Override
					public void run() {
						pageNum = 1;
						state = 1;
						data.clear();
						contLayout.removeAllViews();
						loadData();
					}
				}, 0);
			}
		});
		ptrvGv.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				ptrvGv.postDelayed(new Runnable() {

					@Override
					public void run() {
						pageNum = pageNum + 1;
						state = 2;
						loadData();
					}
				}, 0);
			}
		});
	}
}
