/*
 * Shows the current user's consultations as a paged list with pull-down refresh and pull-up
 * load-more, and the rightLl header button opens the ask screen. loadData fetches one page by
 * pageNum and pageSize, appends its records to data and rebuilds the rows with addView. state
 * records which pull started the request, so the callback can end the matching indicator. Tapping
 * a row passes that record's id to ActOnlineAskDetails.
 */
package com.dc.at.act;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dc.antu.R;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;
import com.dc.xandroid.util.JSONUtil;
import com.dc.xandroid.util.Util;
import com.miloisbadboy.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActOnlineAskList extends TemplateModuleHeaderMainFooter implements
		View.OnClickListener {

	// Content Layout
	private LinearLayout contLayout;

	private PullToRefreshView ptrvGv;

	/**
	 * pageNum starts at 1 and is the page that loadData will request next; pageSize fixes each
	 * page at 10 records.
	 */
	private int pageNum = 1;
	private int pageSize = 10;

	/**
	 * Holds every record loaded so far, each a map with id and cont; rows and click listeners
	 * index into it.
	 */
	private List<Map<String, Object>> data; // 数据

	/**
	 * The pull listeners set this just before calling loadData, and every callback resets it to 0.
	 */
	private int state; // 0:初始状态 1:刷新 2:加载

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadMainUI(R.layout.at_act_play_act);
		aq.id(R.id.title_center).text("在线咨询");
		doSth();
	}

	@Override
	public void doSth() {
		contLayout = (LinearLayout) aq.id(R.id.contLl).getView();

		data = new ArrayList<Map<String, Object>>();

		loadHeadFooterListener();
		loadData();

		aq.id(R.id.rightLl).visible();
		aq.id(R.id.rightLl).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				skipPage(ActOnlineAsk.class);
			}
		});
	}

	private void addView() {
		// 每次按 data 重建整个列表
		contLayout.removeAllViews();
		// Row i's listener keeps index i and reads data only when it is clicked.
		for (int i = 0; i < data.size(); i++) {
			View v = getLayoutInflater().inflate(R.layout.at_act_guide_item,
					null);

			TextView tv = (TextView) v.findViewById(R.id.tv);
			String title = data.get(i).get("cont").toString();
			tv.setText(title);

			View go = v.findViewById(R.id.go);
			go.setOnClickListener(new ItemClickListener(i));

			contLayout.addView(v);
		}
	}

	private void loadData() {
		Map<String, String> params = new HashMap<String, String>();
		String url = "http://203.0.113.10:1122/antu/p_online/p_online_readAntuonlineByPage";
		params.put("cond['uid']", antu.id);
		params.put("pageNum", pageNum + "");
		params.put("pageSize", pageSize + "");

		aq.progress(Util.createLoadingDialog(this)).ajax(url, params,
				JSONArray.class, new AjaxCallback<JSONArray>() {
					public void callback(String url, JSONArray jo,
							AjaxStatus status) {
						if (jo != null) {
							// Each record's id and cont are copied into a new map and appended, so
							// a load-more page adds to the rows already shown.
							JSONArray jAry = JSONUtil.getJAryFrom(jo, 1);

							for (int i = 0; i < jAry.length(); i++) {
								JSONObject jObj = JSONUtil.getJObjFrom(jAry, i);

								String id = JSONUtil.getAttrFromJson(jObj, "id");
								String cont = JSONUtil.getAttrFromJson(jObj,
										"cont");

								Map<String, Object> map = new HashMap<String, Object>();
								map.put("id", id);
								map.put("cont", cont);

								data.add(map);
							}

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
							// On failure, a load-more steps pageNum back, for example from 3 to 2,
							// so the next pull-up asks for page 3 again; a refresh only stops its
							// indicator.
							if (state == 1) {
								ptrvGv.onHeaderRefreshComplete();
							} else if (state == 2) {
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
		ptrvGv = (PullToRefreshView) this.findViewById(R.id.ptrvGv);
		ptrvGv.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				ptrvGv.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Refresh resets to page 1 and empties data before loading, so the first
						// page replaces the list instead of joining it.
						pageNum = 1;
						state = 1;
						data.clear();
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
						pageNum++;
						state = 2;
						loadData();
					}
				}, 0);
			}
		});
	}

	@Override
	public void onClick(View v) {

	}

	private class ItemClickListener implements View.OnClickListener {

		private int item;

		public ItemClickListener(int i) {
			item = i;
		}

		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();

			// Passes the record's id under the key that the details screen reads from its extras.
			bundle.putString("id", data.get(item).get("id").toString());

			skipPage(ActOnlineAskDetails.class, bundle);
		}

	}
}
