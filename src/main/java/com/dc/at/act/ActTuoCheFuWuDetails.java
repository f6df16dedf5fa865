/*
 * Shows one tow service's details from the launching intent's extras, fetches its first five
 * reviews from the server and renders one row per review, and routes button clicks to route
 * planning, the phone dialer, a location map and the review screens. Control runs onCreate, then
 * doSth to fill the static views and set refresh, then onResume to start the review request, whose
 * callback parses rows into data and calls addView. The static refresh flag is shared with
 * ActTuoCheFuWuIWillComment, which sets it after a successful submission so that returning here
 * reloads the list.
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

public class ActTuoCheFuWuDetails extends
		TemplateModuleHeaderMainFooter implements View.OnClickListener {
	/**
	 * Holds one inflated row per review; addView empties and refills it on every load.
	 */
	private LinearLayout contLayout;
	private Bundle extras;
	/**
	 * Review rows parsed from the latest response; each load clears it first, so rows never pile
	 * up across reloads.
	 */
	private List<Map<String, Object>> data;
	/**
	 * Static so another screen can request a reload; onResume reads and resets it.
	 */
	public static boolean refresh=false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadMainUI(R.layout.at_act_life_catering_read);
		aq.id(R.id.title_center).text("拖车服务");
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
		// The extras must be present and carry name, avg, the three score ints, addres, phone,
		// imgs, id and location, which this screen and onClick read.
		extras = getIntent().getExtras();
		aq.id(R.id.title).text(extras.getString("name"));
		aq.id(R.id.rating1).getRatingBar().setRating(extras.getFloat("avg"));
		int scoreqa = extras.getInt("scoreqa");
		int scoreserv = extras.getInt("scoreserv");
		int scoreprice = extras.getInt("scoreprice");
		String score = "质量：" + scoreqa + "   服务：" + scoreserv + "   最实惠：" + scoreprice;
		aq.id(R.id.score).text(score);
		aq.id(R.id.addr).text(extras.getString("addres"));
		aq.id(R.id.phone).text(extras.getString("phone"));
		// imgs is a comma-separated list, so "a.jpg,b.jpg" becomes a two-element array.
		String[] imgs=extras.getString("imgs").split(",");
		getAd(imgs);
		// onResume runs after onCreate, so setting the flag here makes the first display load the
		// reviews.
		refresh=true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(refresh){
			// Reset before loading so a later resume with no new review does not refetch.
			refresh=false;
			loadReviewData();
		}
	}

	/**
	 * 获取评论
	 * 
	 */
	private void loadReviewData() {
		data.clear();
		String url = "http://203.0.113.10:1122/antu/p_dragcarcomment/p_dragcarcomment_readAntudragcarcommentByPage";

		Map<String, String> params = new HashMap<String, String>();
		// Only the first page of five reviews is requested, filtered by cond['ownto'] to this
		// service's id.
		params.put("pageNum", "1");
		params.put("pageSize", "5");
		params.put("cond['ownto']", extras.getString("id"));
		aq.progress(Util.createLoadingDialog(this)).ajax(url, params,
				JSONArray.class, new AjaxCallback<JSONArray>() {
					@Override
					public void callback(String url, JSONArray object,
							AjaxStatus status) {
						// A null result leaves the previous rows and header unchanged.
						if (object != null) {
							try {
								// The response is a two-element array: index 0 holds the total
								// count and index 1 the page of review objects, so [12, [five
								// objects]] shows a total of 12 in the header while listing five
								// rows.
								JSONArray array = object.getJSONArray(1);
								Log.i("tag", array.toString());
								int total = object.getInt(0);
								aq.id(R.id.comment).text("点评（共"
										+ total + "条）");
								for (int i = 0; i < array.length(); i++) {
									JSONObject json = array.getJSONObject(i);
									String id = json.getString("id");
									String uid = json.getString("uid");
									String ownto = json.getString("ownto");
									String uname = json.getString("uname");
									String notes = json.getString("notes");
									int scoreqa = json.getInt("scoreqa");
									int scoreserv = json.getInt("scoreserv");
									int scoreprice = json.getInt("scoreprice");
									// Scores are stored as Integer; addView reads them back
									// through toString and parseInt.
									Map<String, Object> item = new HashMap<String, Object>();
									item.put("id", id);
									item.put("uid", uid);
									item.put("ownto", ownto);
									item.put("uname", uname);
									item.put("notes", notes);
									item.put("scoreqa", scoreqa);
									item.put("scoreserv", scoreserv);
									item.put("scoreprice", scoreprice);
									data.add(item);
								}
								addView();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * 添加view到界面
	 * 
	 */
	private void addView() {
		// Clearing first lets repeated loads replace the rows rather than append to them.
		contLayout.removeAllViews();
		for (int i = 0; i < data.size(); i++) {
			View v = getLayoutInflater().inflate(R.layout.at_act_comment_item,
					null);
			AQuery maq = new AQuery(v);
			String uname = data.get(i).get("uname").toString();
			String notes = data.get(i).get("notes").toString();
			int scoreqa = Integer.parseInt(data.get(i).get("scoreqa")
					.toString());
			int scoreserv = Integer.parseInt(data.get(i).get("scoreserv")
					.toString());
			int scoreprice = Integer.parseInt(data.get(i).get("scoreprice")
					.toString());
			// Float division keeps fractions: scores 5, 5 and 4 give 14 / 3.0 = 4.67.
			float avg = (scoreqa + scoreserv + scoreprice) / 3.0F;
			maq.id(R.id.rating).getRatingBar().setRating(avg);
			maq.id(R.id.title).text(uname);
			// The row layout has a phone view that review rows do not use, so it is hidden.
			maq.id(R.id.phone).gone();
			maq.id(R.id.adress).text(notes);
			// Every row's button opens the comment screen with the service id from extras, not any
			// per-review id.
			maq.id(R.id.go).clicked(new ItemClickListener(i));
			contLayout.addView(v);
		}
	}

	private class ItemClickListener implements View.OnClickListener {
		private int position;

		public ItemClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			skipPage(ActTuoCheFuWuComment.class, "id", extras.getString("id"));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// The three route buttons differ only in the types value passed ("1", "0" or "2"); the
		// location is trimmed before it is passed.
		case R.id.btn1:
			skipPage(
					ActRouteMap.class,
					new String[] { "name", "types", "location" },
					new String[] { extras.getString("name"), "1",
							extras.getString("location").trim() });
			break;
		case R.id.btn2:
			skipPage(
					ActRouteMap.class,
					new String[] { "name", "types", "location" },
					new String[] { extras.getString("name"), "0",
							extras.getString("location").trim() });
			break;
		case R.id.btn3:
			skipPage(
					ActRouteMap.class,
					new String[] { "name", "types", "location" },
					new String[] { extras.getString("name"), "2",
							extras.getString("location").trim() });
			break;
		case R.id.go:
			// With an empty antu.id, a login alert is shown instead of the review form.
			if ("".equals(antu.id)) {
				LoginAlert alert = new LoginAlert(getAct());
				alert.show();
			} else {
				skipPage(ActTuoCheFuWuIWillComment.class, "id",
						extras.getString("id"));
			}
			break;
		case R.id.phone:
			// ACTION_DIAL only opens the dialer prefilled with the number shown on screen; no call
			// is placed.
			Intent it = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
					+ aq.id(R.id.phone).getText().toString()));
			startActivity(it);
			break;
		case R.id.addr:
			skipPage(ActLocationMap.class,
					new String[] { "name", "location" },
					new String[] { extras.getString("addres"),
							extras.getString("location") });
			break;
		default:
			break;
		}
	}
}
