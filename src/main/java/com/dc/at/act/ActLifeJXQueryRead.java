/*
 * The header fields are filled only from the Bundle passed by the list screen, while the reviews
 * are fetched again on every onResume. The title extra also acts as a switch, and only the
 * driving-school title keeps the sign-up bar. Clicks lead to route planning in three travel modes,
 * to writing a review, to sign-up, to dialing, or to a map, each using the item's id or location
 * from the same extras.
 */
package com.dc.at.act;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dc.antu.R;
import com.dc.at.custom.LoginAlert;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;
import com.dc.xandroid.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 驾校、保险、医疗详情：图片、评分、地址、电话、路线、最新点评
 */
public class ActLifeJXQueryRead extends TemplateModuleHeaderMainFooter implements
		View.OnClickListener {

	private LinearLayout contLayout;
	/**
	 * Set in doSth during onCreate, which runs before onResume, so loadReviewData can always read
	 * the item id from it.
	 */
	private Bundle extras;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadMainUI(R.layout.at_act_life_jxquery_read);
		doSth();
	}

	@Override
	public void doSth() {
		contLayout = (LinearLayout) aq.id(R.id.contLl).getView();

		aq.id(R.id.go).clicked(this);
		aq.id(R.id.phone).clicked(this);
		aq.id(R.id.addr).clicked(this);
		aq.id(R.id.btn1).clicked(this);
		aq.id(R.id.btn2).clicked(this);
		aq.id(R.id.btn3).clicked(this);
		aq.id(R.id.bottomLayout).clicked(this);

		extras = getIntent().getExtras();
		title(extras.getString("title"));
		// 只有驾校可以报名
		if (!"驾校查询".equals(extras.getString("title"))) {
			aq.id(R.id.bottomLayout).gone();
		}
		aq.id(R.id.title).text(extras.getString("name"));
		// avg was already computed by the list screen.
		aq.id(R.id.rating1).getRatingBar().setRating(extras.getFloat("avg"));
		String score = "口味：" + extras.getInt("scoretaste") + "   环境："
				+ extras.getInt("scoreenv") + "   服务：" + extras.getInt("scoreserv");
		aq.id(R.id.score).text(score);
		aq.id(R.id.addr).text(extras.getString("addres"));
		aq.id(R.id.phone).text(extras.getString("phone"));
		aq.id(R.id.cont).text(Html.fromHtml(extras.getString("cont")));

		// split drops trailing empty strings, so "a,b," gives two URLs, but an empty imgs still
		// gives one empty string.
		getAd(extras.getString("imgs").split(","));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 每次回到本页都刷新点评（写完点评返回时也会刷新）
		loadReviewData();
	}

	/** 最新5条点评 */
	private void loadReviewData() {
		String url = "http://203.0.113.10:1122/antu/p_easymancomment/p_easymancomment_readAntueasymancommentByPage";
		Map<String, String> params = new HashMap<String, String>();
		params.put("pageNum", "1");
		params.put("pageSize", "5");
		params.put("cond['ownto']", extras.getString("id"));

		aq.progress(Util.createLoadingDialog(this)).ajax(url, params,
				JSONArray.class, new AjaxCallback<JSONArray>() {
					@Override
					public void callback(String url, JSONArray object,
							AjaxStatus status) {
						if (object == null) {
							showToast("未连接服务", Toast.LENGTH_SHORT);
							return;
						}
						try {
							// Element 0 holds the total review count for the heading, and element
							// 1 holds at most five rows.
							aq.id(R.id.comment).text("点评（共" + object.getInt(0) + "条）");
							JSONArray jsonArray = object.getJSONArray(1);
							// The old rows are cleared just before the new ones are added, so
							// returning to this screen does not duplicate reviews.
							contLayout.removeAllViews();
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = jsonArray.getJSONObject(i);
								addView(jsonObject.getString("uname"),
										jsonObject.getString("notes"),
										jsonObject.getInt("scoreenv"),
										jsonObject.getInt("scoreserv"),
										jsonObject.getInt("scoretaste"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Reuses the comment item layout: the phone line is hidden and the address line shows the
	 * review text.
	 */
	private void addView(String uname, String notes, int scoreenv,
			int scoreserv, int scoretaste) {
		View view = getLayoutInflater().inflate(R.layout.at_act_comment_item, null);
		AQuery maq = new AQuery(view);
		maq.id(R.id.rating).getRatingBar().setRating((scoreenv + scoreserv + scoretaste) / 3f);
		maq.id(R.id.title).text(uname);
		maq.id(R.id.phone).gone();
		maq.id(R.id.adress).text(notes);
		// Each review's button opens the item's full comment list, not that single review.
		maq.id(R.id.go).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				skipPage(ActLifeComment.class, "id", extras.getString("id"));
			}
		});
		contLayout.addView(view);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn1:// 公交
			skipPage(ActRouteMap.class, new String[] { "name", "types", "location" },
					new String[] { extras.getString("name"), "1", extras.getString("location").trim() });
			break;
		case R.id.btn2:// 驾车
			skipPage(ActRouteMap.class, new String[] { "name", "types", "location" },
					new String[] { extras.getString("name"), "0", extras.getString("location").trim() });
			break;
		case R.id.btn3:// 步行
			skipPage(ActRouteMap.class, new String[] { "name", "types", "location" },
					new String[] { extras.getString("name"), "2", extras.getString("location").trim() });
			break;
		case R.id.go:// 我要点评
			// An empty antu.id means no one is logged in, so a login prompt is shown instead of
			// the review form.
			if ("".equals(antu.id)) {
				new LoginAlert(getAct()).show();
				return;
			}
			skipPage(ActLiftIWillComment.class, "id", extras.getString("id"));
			break;
		case R.id.bottomLayout:// 我要报名
			skipPage(ActLifeIWillRegist.class, "id", extras.getString("id"));
			break;
		case R.id.phone:
			// Dials the phone text on screen, which doSth set from the phone extra.
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
					+ aq.id(R.id.phone).getText().toString())));
			break;
		case R.id.addr:
			skipPage(ActLocationMap.class, new String[] { "name", "location" },
					new String[] { extras.getString("addres"), extras.getString("location") });
			break;
		}
	}
}
