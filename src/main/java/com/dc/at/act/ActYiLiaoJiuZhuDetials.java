/*
 * Shows the detail for one medical aid entry, built from intent extras (name, avg, scores,
 * address, phone, comma-separated images, location, id), with a preview of its first comments.
 * doSth fills the header from the extras and sets refresh, so that onResume loads the comments.
 * Clicks go through onClick. The three buttons open a route map with different travel types, the
 * phone number opens the dialer and the address opens a location map. The "go" view asks the user
 * to log in or opens the write-comment screen. Tapping a comment row opens the full comment list.
 */
package com.dc.at.act;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dc.antu.R;
import com.dc.at.custom.LoginAlert;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;
import com.dc.xandroid.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Class Name: ActYiLiaoJiuZhuDetials.java<br>
 * Function:医疗救助---->详情Activity
 * 
 */
public class ActYiLiaoJiuZhuDetials extends TemplateModuleHeaderMainFooter implements View.OnClickListener {

	private LinearLayout contLayout;
	// 数据层
	private List<Map<String, Object>> data;
	/**
	 * It is static, so it can be set from outside the class. It is set at the end of doSth and
	 * cleared when used, so a resume reloads comments only while it is true.
	 */
	public static boolean refresh = false;
	private Bundle extras;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		loadMainUI(R.layout.at_act_life_catering_read);
		aq.id(R.id.title_center).text("医疗救助");
		doSth();
	}

	@Override
	public void doSth() {
		// 实例化组件
		data = new ArrayList<Map<String, Object>>();
		contLayout = (LinearLayout) aq.id(R.id.contLl).getView();

		aq.id(R.id.go).clicked(this);
		aq.id(R.id.phone).clicked(this);
		aq.id(R.id.addr).clicked(this);
		aq.id(R.id.btn1).clicked(this);
		aq.id(R.id.btn2).clicked(this);
		aq.id(R.id.btn3).clicked(this);

		extras = getIntent().getExtras();
		aq.id(R.id.title).text(extras.getString("name"));
		aq.id(R.id.rating1).getRatingBar().setRating(extras.getFloat("avg"));
		int scoreenv = extras.getInt("scoreenv");
		int scoreserv = extras.getInt("scoreserv");
		String score = "服务：" + scoreserv + "   环境：" + scoreenv;
		aq.id(R.id.score).text(score);
		aq.id(R.id.addr).text(extras.getString("addres"));
		aq.id(R.id.phone).text(extras.getString("phone"));
		String imgs[] = extras.getString("imgs").split(",");
		getAd(imgs);
		// The Activity lifecycle runs onCreate, and so doSth, before onResume, so this flag starts
		// the first comment load there.
		refresh = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (refresh) {
			refresh = false;
			loadReviewData();
		}
	}

	private void loadReviewData() {
		// The list is cleared before each request, so a reload replaces the preview instead of
		// appending to it.
		data.clear();
		String URL = "http://203.0.113.10:1122/antu/p_hospitalcomment/p_hospitalcomment_readAntuhospitalcommentByPage";

		Map<String, String> params = new HashMap<String, String>();
		// This is always the first page of five, used as a preview; the full list screen pages
		// further.
		params.put("pageNum", "1");// 当前页
		params.put("pageSize", "5");// 行
		params.put("cond['ownto']", extras.getString("id"));

		aq.progress(Util.createLoadingDialog(this)).ajax(URL, params, JSONArray.class, new AjaxCallback<JSONArray>() {
			@Override
			public void callback(String url, JSONArray object, AjaxStatus status) {
				if (object != null) {
					try {
						JSONArray json = object.getJSONArray(1);
						Log.i("tag", json.toString());

						// count
						int count = object.getInt(0);
						// The server total can be larger than the five rows requested here.
						aq.id(R.id.comment).text("点评（共" + count + "条）");

						for (int i = 0; i < json.length(); i++) {
							JSONObject result = json.getJSONObject(i);

							String id = result.getString("id");
							String uid = result.getString("uid");
							String ownto = result.getString("ownto");
							String uname = result.getString("uname");
							String notes = result.getString("notes");
							int scoreenv = result.getInt("scoreenv");
							int scoreserv = result.getInt("scoreserv");

							Map<String, Object> map = new HashMap<String, Object>();
							map.put("id", id);
							map.put("uid", uid);
							map.put("ownto", ownto);
							map.put("uname", uname);
							map.put("notes", notes);
							map.put("scoreenv", scoreenv);
							map.put("scoreserv", scoreserv);

							data.add(map);
						}

						addView();

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		});
	}

	private void addView() {
		contLayout.removeAllViews();
		for (int i = 0; i < data.size(); i++) {
			View view = getLayoutInflater().inflate(R.layout.at_act_comment_item, null);
			AQuery maq = new AQuery(view);

			String uname = data.get(i).get("uname").toString();
			String notes = data.get(i).get("notes").toString();
			int scoreenv = Integer.parseInt(data.get(i).get("scoreenv").toString());
			int scoreserv = Integer.parseInt(data.get(i).get("scoreserv").toString());

			// The rating is the mean of the two scores, so 5 and 2 give 3.5.
			float avg = (scoreenv + scoreserv) / 2.0F;

			maq.id(R.id.rating).getRatingBar().setRating(avg);
			maq.id(R.id.title).text(uname);
			maq.id(R.id.phone).gone();
			maq.id(R.id.adress).text(notes);

			maq.id(R.id.go).clicked(new ItemClickListener(i));
			contLayout.addView(view);
		}
	}

	@Override
	public void onClick(View v) {
		String strs[];

		switch (v.getId()) {

		// The three route buttons differ only in the "types" value they pass to ActRouteMap: 1, 0
		// and 2 in that order. Each also passes the name and the trimmed location.
		case R.id.btn1:
			// 路线地图
			strs = new String[3];
			strs[0] = extras.getString("name");
			strs[1] = "1";
			strs[2] = extras.getString("location").trim();
			
			skipPage(ActRouteMap.class, new String[] { "name", "types", "location" }, strs);
			break;

		case R.id.btn2:
			// 路线地图
			strs = new String[3];
			strs[0] = extras.getString("name");
			strs[1] = "0";
			strs[2] = extras.getString("location").trim();
			
			skipPage(ActRouteMap.class, new String[] { "name", "types", "location" }, strs);
			break;

		case R.id.btn3:
			// 路线地图
			strs = new String[3];
			strs[0] = extras.getString("name");
			strs[1] = "2";
			strs[2] = extras.getString("location").trim();
			
			skipPage(ActRouteMap.class, new String[] { "name", "types", "location" }, strs);
			break;

		case R.id.phone:// 打电话
			// Dials the number now shown in the phone view, which doSth set from the "phone"
			// extra. ACTION_DIAL opens the dialer without placing the call.
			Intent it = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + aq.id(R.id.phone).getText().toString()));
			startActivity(it);
			break;

		case R.id.addr:// 地址
			// The address extra is passed under the key "name", paired with the location extra.
			skipPage(ActLocationMap.class, new String[] { "name", "location" }, new String[] { extras.getString("addres"), extras.getString("location") });
			break;

		case R.id.go:// 点评
			// 判断是否登陆
			if ("".equals(antu.id)) {
				new LoginAlert(getAct()).show();
			} else {
				skipPage(ActYiLiaoJiuZhuIWillComment.class, "id", extras.getString("id"));
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Each row's listener stores its position but does not use it; every row opens the full list
	 * for this entry's id.
	 */
	private class ItemClickListener implements View.OnClickListener {

		private int position;

		public ItemClickListener(int position) {
			super();
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			skipPage(ActYiLiaoJiuZhuComment.class, "id", extras.getString("id"));
		}
	}
}
