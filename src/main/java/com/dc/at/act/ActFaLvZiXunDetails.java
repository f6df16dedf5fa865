/*
 * Shows one entry passed in through intent extras: name, rating, score breakdown, address, phone,
 * images and its first five reviews. doSth fills the views from the extras and sets refresh.
 * onResume fetches the reviews only while refresh is true and clears it first, so each time it is
 * set causes one load. All button clicks go through one onClick switch, which opens the route map,
 * location map, dialer, lawyer team page or review form. Each review row opens the full review
 * list.
 */
package com.dc.at.act;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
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

public class ActFaLvZiXunDetails extends TemplateModuleHeaderMainFooter
		implements OnClickListener {

	private Bundle extras;
	/**
	 * Static, so it is shared by every instance of this screen. onResume loads reviews only while
	 * it is true and resets it to false before loading.
	 */
	public static boolean refresh = false;
	private LinearLayout contLayout;
	private List<Map<String, Object>> data;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadMainUI(R.layout.at_act_falvzixun_details);
		extras = getIntent().getExtras();
		aq.id(R.id.title_center).text(extras.getString("headTitle"));
		doSth();
	}

	@Override
	public void doSth() {
		data = new ArrayList<Map<String, Object>>();
		contLayout = (LinearLayout) aq.id(R.id.contLl).getView();

		aq.id(R.id.go).clicked(this);
		aq.id(R.id.phone).clicked(this);
		aq.id(R.id.addr).clicked(this);

		aq.id(R.id.btn1).clicked(this);
		aq.id(R.id.btn2).clicked(this);
		aq.id(R.id.btn3).clicked(this);

		// 律师团队
		if (extras.getInt("types") == 0) {
			aq.id(R.id.lvshituanduiBtn).clicked(this);
			aq.id(R.id.lvshituanduiBtn).visible();
		}
		aq.id(R.id.title).text(extras.getString("name"));

		aq.id(R.id.rating1).getRatingBar().setRating(extras.getFloat("avg"));
		int scoreprof = extras.getInt("scoreprof");
		int scoreserv = extras.getInt("scoreserv");
		int scorepromise = extras.getInt("scorepromise");
		// For example, scores 4, 5 and 3 produce "专业：4   服务：5   诚信：3".
		String score = "专业：" + scoreprof + "   " + "服务：" + scoreserv + "   " + "诚信：" + scorepromise;
		aq.id(R.id.score).text(score);
		aq.id(R.id.addr).text(extras.getString("addres"));
		aq.id(R.id.phone).text(extras.getString("phone"));

		// The imgs extra must be present, because split is called on it directly. It is a
		// comma-separated string, so "a,b" gives a two-element array for getAd.
		String[] imgs = extras.getString("imgs").split(",");

		getAd(imgs);
		
		// Set last, so the first onResume after creation performs the review load.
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
		// Emptied before the request so the rows show only this response's records and not those
		// of an earlier load.
		data.clear();
		// 加载数据
		String url = "http://203.0.113.10:1122/antu/p_lawhelpcomment/p_lawhelpcomment_readAntulawhelpcommentByPage";
		Map<String, String> params = new HashMap<String, String>();
		params.put("pageNum", "1");
		params.put("pageSize", "5");
		// Always the first page of five reviews for this entry's id. The full list is in the
		// review screen.
		params.put("cond['ownto']", extras.getString("id"));

		Dialog dl = Util.createLoadingDialog(this);
		aq.progress(dl).ajax(url, params, JSONArray.class,
				new AjaxCallback<JSONArray>() {
					@Override
					public void callback(String url, JSONArray object,
							AjaxStatus status) {
						
						
						
						if (object != null) {
							try {
								// Index 0 of the response holds the total review count shown in
								// the header, and index 1 holds the records. The count can be
								// larger than the five rows shown.
								JSONArray array = object.getJSONArray(1);
								Log.i("tag", array.toString());
								int countsize = object.getInt(0);
								aq.id(R.id.comment).text("点评（共" + countsize + "条）");
								for (int i = 0; i < array.length(); i++) {
									JSONObject json = array.getJSONObject(i);
									String id = json.getString("id");
									String uid = json.getString("uid");
									String ownto = json.getString("ownto");
									String uname = json.getString("uname");
									String notes = json.getString("notes");
									int scoreprof = json.getInt("scoreprof");
									int scoreserv = json.getInt("scoreserv");
									int scorepromise = json
											.getInt("scorepromise");

									Map<String, Object> mp = new HashMap<String, Object>();
									mp.put("id", id);
									mp.put("uid", uid);
									mp.put("ownto", ownto);
									mp.put("uname", uname);
									mp.put("notes", notes);
									mp.put("scoreprof", scoreprof);
									mp.put("scoreserv", scoreserv);
									mp.put("scorepromise", scorepromise);
									data.add(mp);
								}

								// 刷新界面
								addView();

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					}
				});
	}

	private void addView() {
		// 清除原有布局
		contLayout.removeAllViews();
		// 更新布局
		for (int i = 0; i < data.size(); i++) {
			View v = getLayoutInflater().inflate(R.layout.at_act_comment_item,
					null);
			AQuery maq = new AQuery(v);
			String uname = data.get(i).get("uname").toString();
			String notes = data.get(i).get("notes").toString();
			int scoreprof = Integer.parseInt(data.get(i).get("scoreprof")
					.toString());
			int scoreserv = Integer.parseInt(data.get(i).get("scoreserv")
					.toString());
			int scorepromise = Integer.parseInt(data.get(i).get("scorepromise")
					.toString());
			// Same float average as the review list, e.g. 5, 4 and 4 give 13 / 3 ≈ 4.33.
			float avg = (scoreprof + scoreserv + scorepromise) / (float) 3;
			maq.id(R.id.rating).getRatingBar().setRating(avg);
			maq.id(R.id.title).text(uname);
			maq.id(R.id.phone).gone();
			maq.id(R.id.adress).text(notes);

			maq.id(R.id.go).clicked(new ItemClickListener(i));

			contLayout.addView(v);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.btn1:
			// All three buttons pass the same name and trimmed location to the route map and
			// differ only in the types value: 1, 0 or 2.
			skipPage(ActRouteMap.class, new String[] { "name","types","location" }, new String[] {extras.getString("name"),"1",extras.getString("location").trim()} );
			// 到这里
			break;
		case R.id.btn2:
			skipPage(ActRouteMap.class, new String[] { "name","types","location" }, new String[] {extras.getString("name"),"0",extras.getString("location").trim()});
			
			break;
		case R.id.btn3:
			skipPage(ActRouteMap.class, new String[] { "name","types","location" }, new String[] {extras.getString("name"),"2",extras.getString("location").trim()});

			break;
		case R.id.go:
			// 我要点评
			if ("".equals(antu.id)) {// 是否登录
				new LoginAlert(getAct()).show();
			} else {
				skipPage(ActFaLvZiXunIWillComment.class, "id",
						extras.getString("id"));
			}
			break;
		case R.id.phone:
			// 拨打电话
			Intent it = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
					+ aq.id(R.id.phone).getText().toString()));
			startActivity(it);
			break;
		case R.id.lvshituanduiBtn:
			// 律师团队
			skipPage(ActLvShiTuanDui.class, "id", extras.getString("id"));
			break;

		case R.id.addr:
			// 地图
			skipPage(ActLocationMap.class, new String[] { "name", "location" },
					new String[] { extras.getString("addres"),
							extras.getString("location") });
			break;

		default:
			break;
		}

	}

	private class ItemClickListener implements OnClickListener {

		private int position;

		public ItemClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
		//点一下更多的点评
			skipPage(ActFaLvZiXunComment.class, "id", extras.getString("id"));
		}

	}

}
