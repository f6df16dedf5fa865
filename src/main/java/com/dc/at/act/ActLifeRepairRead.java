/*
 * Shows the details of one service place from the launching intent's extras and lists its latest
 * reviews, fetched from the server. doSth fills the header from the extras and sets the static
 * refresh flag, so the first onResume after onCreate calls loadReviewData. That request refills
 * data, and addView rebuilds contLayout from it. ActLiftIWillComment sets refresh again after a
 * successful post, so coming back here reloads the list once. The buttons pass the name, address
 * and location from the same extras to the map, comment and dialer screens.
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

public class ActLifeRepairRead extends TemplateModuleHeaderMainFooter implements View.OnClickListener{

	/**
	 * Shared by all instances; onResume reads it and clears it, so each true value triggers
	 * exactly one reload.
	 */
	public static boolean refresh = false;
	private LinearLayout contLayout;
	/**
	 * Holds one map per review; the ajax callback fills it and addView reads it.
	 */
	private List<Map<String, Object>> data;
	/**
	 * Kept for the activity's lifetime; loadReviewData and every click handler read id, name,
	 * location or addres from it, so they rely on doSth having run first.
	 */
	private Bundle extras;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		loadMainUI(R.layout.at_act_life_catering_read);
		aq.id(R.id.title_center).text("维修.养护.加油");
		
		doSth();
		
	}

	@Override
	public void doSth() {
		
		data = new ArrayList<Map<String, Object>>();
		contLayout = (LinearLayout)aq.id(R.id.contLl).getView();
		
		aq.id(R.id.go).clicked(this);
		aq.id(R.id.phone).clicked(this);
		aq.id(R.id.addr).clicked(this);
		aq.id(R.id.btn1).clicked(this);
		aq.id(R.id.btn2).clicked(this);
		aq.id(R.id.btn3).clicked(this);
		
		extras = getIntent().getExtras();
		aq.id(R.id.title).text(extras.getString("name"));
		aq.id(R.id.rating1).getRatingBar().setRating(extras.getFloat("avg"));
		
		// Bundle.getInt returns 0 for a missing key, so absent scores show as 0 instead of
		// failing.
		int scoreenv = extras.getInt("scoreenv");
		int scoreserv = extras.getInt("scoreserv");
		int scoretaste = extras.getInt("scoretaste");
		String score = "口味：" + scoretaste + "   环境：" + scoreenv + "   服务：" + scoreserv;
		aq.id(R.id.score).text(score);
		aq.id(R.id.addr).text(extras.getString("addres"));
		aq.id(R.id.phone).text(extras.getString("phone"));
		
		// The extra holds comma-separated image entries, so "a,b" becomes two elements for getAd.
		String[] imgs = extras.getString("imgs").split(",");
		getAd(imgs);
		
		// Set here so that the onResume following onCreate performs the first review load.
		refresh = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		if(refresh){
			refresh = false;
			loadReviewData();
		}
	}

	private void loadReviewData() {
		
		// Cleared before sending, so the rows added by the callback replace the previous load
		// instead of extending it.
		data.clear();
		String url = "http://203.0.113.1:1122/antu/p_easymancomment/p_easymancomment_readAntueasymancommentByPage";
		Map<String,String> params = new HashMap<String, String>();
		params.put("pageNum", "1");
		params.put("pageSize", "5");
		// Requests only the first page of five reviews for the place whose id came in the extras;
		// the total count shown comes from the response.
		params.put("cond['ownto']", extras.getString("id"));
		
		aq.progress(Util.createLoadingDialog(this)).ajax(url, params, JSONArray.class, new AjaxCallback<JSONArray>(){

			@Override
			public void callback(String url, JSONArray object, AjaxStatus status) {
				// A null array means no usable JSON came back; the count and the shown rows are
				// then left unchanged.
				if(object != null){
					try {
						// The response is a two-element array: index 0 holds the total review
						// count and index 1 holds this page's review objects.
						JSONArray jsonArray = object.getJSONArray(1);
						Log.i("tag", jsonArray.toString());
						int reviewCount = object.getInt(0);
						aq.id(R.id.comment).text("点评（共" + reviewCount + "条）");
						
						for(int i = 0; i < jsonArray.length(); i++){
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							String id = jsonObject.getString("id");
							String uid = jsonObject.getString("uid");
							String ownto = jsonObject.getString("ownto");
							String uname = jsonObject.getString("uname");
							String notes = jsonObject.getString("notes");
							
							int scoreenv = jsonObject.getInt("scoreenv");
							int scoreserv = jsonObject.getInt("scoreserv");
							int scoretaste = jsonObject.getInt("scoretaste");
							
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("id", id);
							map.put("uid", uid);
							map.put("ownto", ownto);
							map.put("uname", uname);
							map.put("notes", notes);
							map.put("scoreenv", scoreenv);
							map.put("scoreserv", scoreserv);
							map.put("scoretaste", scoretaste);
							
							data.add(map);
						}
						
						// Runs only after every item parses; a JSONException on any field skips
						// this call, so no new rows are drawn.
						addView();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
		});
	}

	private void addView() {
		
		// Removing the old rows first keeps repeated loads from stacking duplicates.
		contLayout.removeAllViews();
		
		for(int i = 0; i < data.size(); i++){
			View view = getLayoutInflater().inflate(R.layout.at_act_comment_item, null);
			AQuery maq = new AQuery(view);
			
			String uname = data.get(i).get("uname").toString();
			String notes = data.get(i).get("notes").toString();
			int scoreenv = Integer.parseInt(data.get(i).get("scoreenv").toString());
			int scoreserv = Integer.parseInt(data.get(i).get("scoreserv").toString());
			int scoretaste = Integer.parseInt(data.get(i).get("scoretaste").toString());
			// Averages the three scores as a float for the rating bar; for example, 5, 4 and 4
			// give 13 / 3f = 4.33.
			float avg = (scoreenv + scoreserv + scoretaste) / 3f;
			
			maq.id(R.id.rating).getRatingBar().setRating(avg);
			maq.id(R.id.title).text(uname);
			// The phone field of the item layout is hidden, and the address field is reused to
			// show the review text.
			maq.id(R.id.phone).gone();
			maq.id(R.id.adress).text(notes);
			// Each row gets its own listener, but every one opens the same review list for this
			// place's id.
			maq.id(R.id.go).clicked(new ItemClickListener(i));
			contLayout.addView(view);
		}
		
	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		// The three route buttons differ only in the types value sent to ActRouteMap (btn1 sends
		// 1, btn2 sends 0, btn3 sends 2); the location is trimmed before it is passed.
		case R.id.btn1:
			skipPage(ActRouteMap.class, new String[]{"name", "types", "location"},
				new String[]{extras.getString("name"), "1", extras.getString("location").trim()});
			break;
			
		case R.id.btn2:
			skipPage(ActRouteMap.class, new String[]{"name", "types", "location"},
				new String[]{extras.getString("name"), "0", extras.getString("location").trim()});
			break;
			
		case R.id.btn3:
			skipPage(ActRouteMap.class, new String[]{"name", "types", "location"},
				new String[]{extras.getString("name"), "2", extras.getString("location").trim()});
			break;
			
		case R.id.go:
			// An empty antu.id shows a LoginAlert and returns, so the comment screen opens only
			// when antu.id is non-empty.
			if("".equals(antu.id)){
				new LoginAlert(getAct()).show();
				return;
			}
			skipPage(ActLiftIWillComment.class, "id", extras.getString("id"));
			break;
			
		case R.id.phone:
			// ACTION_DIAL opens the dialer prefilled with the number shown in the phone view,
			// which doSth set from the extras; it does not place the call itself.
			Intent it = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + aq.id(R.id.phone).getText().toString()));
			startActivity(it);
			break;
			
		case R.id.addr:
			// Sends the address text, not the place name, as the name shown on ActLocationMap.
			skipPage(ActLocationMap.class, new String[]{"name", "location"},
				new String[]{extras.getString("addres"), extras.getString("location")});
			break;
		}
	}
	
	private class ItemClickListener implements View.OnClickListener{

		private int position;
		
		public ItemClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			skipPage(ActLifeComment.class, "id", extras.getString("id"));
		}
		
	}
	
}
