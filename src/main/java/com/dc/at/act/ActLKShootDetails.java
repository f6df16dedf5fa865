/*
 * Shows one road-photo post whose fields arrive as intent extras and, on a second tab, a paged
 * list of the signed-in user's own posts. doSth sets up the avatar, sharing and the two tab
 * buttons, then opens the detail tab. The detail tab (roadDetailed) fills its views from extras,
 * loads comments through TalkUtil and measures the image strip, whose size reaches
 * measurementCallBack. The list tab (myRoadStatus) registers pull-to-refresh, loadData fetches
 * pages into the shared data list, and addView rebuilds every row from that list. The refresh
 * listeners, the fetch callback and deletion all share pageNum, state and data, so state must be
 * set before loadData runs.
 */
package com.dc.at.act;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.baidu.mapapi.model.LatLng;
import com.dc.antu.R;
import com.dc.at.custom.LoginAlert;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;
import com.dc.xandroid.comp.CirCuImage;
import com.dc.xandroid.util.Const;
import com.dc.xandroid.util.ImagesLookUtil;
import com.dc.xandroid.util.TalkUtil;
import com.dc.xandroid.util.Util;
import com.dc.xandroid.util.YMShareUtil;
import com.miloisbadboy.view.PullToRefreshView;
import com.miloisbadboy.view.PullToRefreshView.OnFooterRefreshListener;
import com.miloisbadboy.view.PullToRefreshView.OnHeaderRefreshListener;
import com.umeng.socialize.media.UMImage;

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
 * Implements OnClickListener so the activity itself handles clicks on the title-bar text that
 * roadDetailed registers with clicked(this).
 */
public class ActLKShootDetails extends TemplateModuleHeaderMainFooter
		implements OnClickListener {

	/**
	 * Bundle from the launching intent. Every detail field and the share data come from it, and
	 * the comment button adds a "url" key to it before passing it on.
	 */
	private Bundle extras;
	private CirCuImage header;
	/**
	 * Measured height of the image strip, passed on as the image height when the strip loads.
	 */
	private int height = 0;
	/**
	 * Static flag set to true after a successful delete; nothing in this class reads it.
	 */
	public static boolean del = false;
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	private int pageSize = 15;
	/**
	 * One-based page number sent with each request. A footer pull increments it, and a failed
	 * footer load decrements it again.
	 */
	private int pageNum = 1;
	/**
	 * 0 means idle, 1 a pending header refresh, 2 a pending footer load. The fetch callback reads
	 * it to close the matching spinner and resets it to 0 only when the fetch fails.
	 */
	private int state = 0;
	private PullToRefreshView ptrvGv;
	private LinearLayout layout;
	/**
	 * Replaced by a new TalkUtil each time roadDetailed runs; onResume reloads it.
	 */
	private TalkUtil talk;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout must be loaded before doSth, because doSth looks views up in it.
		super.onCreate(savedInstanceState);
		loadMainUI(R.layout.at_act_lk_shoot_details);
		title("路况随拍");
		doSth();
	}

	@Override
	public void doSth() {

		header = (CirCuImage) aq.id(R.id.header).getView();

		extras = getIntent().getExtras();

		// An empty headerUrl shows the bundled default picture; any other value is loaded by
		// AQuery as an image URL.
		if ("".equals(extras.getString("headerUrl"))) {
			header.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.mrbean));

		} else {
			aq.id(header).image(extras.getString("headerUrl"));
		}

		aq.id(R.id.share).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				YMShareUtil share = new YMShareUtil(ActLKShootDetails.this);
				share.title = extras.getString("title");
				// Strips paragraph tags so the shared text is plain. The HTML is otherwise left as
				// it is.
				String cont = extras.getString("cont").replace("<p>", "")
						.replace("</p>", "");
				share.cont = cont;
				share.urlImage = new UMImage(ActLKShootDetails.this,
						extras.getString("img"));
				// The share link carries the post id and the type value "roadpic".
				share.url = "http://203.0.113.10:1122/antu/share/share_cont.jsp?id="
						+ extras.getString("id") + "&types=roadpic";

				share.showShare();
			}
		});

		String url = "http://203.0.113.10:1122/antu/p_roadpic/p_roadpic_readAnturoadpicById";
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", extras.getString("id"));
		aq.ajax(url, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object, AjaxStatus status) {
			}
		});

		// The detail tab opens first, without waiting for a button press.
		roadDetailed();

		// 路况详细
		aq.id(R.id.btn1).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selected tab turns orange and the other grey, and img1/img2 mark which tab
				// is active.
				aq.id(R.id.btn1).backgroundColor(Color.parseColor("#DE743A"));
				aq.id(R.id.btn2).backgroundColor(Color.parseColor("#9D9FA2"));

				aq.id(R.id.img1).visible();
				aq.id(R.id.img2).gone();
				roadDetailed();
			}
		});

		// 我的路况
		aq.id(R.id.btn2).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// An empty antu.id means nobody is signed in, so the user gets the login prompt
				// and the tab does not change.
				if ("".equals(antu.id)) {
					new LoginAlert(getAct()).show();
				} else {
					aq.id(R.id.btn2).backgroundColor(Color.parseColor("#DE743A"));
					aq.id(R.id.btn1).backgroundColor(Color.parseColor("#9D9FA2"));

					aq.id(R.id.img2).visible();
					aq.id(R.id.img1).gone();
					myRoadStatus();
				}
			}
		});

	}

	/**
	 * 加载界面
	 */
	private void roadDetailed() {

		aq.id(R.id.btn).clicked(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// This writes into the shared extras, so the key stays in the bundle that later
				// code reads.
				extras.putString("url", "roadpiccomment");
				skipPage(ActCyhPartyReView.class, extras);

			}
		});

		// Loads the comments for this post into reviewLayout, under the "roadpiccomment" type.
		talk = new TalkUtil(this, "roadpiccomment", R.id.reviewLayout, extras
				.getString("id"));
		talk.loadTalk();

		// Shows the detail scroll area and hides the pull-to-refresh list. myRoadStatus does the
		// reverse.
		aq.id(R.id.sv1Layout).visible();
		aq.id(R.id.ptrvGv).gone();

		aq.id(R.id.name).text(extras.getString("from"));
		aq.id(R.id.date).text(extras.getString("pubdate"));
		aq.id(R.id.viewcount).text(extras.getString("viewcount"));
		aq.id(R.id.commentcount).text(extras.getString("commentcount"));
		aq.id(R.id.cont).text(Html.fromHtml(extras.getString("cont")));

		// Shows the right-hand title text and sends its clicks to this activity's onClick.
		aq.id(R.id.rightLl).visible();
		aq.id(R.id.title_right_small_typeface).visible();
		aq.id(R.id.title_right_small_typeface).clicked(this);
		aq.id(R.id.title_right_small_typeface).text("我要报路况");
		aq.id(R.id.title_right).gone();
		aq.id(R.id.title_right_icon).gone();

		// The measured width and height come back through measurementCallBack.
		measurement(aq.id(R.id.imgsLl).getView());

	}

	@Override
	protected void measurementCallBack(View v, int width, int height) {
		this.height = height;
		String imgStrs = extras.getString("imgs");
		// imgs is the comma-joined URL list built in loadData. String.split drops trailing empty
		// strings, so "a,b," gives two entries.
		if (!"".equals(imgStrs)) {
			String[] imgs = imgStrs.split(",");
			if (imgs.length > 0) {
				aq.id(R.id.imgsHs).visible();
				ImagesLookUtil imgsLook = new ImagesLookUtil();
				imgsLook.loadImages(this, null, imgs, R.id.imgsLl,
						R.id.shootDeails, height);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Same signed-in test as the second tab: an empty id shows a toast instead of opening the
		// posting screen.
		if (antu.id.equals("")) {
			showToast("只有注册登录后才能使用！", Toast.LENGTH_SHORT);
		} else {
			skipPage(ActLKShoot.class);
		}
	}

	/**
	 * 我的路况
	 */
	private void myRoadStatus() {

		aq.id(R.id.sv1Layout).gone();
		aq.id(R.id.ptrvGv).visible();

		layout = (LinearLayout) aq.id(R.id.contLayout).getView();

		// The listeners are registered again on every visit to this tab, and each call replaces
		// the previous ones.
		loadHeadFooterListener();

		// Fetches only when the list is empty, so returning to the tab keeps the pages already
		// loaded.
		if (data.size() == 0)
			loadData();
	}

	private void loadData() {

		String url = "http://203.0.113.10:1122/antu/p_roadpic/p_roadpic_readAnturoadpicByPage";

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("pageSize", pageSize);
		params.put("pageNum", pageNum);
		// Limits results to posts from the signed-in account.
		params.put("cond['from']", antu.account);

		aq.progress(Util.createLoadingDialog(this)).ajax(url, params,
				JSONArray.class, new AjaxCallback<JSONArray>() {

					@Override
					public void callback(String url, JSONArray object,
							AjaxStatus status) {
						// A null result means the request failed. For a footer load the page
						// number is stepped back, so a pull that moved pageNum from 2 to 3 leaves
						// it at 2 for the next try.
						if (object == null) {
							if (state == 1) {
								ptrvGv.onHeaderRefreshComplete();
							} else if (state == 2) {
								pageNum--;
								ptrvGv.onFooterRefreshComplete();
							}
							state = 0;
							showToast("未连接服务");
						} else {
							try {
								// The rows are read from index 1 of the response array; index 0 is
								// not read.
								JSONArray jsonArr = object.getJSONArray(1);
								for (int i = 0; i < jsonArr.length(); i++) {
									JSONObject jsonObj = jsonArr
											.getJSONObject(i);
									Log.i("tag", jsonObj.toString());
									String id = jsonObj.getString("id");
									String title = jsonObj.getString("title");
									String cont = jsonObj.getString("cont");
									String dates = jsonObj.getString("dates");
									String from = jsonObj.getString("from");
									String roadname = jsonObj
											.getString("roadname");
									String pubdate = jsonObj
											.getString("pubdate");
									// The counts are read as ints and stored as strings, because
									// they later travel in a Bundle through putString.
									String commentcount = jsonObj
											.getInt("commentcount") + "";
									String viewcount = jsonObj
											.getInt("viewcount") + "";
									double lat = jsonObj.getDouble("lat");
									double lng = jsonObj.getDouble("lng");
									LatLng latLng = new LatLng(lat, lng);

									// imgs holds HTML. Each img src loses its first two characters
									// and is appended to the server base path, so "./p/a.jpg"
									// becomes "p/a.jpg". Sources shorter than two characters are
									// skipped. img ends as the last URL, and imgs joins them all
									// with a trailing comma.
									Document doc = Jsoup.parse(jsonObj
											.getString("imgs"));
									Elements e = doc.getElementsByTag("img");
									String img = "";
									String imgs = "";
									for (Element ele : e) {
										String tag = ele.attr("src");
										if (tag.length() < 2) continue;
										tag = tag.substring(2, tag.length());
										img = "http://203.0.113.10:1122/antu/"
												+ tag;
										Log.i("tag", img);
										imgs += img + ",";
									}

									// The avatar takes the first usable img src in the user's
									// HTML. If there is none, headerUrl keeps the raw HTML string.
									String headerUrl = jsonObj.getJSONObject(
											"users").getString("imgs");
									doc = Jsoup.parse(headerUrl);
									for (Element ele : doc
											.getElementsByTag("img")) {
										String tag = ele.attr("src");
										if (tag.length() < 2) continue;
										tag = tag.substring(2, tag.length());
										headerUrl = "http://203.0.113.10:1122/antu/"
												+ tag;
										break;
									}

									// These keys match the Bundle keys that doSth and roadDetailed
									// read when a row is opened.
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("id", id);
									map.put("title", title);
									map.put("cont", cont);
									map.put("dates", dates);
									map.put("from", from);
									map.put("roadname", roadname);
									map.put("pubdate", pubdate);
									map.put("commentcount", commentcount);
									map.put("viewcount", viewcount);
									map.put("latLng", latLng);
									map.put("imgs", imgs);
									map.put("img", img);
									map.put("headerUrl", headerUrl);

									// Appends the row. A header refresh has already cleared data,
									// so a refresh replaces the list and a footer load extends it.
									data.add(map);

								}

								if (state == 1) {
									ptrvGv.onHeaderRefreshComplete();
									showToast("已刷新", Toast.LENGTH_SHORT);
								} else if (state == 2) {
									ptrvGv.onFooterRefreshComplete();
									showToast("已加载", Toast.LENGTH_SHORT);
								}

								// Rebuilds the whole list on success whatever the state.
								addView();

							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}
				});
	}

	private void addView() {

		// Every row is recreated, and each click listener captures its row index in position.
		layout.removeAllViews();

		for (int i = 0; i < data.size(); i++) {

			final int position = i;

			View v = getLayoutInflater().inflate(
					R.layout.at_act_lk_shoot_details_item, null);

			AQuery maq = new AQuery(v);
			maq.id(R.id.item_tv1).text(data.get(i).get("title").toString());
			maq.id(R.id.item_tv3).text(data.get(i).get("pubdate").toString());
			maq.id(R.id.item_tv4).text(data.get(i).get("viewcount").toString());
			maq.id(R.id.item_tv5).text(
					data.get(i).get("commentcount").toString());
			// AQuery loads the image with the memory cache off and the file cache on.
			maq.id(R.id.item_iv).image(data.get(i).get("img").toString(),
					false, true);

			// Opening a row closes this activity and starts a new one for the chosen post. The new
			// instance begins with an empty list and the detail tab.
			maq.id(v).clicked(new OnClickListener() {

				@Override
				public void onClick(View v) {

					Bundle b = new Bundle();
					b.putString("id", data.get(position).get("id").toString());
					b.putString("title", data.get(position).get("title")
							.toString());
					b.putString("from", data.get(position).get("from")
							.toString());
					b.putString("roadname", data.get(position)
							.get("roadname").toString());
					b.putString("pubdate", data.get(position).get("pubdate")
							.toString());
					b.putString("cont", data.get(position).get("cont")
							.toString());
					b.putString("imgs", data.get(position).get("imgs")
							.toString());
					b.putString("commentcount", data.get(position)
							.get("commentcount").toString());
					b.putString("viewcount", data.get(position)
							.get("viewcount").toString());
					b.putString("headerUrl", data.get(position)
							.get("headerUrl").toString());
					b.putString("img", data.get(position).get("img")
							.toString());
					finish();
					skipPage(ActLKShootDetails.class, b);

				}
			});

			// item_tv2 deletes the post, and a confirmation dialog comes first.
			maq.id(R.id.item_tv2).clicked(new OnClickListener() {

				@Override
				public void onClick(View v) {

					new AlertDialog.Builder(ActLKShootDetails.this)
							.setTitle("提示")
							.setMessage("确定删除？")
							.setPositiveButton("删除",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog, int which) {

											del(data.get(position).get("id")
													.toString(), position);

										}
									}).setNegativeButton("取消", null).show();
				}
			});

			layout.addView(v);

		}
	}

	/**
	 * 删除此条随拍
	 */
	private void del(String id, final int position) {

		String url = "http://203.0.113.10:1122/antu/p_roadpic/p_roadpic_phoneDeleteAnturoadpicById";

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);

		aq.progress(Util.createLoadingDialog(this)).ajax(url, params,
				String.class, new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object,
							AjaxStatus status) {
						if (object == null) {
							showToast("未连接服务");
						} else {
							// Any non-null reply other than "NOTOK" counts as a successful delete.
							if (!"NOTOK".equals(object)) {
								showToast("删除成功");

								del = true;
								// The row is removed by its index, which matches data only while
								// the rows reflect the current list.
								data.remove(position);
								// rebuild so each item's captured position matches data again
								addView();

							} else {
								showToast("删除失败");
							}
						}
					}
				});
	}

	/**
	 * 注册下拉刷新和上拉加载的监听
	 */
	public void loadHeadFooterListener() {
		// The view is looked up again on every call, because loadData's callback uses this field.
		ptrvGv = (PullToRefreshView) findViewById(R.id.ptrvGv);

		ptrvGv.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// Posted with a 10 ms delay rather than run inside the listener call.
				ptrvGv.postDelayed(new Runnable() {

					@Override
					public void run() {

						// Resets to page 1 and clears both the list and the rows before fetching,
						// so the first page replaces everything.
						pageNum = 1;
						state = 1;

						data.clear();
						layout.removeAllViews();

						loadData();
					}
				}, 10);
			}
		});

		ptrvGv.setOnFooterRefreshListener(new OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				ptrvGv.postDelayed(new Runnable() {

					@Override
					public void run() {

						// Advances to the next page. loadData then appends its rows to data
						// without clearing it.
						pageNum++;
						state = 2;

						loadData();
					}
				}, 10);
			}
		});

	}
	@Override
	protected void onResume() {
		super.onResume();
		// When the shared Const.isTalk flag is true, the comments reload once and the flag is
		// cleared so later resumes skip the reload.
		if(Const.isTalk){
			talk.loadTalk();
			Const.isTalk=false;
		}
	}
}
