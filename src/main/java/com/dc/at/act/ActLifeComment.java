/*
 * Shows paged comments inside a pull-to-refresh container for the item whose id comes in the
 * intent extra "id". loadData posts the page number, page size and that id, then reads the records
 * from element 1 of the returned JSON array. The records are appended to data, and addView
 * rebuilds every row from it. The state field tells the callback why the request was made: 0 for
 * the first load, 1 for a header pull that restarts at page 1 with data cleared, 2 for a footer
 * pull that asks for the next page.
 */
package com.dc.at.act;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dc.antu.R;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;
import com.dc.xandroid.util.Util;
import com.miloisbadboy.view.PullToRefreshView;
import com.miloisbadboy.view.PullToRefreshView.OnFooterRefreshListener;
import com.miloisbadboy.view.PullToRefreshView.OnHeaderRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActLifeComment extends TemplateModuleHeaderMainFooter{
	private LinearLayout contLayout;
	private List<Map<String, Object>> data;
	private PullToRefreshView ptrvGv;
	/**
	 * Starts at 1, is reset to 1 on a header refresh and is advanced on a footer refresh.
	 */
	private int pageNum = 1;
	private int pageSize = 15;
	/**
	 * Holds 0, 1 or 2 as set by the refresh listeners; a null response sets it back to 0, while a
	 * successful one leaves it unchanged.
	 */
	private int state = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadMainUI(R.layout.at_act_life_comment);
		aq.id(R.id.title_center).text("点评");
		doSth();
	}

	@Override
	public void doSth() {
		contLayout = (LinearLayout) aq.id(R.id.contLl).getView();
		ptrvGv = (PullToRefreshView) findViewById(R.id.ptrvGv);
		data = new ArrayList<Map<String, Object>>();

		loadData();
		loadHeadFooterListener();
	}

	private void loadData() {
		// Ajax请求
		String url = "http://203.0.113.10:1122/antu/p_easymancomment/p_easymancomment_readAntueasymancommentByPage";
		Map<String, String> params = new HashMap<String, String>();
		params.put("pageNum", pageNum + "");
		params.put("pageSize", pageSize + "");
		params.put("cond['ownto']", getIntent().getStringExtra("id"));

		aq.progress(Util.createLoadingDialog(this)).ajax(url, params,
				JSONArray.class, new AjaxCallback<JSONArray>() {
					@Override
					public void callback(String url, JSONArray object, AjaxStatus status) {

						if (object != null) {
							try {

								// Element 1 of the response holds the records; element 0 is not
								// read.
								JSONArray jsonArray = object.getJSONArray(1);
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject = jsonArray
											.getJSONObject(i);

									String id = jsonObject.getString("id");
									String uid = jsonObject.getString("uid");
									String ownto = jsonObject.getString("ownto");
									String uname = jsonObject.getString("uname");
									String notes = jsonObject.getString("notes");

									// Scores are stored as Integer values, which addView parses
									// back from their string form.
									int scoreenv = jsonObject
											.getInt("scoreenv");
									int scoreserv = jsonObject
											.getInt("scoreserv");
									int scoretaste = jsonObject
											.getInt("scoretaste");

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

								// State picks which pull indicator to stop and which toast to
								// show; the first load does neither.
								if (state == 1) {
									contLayout.removeAllViews();
									ptrvGv.onHeaderRefreshComplete();
									showToast(
											"已刷新",
											Toast.LENGTH_SHORT);
								} else if (state == 2) {
									ptrvGv.onFooterRefreshComplete();
									showToast(
											"已加载",
											Toast.LENGTH_SHORT);
								}
								addView();

							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							if (state == 1) {
								ptrvGv.onHeaderRefreshComplete();
							} else if (state == 2) {
								// A failed footer load moves pageNum back, so the next footer pull
								// asks for the same page again.
								pageNum--;
								ptrvGv.onFooterRefreshComplete();
							}
							state = 0;
						}
					}
				});
	}

	private void addView() {
		// Rows are rebuilt from the whole data list each time, so newly loaded pages appear
		// together with earlier ones.
		contLayout.removeAllViews();
		for (int i = 0; i < data.size(); i++) {

			
			View view = getLayoutInflater().inflate(
					R.layout.at_act_comment_item, null);
			AQuery maq = new AQuery(view);

			String uname = data.get(i).get("uname").toString();
			String notes = data.get(i).get("notes").toString();

			int scoreenv = Integer.parseInt(data.get(i).get("scoreenv")
					.toString());
			int scoreserv = Integer.parseInt(data.get(i).get("scoreserv")
					.toString());
			int scoretaste = Integer.parseInt(data.get(i).get("scoretaste")
					.toString());
			
			// The rating is the mean of the three scores, e.g. 4, 5 and 3 give 4.0, and 4, 4 and 5
			// give about 4.33.
			float avg = (scoreenv + scoreserv + scoretaste) / 3.0f;
			
			maq.id(R.id.rating).getRatingBar().setRating(avg);
			maq.id(R.id.title).text(uname);
			// The phone field of the item layout is hidden; the commenter's name goes in the title
			// and the comment text in the address field.
			maq.id(R.id.phone).gone();
			maq.id(R.id.adress).text(notes);
			maq.id(R.id.go).clicked(new ItemClickListener(i));

			contLayout.addView(view);

		}
	}

	public void loadHeadFooterListener() {
		ptrvGv.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(final PullToRefreshView view) {
				// postDelayed with 10 ms runs the reload on the UI thread, after the pull callback
				// has returned.
				ptrvGv.postDelayed(new Runnable() {
					@Override
					public void run() {
						pageNum = 1;
						state = 1;
						data.clear();
						loadData();
					}

				}, 10);
			}
		});
		ptrvGv.setOnFooterRefreshListener(new OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(final PullToRefreshView view) {
				ptrvGv.postDelayed(new Runnable() {
					@Override
					public void run() {
						// The page advances before the request, and loadData rolls it back if the
						// response is null.
						pageNum++;
						state = 2;
						loadData();
					}

				}, 10);
			}
		});
	}
	
	private class ItemClickListener implements OnClickListener {
		private int position;

		public ItemClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
		}

	}

}
