/*
 * Shows one activity, picked by the id in the intent extras, and lets a logged-in user join it,
 * comment on it or join by phone. loadData fetches the details and fills the screen. It then
 * chains to loadjoin, which appends the joined count to the num text. join bumps that count when
 * the server accepts. The extras bundle is shared state: doSth and the detail callback write url,
 * phone, title and name into it, and it is passed to the next pages. The comment list lives in
 * TalkUtil and is reloaded on resume when Const.isTalk is set.
 */
package com.dc.at.act;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dc.antu.R;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;
import com.dc.xandroid.util.Const;
import com.dc.xandroid.util.ImageSrcUtil;
import com.dc.xandroid.util.JSONUtil;
import com.dc.xandroid.util.TalkUtil;
import com.dc.xandroid.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActZJPlayActivityRead extends TemplateModuleHeaderMainFooter
		implements View.OnClickListener {

	/**
	 * Intent extras, written to by doSth and the detail callback; the values phone, title and name
	 * are present only once loadData has answered.
	 */
	private Bundle bundle;

	private ListView lv;

	private SimpleAdapter adapter;
	private TalkUtil talk;
	private List<Map<String, String>> data;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadMainUI(R.layout.at_act_cyh_party_read);
		// The code expects extras carrying "id" and "title"; with no extras the lines below cannot
		// run.
		bundle = getIntent().getExtras();
		aq.id(R.id.title_center).text(bundle.getString("title"));
		share();
		doSth();
		// Created after doSth, so onResume, which always follows onCreate, finds talk set.
		talk = new TalkUtil(this, "bbsactcomment", R.id.contLl,
				bundle.getString("id"));
		talk.loadTalk();
	}

	@Override
	public void doSth() {
		// Set before go2 can hand this bundle to ActCyhPartyReView.
		bundle.putString("url", "bbsactcomment");
		loadData();
		aq.id(R.id.go2).clicked(this);
		aq.id(R.id.go1).clicked(this);
		data = new ArrayList<Map<String, String>>();
		aq.id(R.id.phone).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// a copy: the bundle's url stays "bbsactcomment" for go2
				Bundle join = new Bundle(bundle);
				join.putString("url", "bbsactjoin");
				skipPage(ActJoinPhone.class, join);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// An empty antu.id sends both go1 and go2 to ActLogin instead.
		if (antu.id.equals("")) {
			skipPage(ActLogin.class);
		} else {

			switch (v.getId()) {

			case R.id.go2:
				skipPage(ActCyhPartyReView.class, bundle);
				break;

			case R.id.go1:
				join();
				break;

			}
		}
	}

	private void loadData() {
		Map<String, String> params = new HashMap<String, String>();
		String url = "http://203.0.113.1:1122/antu/p_bbsact/p_bbsact_readAntubbsactById";
		params.put("id", bundle.getString("id"));
		aq.progress(Util.createLoadingDialog(this)).ajax(url, params,
				JSONObject.class, new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json,
							AjaxStatus status) {
						if (json != null) {
							JSONUtil.getAttrFromJson(json, "id");
							String title = JSONUtil.getAttrFromJson(json,
									"name");
							String time = JSONUtil.getAttrFromJson(json,
									"pubdate");
							String sponsor = JSONUtil.getAttrFromJson(json,
									"startman");
							String adress = JSONUtil.getAttrFromJson(json,
									"addr");
							String num = JSONUtil.getAttrFromJson(json,
									"mancount");
							String phone = JSONUtil.getAttrFromJson(json,
									"phone");
							String explain = JSONUtil.getAttrFromJson(json,
									"cont");
							String imgs = JSONUtil.getAttrFromJson(json, "imgs");
							// The phone button copies the bundle only when clicked, so the copy
							// carries this phone only if this answer came first.
							bundle.putString("phone", phone);
							aq.id(R.id.title).text(title);
							bundle.putString("title", title);
							aq.id(R.id.sponsor)
									.text("发起人：" + sponsor);
							bundle.putString("name", "发起人：" + sponsor);
							aq.id(R.id.time)
									.text("时间：" + time);
							aq.id(R.id.adress)
									.text("地点：" + adress);
							aq.id(R.id.num).text("人数：" + num);
							aq.id(R.id.explain)
									.text("说明：" + explain);
							// The image is the server root plus the first path that ImageSrcUtil
							// takes from imgs (index 0).
							aq.id(R.id.img).image(
									"http://203.0.113.1:1122/antu/"
											+ ImageSrcUtil.getImgSrc(imgs, 0),
									false, true);
							// Chained here so that num already holds its text; if loadjoin ran
							// first, its suffix would be overwritten by the text set above.
							loadjoin();
						} else {
							showToast("未连接服务", Toast.LENGTH_SHORT);
						}
					}
				});
	}

	public void loadjoin() {
		Map<String, String> params = new HashMap<String, String>();
		String url = "http://203.0.113.1:1122/antu/p_bbsactjoin/p_bbsactjoin_readAntubbsactjoinByPage";
		// Filters the join records by this activity's id.
		params.put("cond['ownto']", bundle.getString("id"));
		aq.progress(Util.createLoadingDialog(this)).ajax(url, params,
				JSONArray.class, new AjaxCallback<JSONArray>() {
					@Override
					public void callback(String url, JSONArray json,
							AjaxStatus status) {
						if (json != null) {
							try {
								// Element 0 of the answer is read as the joined count.
								String num = json.getString(0);
								// Appends to whatever num shows, so each further call would add
								// one more suffix.
								aq.id(R.id.num)
										.text(aq.id(R.id.num)
												.getText() + "      已参加的人数：" + num);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							showToast("未连接服务", Toast.LENGTH_SHORT);
						}
					}
				});
	}

	public void join() {
		Map<String, String> params = new HashMap<String, String>();
		String url = "http://203.0.113.1:1122/antu/p_bbsactjoin/p_bbsactjoin_createAntubbsactjoin";
		params.put("bbsactjoin.uid", antu.id);
		params.put("bbsactjoin.ownto", bundle.getString("id"));
		params.put("bbsactjoin.uname", antu.nick);
		params.put("bbsactjoin.phone", antu.phone);
		aq.progress(Util.createLoadingDialog(this)).ajax(url, params,
				String.class, new AjaxCallback<String>() {
					@Override
					public void callback(String url, String json,
							AjaxStatus status) {
						if (json != null) {
							// The server answers with a status string: EXIST means already joined,
							// NOTOK means failure, and anything else counts as success.
							if (json.equals("EXIST")) {
								showToast("您已经参加过了！", Toast.LENGTH_SHORT);
							} else if (json.equals("NOTOK")) {
								showToast("参加失败！", Toast.LENGTH_SHORT);
							} else {
								showToast("参加成功！", Toast.LENGTH_SHORT);
								String read = aq.id(R.id.num)
										.getText().toString();
								// Splits the num text at the suffix added by loadjoin, for example
								// a count part of 5 becomes 6 below.
								String[] parts = read
										.split("      已参加的人数：");
								// the count shows only once loadjoin has answered it
								if (parts.length > 1) {
									// parts[1] must be plain integer text for parseInt.
									int joined = Integer.parseInt(parts[1]) + 1;
									aq.id(R.id.num).text(parts[0]
											+ "      已参加的人数：" + joined);
								}
							}
						} else {
							showToast("未连接服务", Toast.LENGTH_SHORT);
						}
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A static flag; clearing it after the reload keeps later resumes from reloading again.
		if (Const.isTalk) {
			talk.loadTalk();
			Const.isTalk = false;
		}
	}
}
