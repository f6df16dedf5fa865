/*
 * Shows a four-section forum list whose selected section, held in choose, decides the paged
 * endpoint, the fields copied from each post, the row layout, the post editor and the detail page.
 * onCreate loads the layout and wires the buttons. Every resume and every section button call
 * init, which clears the list, requests page 1 and attaches the pull-to-refresh listeners.
 * loadData posts pageNum and pageSize, turns each returned JSON object into a map in data, and
 * then addView inflates rows only for the newest page. pageNum, state, data and contLayout are
 * shared by the request callbacks, the pull listeners and the row click listeners, so a refresh
 * resets them together.
 */
package com.dc.at.act;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.miloisbadboy.view.PullToRefreshView.OnFooterRefreshListener;
import com.miloisbadboy.view.PullToRefreshView.OnHeaderRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so the four section buttons and the title-bar post button all route
 * to onClick.
 */
public class ActZJTalk extends TemplateModuleHeaderMainFooter implements OnClickListener {
	/**
	 * Page requested next: it starts at 1, a pull-down resets it to 1, a pull-up adds 1, and a
	 * failed pull-up takes it back.
	 */
	private int pageNum = 1;
	/**
	 * Rows per page, sent as pageSize and used by addView to find where the newest page starts in
	 * data.
	 */
	private int pageSize = 10;
	/**
	 * Every row loaded so far for the current section, one map per post; row views and
	 * ItemClickListener index into it by position.
	 */
	private List<Map<String, Object>> data;
	private LinearLayout contLayout;
	private PullToRefreshView ptrvGv;// 上下拉
	/**
	 * Set by the pull listeners before loadData and reset to 0 in every callback, so only a pull's
	 * own response ends that pull's animation.
	 */
	private int state;// 0代表直接加载，1代表刷新，2代表加载
	/**
	 * Selected section, 0 to 3 for btn1 to btn4; loadData, addView, onClick and ItemClickListener
	 * all branch on it, so it must be set before init runs.
	 */
	private int choose = 0;
	/**
	 * Whether the server accepted the latest like: good() sets it false, its callback sets it true
	 * on OK.
	 */
	private boolean likeAccepted=false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// loadMainUI must run before doSth, because doSth looks up views in the loaded layout; no
		// posts are fetched here, since the onResume that follows calls init.
		super.onCreate(savedInstanceState);
		loadMainUI(R.layout.at_act_talk);
		setTitleText("车友论坛");
		doSth();
	}

	@Override
	public void doSth() {
		aq.id(R.id.btn1).clicked(this);
		aq.id(R.id.btn2).clicked(this);
		aq.id(R.id.btn3).clicked(this);
		aq.id(R.id.btn4).clicked(this);
		aq.id(R.id.rightLl).clicked(this);
		contLayout = (LinearLayout) aq.id(R.id.contLl).getView();
		data = new ArrayList<Map<String, Object>>();
		// The title bar's right area becomes the post button while its icon stays hidden.
		aq.id(R.id.rightLl).visible();
		aq.id(R.id.title_right_icon).gone();
		getAd("车友论坛");
	}

	/**
	 * Restarts the current section: it clears rows and views, requests page 1 with state left as
	 * it is, then reinstalls the pull listeners, which also assigns ptrvGv.
	 */
	public void init() {
		contLayout.removeAllViews();
		pageNum = 1;
		data.clear();
		loadData();
		loadHeadFooterListener();
	}

	@Override
	public void onClick(View v) {
		// Every click first resets all four section buttons to the normal background, so after a
		// section button only that one ends up highlighted.
		aq.id(R.id.btn1).background(R.drawable.at_click_style_1);
		aq.id(R.id.btn2).background(R.drawable.at_click_style_1);
		aq.id(R.id.btn3).background(R.drawable.at_click_style_1);
		aq.id(R.id.btn4).background(R.drawable.at_click_style_1);
		switch (v.getId()) {
		case R.id.btn1:// 我晒
			// choose is set before init so that loadData and addView already use the new section.
			choose = 0;
			init();
			aq.id(R.id.btn1).backgroundColor(Color
					.parseColor("#DC2872"));
			break;
		case R.id.btn2:// 闲来聊聊
			aq.id(R.id.btn2).backgroundColor(Color
					.parseColor("#DC2872"));
			choose = 1;
			init();
			break;
		case R.id.btn3:// 自驾出游
			aq.id(R.id.btn3).backgroundColor(Color
					.parseColor("#DC2872"));
			choose = 2;
			init();
			break;
		case R.id.btn4:// 活动聚会
			aq.id(R.id.btn4).backgroundColor(Color
					.parseColor("#DC2872"));
			choose = 3;
			init();
			break;
		case R.id.rightLl:// 右上角按钮：发帖，未登录时跳转登录
			// When antu.id equals the empty string, the post button opens ActLogin instead of an
			// editor.
			if(antu.id.equals("")){
				skipPage(ActLogin.class);
				break;
			}
			// Sections 0 and 1 share one upload page and differ only by the name extra, while 2
			// and 3 open their own editors without extras; for choose 0 the later checks all fail
			// and the break after them ends the case.
			if (choose == 0)// 我晒
			{
				Bundle bundle = new Bundle();
				bundle.putString("name", "我晒");
				skipPage(ActXSLifeCommunicationUpload.class, bundle);
			}

			if (choose == 1)// 闲来聊聊
			{
				Bundle bundle = new Bundle();
				bundle.putString("name", "闲来聊聊");
				skipPage(ActXSLifeCommunicationUpload.class, bundle);
				break;
			} else if (choose == 2) {
				skipPage(ActZJPlayActivityUpdate.class);
				break;
			} else if (choose == 3) {
				skipPage(ActChyPartyUpload.class);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 1、通过反馈的数据，循环加载当前页的布局 2、设置点击事件，传值
	 */
	private void addView() {
		// Each branch starts at (pageNum - 1) * pageSize so only the rows from the latest response
		// get views; for example, page 3 with pageSize 10 starts at index 20. This relies on each
		// earlier page having added exactly pageSize rows.
		if (choose == 0)// 我晒布局
		{
			for (int i = (pageNum - 1) * pageSize; i < data.size(); i++) {
				View v = getLayoutInflater().inflate(
						R.layout.at_act_xslife_item, null);
				AQuery vAq = new AQuery(v);
				String url = data.get(i).get("img").toString();
				String title = data.get(i).get("title").toString();
				vAq.id(R.id.img).image(url, false, true);
				vAq.id(R.id.title).text(title);
				vAq.id(R.id.tv1).text(title);
				// substring(0, 10) keeps the first ten characters of dates, so a value shaped
				// yyyy-MM-dd HH:mm:ss becomes yyyy-MM-dd; a value shorter than ten characters
				// throws StringIndexOutOfBoundsException.
				vAq.id(R.id.tv4).text(data.get(i).get("date")
						.toString().substring(0, 10));
				vAq.id(R.id.tv2)
						.text("板块：" + new String("我晒"));
				vAq.id(R.id.tv5).text(data.get(i).get("viewcount")
						.toString());
				vAq.id(R.id.tv6).text(data.get(i).get("commentcount")
						.toString());
				int count = Integer.parseInt(data.get(i).get("good").toString()) + 1;
				final String idv = data.get(i).get("id").toString();
				// The listener keeps the row's index in data rather than the map, so a tap reads
				// whatever row sits at that index at the moment of the tap.
				aq.id(v).clicked(new ItemClickListener(i));
				contLayout.addView(v);
			}
		} else if (choose == 1)// 闲来聊聊布局
		{
			// Same row as section 0, except the title goes only to tv1.
			for (int i = (pageNum - 1) * pageSize; i < data.size(); i++) {
				View v = getLayoutInflater().inflate(
						R.layout.at_act_xslife_item, null);
				AQuery vAq = new AQuery(v);
				String url = data.get(i).get("img").toString();
				String title = data.get(i).get("title").toString();
				vAq.id(R.id.img).image(url, false, true);
				vAq.id(R.id.tv1).text(title);
				vAq.id(R.id.tv4).text(data.get(i).get("date")
						.toString().substring(0, 10));
				vAq.id(R.id.tv2)
						.text("板块：" + new String("闲来聊聊"));
				vAq.id(R.id.tv5).text(data.get(i).get("viewcount")
						.toString());
				vAq.id(R.id.tv6).text(data.get(i).get("commentcount")
						.toString());

				aq.id(v).clicked(new ItemClickListener(i));
				contLayout.addView(v);
			}
		} else if (choose == 2)// 自驾出游布局
		{
			// Sections 2 and 3 read the prefixed time and num labels that loadData built, instead
			// of date.
			for (int i = (pageNum - 1) * pageSize; i < data.size(); i++) {
				View v = getLayoutInflater().inflate(
						R.layout.at_act_xslife_item, null);
				AQuery vAq = new AQuery(v);
				String url = data.get(i).get("img").toString();
				String title = data.get(i).get("title").toString();
				vAq.id(R.id.img).image(url, false, true);
				vAq.id(R.id.tv1).text(title);
				// "时间：" plus the 10 characters of the day
				String time = data.get(i).get("time").toString();
				// Math.min keeps short values from throwing; for example, an empty pubdate leaves
				// just the three-character prefix.
				vAq.id(R.id.tv4).text(time.substring(0, Math.min(13, time.length())));
				vAq.id(R.id.tv2)
						.text("板块：" + new String("自驾出游"));
				vAq.id(R.id.tv3).text(data.get(i).get("num")
						.toString());
				// tv3 is made visible only in sections 2 and 3, where it shows the participant
				// label.
				vAq.id(R.id.tv3).visible();
				vAq.id(R.id.tv5).text(data.get(i).get("viewcount")
						.toString());
				vAq.id(R.id.tv6).text(data.get(i).get("commentcount")
						.toString());

				aq.id(v).clicked(new ItemClickListener(i));
				contLayout.addView(v);
			}
		} else if (choose == 3)// 活动聚会布局
		{
			for (int i = (pageNum - 1) * pageSize; i < data.size(); i++) {
				View v = getLayoutInflater().inflate(
						R.layout.at_act_xslife_item, null);
				AQuery vAq = new AQuery(v);
				String url = data.get(i).get("img").toString();
				String title = data.get(i).get("title").toString();
				vAq.id(R.id.img).image(url, false, true);
				vAq.id(R.id.tv1).text(title);
				// "时间：" plus the 10 characters of the day
				String time = data.get(i).get("time").toString();
				vAq.id(R.id.tv4).text(time.substring(0, Math.min(13, time.length())));
				vAq.id(R.id.tv3).text(data.get(i).get("num")
						.toString());
				vAq.id(R.id.tv2)
						.text("板块：" + new String("活动聚会"));
				vAq.id(R.id.tv3).visible();
				vAq.id(R.id.tv5).text(data.get(i).get("viewcount")
						.toString());
				vAq.id(R.id.tv6).text(data.get(i).get("commentcount")
						.toString());
				aq.id(v).clicked(new ItemClickListener(i));
				contLayout.addView(v);
			}
		}

	}

	public void search() {
		// Restarts the current section from page 1 on a search_btn tap; the request still carries
		// only pageNum and pageSize, and state is left unchanged.
		aq.id(R.id.search_btn).clicked(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pageNum = 1;
				data.clear();
				contLayout.removeAllViews();
				loadData();
			}
		});
	}

	private void loadData() {
		// The four branches differ in endpoint and copied fields. Each posts pageNum and pageSize
		// and shows the dialog from Util.createLoadingDialog while the request runs. Its response
		// is handled in a callback after loadData returns, so data is not yet filled when loadData
		// returns.
		if (choose == 0)// 我晒的数据接口
		{
			Map<String, String> params = new HashMap<String, String>();
			String url = "http://203.0.113.10:1122/antu/" + "p_bbsworks/"
					+ "p_bbsworks_readAntubbsworksByPage";
			params.put("pageNum", pageNum + "");
			params.put("pageSize", pageSize + "");
			aq.progress(Util.createLoadingDialog(this)).ajax(url, params,
					JSONArray.class, new AjaxCallback<JSONArray>() {
						@Override
						public void callback(String url, JSONArray json,
								AjaxStatus status) {
							if (json != null) {
								// Rows come from the array that JSONUtil.getJAryFrom returns for
								// index 1 of the response.
								JSONArray jary = JSONUtil.getJAryFrom(json, 1);
								Log.d("data", jary.toString());
								for (int i = 0; i < jary.length(); i++) {
									JSONObject jobj = JSONUtil.getJObjFrom(
											jary, i);
									String id = JSONUtil.getAttrFromJson(jobj,
											"id");
									String title = JSONUtil.getAttrFromJson(
											jobj, "title");
									String imgs = JSONUtil.getAttrFromJson(
											jobj, "imgs");
									String date = JSONUtil.getAttrFromJson(
											jobj, "dates");
									String good = JSONUtil.getAttrFromJson(
											jobj, "goodcount");
									String commentcount = JSONUtil
											.getAttrFromJson(jobj,
													"commentcount");
									String viewcount = JSONUtil
											.getAttrFromJson(jobj, "viewcount");
									String cont = JSONUtil.getAttrFromJson(
											jobj, "cont");
									String unamestr = "";
									String uimgs = "";
									// A post without a users object throws JSONException here; the
									// exception is caught so the row still loads with an empty
									// nick and avatar.
									try {
										JSONObject user = jobj
												.getJSONObject("users");
										unamestr = JSONUtil
												.getAttrFromJson(user,
														"nick");
										uimgs=JSONUtil
												.getAttrFromJson(user,
														"imgs");
									} catch (JSONException e) {
										e.printStackTrace();
									}

									Map<String, Object> map = new HashMap<String, Object>();
									map.put("id", id);
									// img is the base address plus the first entry of imgs and
									// serves as the list thumbnail.
									map.put("img", "http://203.0.113.10:1122/antu/"+ImageSrcUtil.getImgSrc(imgs,
											0));
									map.put("title", title);
									String urlStr="";
									// imgs becomes a comma-separated list of full addresses: two
									// entries a and b give base/a,base/b, and no entries give an
									// empty string; ItemClickListener passes this list to the
									// detail page.
									List<String> ls=ImageSrcUtil.getArrayImg(imgs, 0);
									for(int j=0;j<ls.size();j++){
										if(j==0)
											urlStr+="http://203.0.113.10:1122/antu/"+ls.get(j);
										else
											urlStr+=","+"http://203.0.113.10:1122/antu/"+ls.get(j);
									}
									map.put("good", good);
									map.put("date", date);
									// An empty nick, including the case with no users object, is
									// replaced by a fixed fallback name.
									if (unamestr.equals("")) {
										unamestr = "安途后台";
									}
									map.put("uname", unamestr);
									map.put("cont", cont);
									map.put("imgs", urlStr);
									map.put("uimg", "http://203.0.113.10:1122/antu/"+ImageSrcUtil.getImgSrc(uimgs,
											0));
									map.put("commentcount", commentcount);
									map.put("viewcount", viewcount);
									data.add(map);
								}
								// addView runs only after every row of this page is in data; then
								// the pull that started the request, if any, is completed, and
								// state goes back to 0 so a later plain load cannot complete a
								// pull.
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
								// A null result adds no rows: it ends the pull, undoes a load-more's
								// page advance and shows a no-service toast.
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
		} else if (choose == 1)// 闲来聊聊的数据接口
		{
			Map<String, String> params = new HashMap<String, String>();
			String url = "http://203.0.113.10:1122/antu/" + "p_bbsmachine/"
					+ "p_bbsmachine_readAntubbsmachineByPage";
			params.put("pageNum", pageNum + "");
			params.put("pageSize", pageSize + "");
			aq.progress(Util.createLoadingDialog(this)).ajax(url, params,
					JSONArray.class, new AjaxCallback<JSONArray>() {
						@Override
						public void callback(String url, JSONArray json,
								AjaxStatus status) {
							if (json != null) {
								JSONArray jary = JSONUtil.getJAryFrom(json, 1);
								for (int i = 0; i < jary.length(); i++) {
									JSONObject jobj = JSONUtil.getJObjFrom(
											jary, i);
									String id = JSONUtil.getAttrFromJson(jobj,
											"id");
									// Section 1 takes its title from name rather than title.
									String title = JSONUtil.getAttrFromJson(
											jobj, "name");
									String cont = JSONUtil.getAttrFromJson(
											jobj, "cont");
									String date = JSONUtil.getAttrFromJson(
											jobj, "dates");
									String commentcount = JSONUtil
											.getAttrFromJson(jobj,
													"commentcount");
									String viewcount = JSONUtil
											.getAttrFromJson(jobj, "viewcount");
									String imgs = JSONUtil.getAttrFromJson(jobj,"imgs");
									String unamestr = "";
									String uimgs = "";
									try {
										JSONObject user = jobj
												.getJSONObject("users");
										unamestr = JSONUtil
												.getAttrFromJson(user,
														"nick");
										uimgs=JSONUtil
												.getAttrFromJson(user,
														"imgs");
									} catch (JSONException e) {
										e.printStackTrace();
									}
									String shortString=JSONUtil
									.getAttrFromJson(jobj, "shortcut");
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("id", id);
									map.put("title", title);
									map.put("cont", cont);
									map.put("shortcut", shortString);
									map.put("date", date);
									if (unamestr.equals("")) {
										unamestr = "安途后台";
									}
									map.put("uname", unamestr);
									map.put("img", "http://203.0.113.10:1122/antu/"+ImageSrcUtil.getImgSrc(imgs,
											0));
									String urlStr="";
									List<String> ls=ImageSrcUtil.getArrayImg(imgs, 0);
									for(int j=0;j<ls.size();j++){
										if(j==0)
											urlStr+="http://203.0.113.10:1122/antu/"+ls.get(j);
										else
											urlStr+=","+"http://203.0.113.10:1122/antu/"+ls.get(j);
									}
									map.put("commentcount", commentcount);
									map.put("viewcount", viewcount);
									map.put("uimg", "http://203.0.113.10:1122/antu/"+ImageSrcUtil.getImgSrc(uimgs,
											0));
									map.put("imgs", urlStr);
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
								if (state == 1) {
									ptrvGv.onHeaderRefreshComplete();
								} else if (state == 2) {
									// As in section 0, a failed pull-up lowers pageNum: if page 3
									// fails it returns to 2, so the next pull-up asks for page 3
									// again.
									pageNum--;
									ptrvGv.onFooterRefreshComplete();
								}
								state = 0;
								showToast("未连接服务", Toast.LENGTH_SHORT);
							}
						}
					});
		} else if (choose == 2)// 自驾出游的数据接口
		{
			Map<String, String> params = new HashMap<String, String>();
			String url = "http://203.0.113.10:1122/antu/" + "p_bbsact/"
					+ "p_bbsact_readAntubbsactByPage";
			params.put("pageNum", pageNum + "");
			params.put("pageSize", pageSize + "");
			aq.progress(Util.createLoadingDialog(this)).ajax(url, params,
					JSONArray.class, new AjaxCallback<JSONArray>() {
						@Override
						public void callback(String url, JSONArray json,
								AjaxStatus status) {
							if (json != null) {
								JSONArray jary = JSONUtil.getJAryFrom(json, 1);
								for (int i = 0; i < jary.length(); i++) {
									JSONObject jobj = JSONUtil.getJObjFrom(
											jary, i);
									String id = JSONUtil.getAttrFromJson(jobj,
											"id");
									// Sections 2 and 3 read no users object; their maps hold
									// ready-made labels with prefixes added here, which addView
									// shows as they are.
									String title = JSONUtil.getAttrFromJson(
											jobj, "name");
									String time = JSONUtil.getAttrFromJson(
											jobj, "pubdate");
									String sponsor = JSONUtil.getAttrFromJson(
											jobj, "startman");
									String explain = JSONUtil.getAttrFromJson(
											jobj, "shortcut");
									String adress = JSONUtil.getAttrFromJson(
											jobj, "addr");
									String joinnum = JSONUtil.getAttrFromJson(
											jobj, "joincount");
									String maxnum = JSONUtil.getAttrFromJson(
											jobj, "mancount");
									String cont = JSONUtil.getAttrFromJson(
											jobj, "cont");
									String imgs = JSONUtil.getAttrFromJson(
											jobj, "imgs");
									
									String commentcount = JSONUtil
											.getAttrFromJson(jobj,
													"commentcount");
									String viewcount = JSONUtil
											.getAttrFromJson(jobj, "viewcount");

									Map<String, Object> map = new HashMap<String, Object>();
									map.put("id", id);
									map.put("img", "http://203.0.113.10:1122/antu/"+ImageSrcUtil.getImgSrc(imgs,
											0));
									map.put("title", title);
									map.put("cont", cont);
									map.put("sponsor", "发起人："
											+ sponsor);
									map.put("time", "时间：" + time);
									map.put("adress", "地点：" + adress);
									// For example, joincount 3 and mancount 20 give the prefix
									// followed by 3/20.
									map.put("num", "参加人数：" + joinnum + "/"
											+ maxnum);
									map.put("explain", "说明：" + explain);
									map.put("commentcount", commentcount);
									map.put("viewcount", viewcount);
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
		} else if (choose == 3)// 活动聚会的数据接口
		{
			Map<String, String> params = new HashMap<String, String>();
			// Section 3 parses the same fields as section 2, only from its own endpoint.
			String url = "http://203.0.113.10:1122/antu/" + "p_bbsparty/"
					+ "p_bbsparty_readAntubbspartyByPage";
			params.put("pageNum", pageNum + "");
			params.put("pageSize", pageSize + "");
			aq.progress(Util.createLoadingDialog(this)).ajax(url, params,
					JSONArray.class, new AjaxCallback<JSONArray>() {
						@Override
						public void callback(String url, JSONArray json,
								AjaxStatus status) {
							if (json != null) {
								JSONArray jary = JSONUtil.getJAryFrom(json, 1);
								for (int i = 0; i < jary.length(); i++) {
									JSONObject jobj = JSONUtil.getJObjFrom(
											jary, i);
									String id = JSONUtil.getAttrFromJson(jobj,
											"id");
									String title = JSONUtil.getAttrFromJson(
											jobj, "name");
									String time = JSONUtil.getAttrFromJson(
											jobj, "pubdate");
									String sponsor = JSONUtil.getAttrFromJson(
											jobj, "startman");
									String explain = JSONUtil.getAttrFromJson(
											jobj, "shortcut");
									String adress = JSONUtil.getAttrFromJson(
											jobj, "addr");
									String maxnum = JSONUtil.getAttrFromJson(
											jobj, "mancount");
									String joinnum = JSONUtil.getAttrFromJson(
											jobj, "joincount");
									String cont = JSONUtil.getAttrFromJson(
											jobj, "cont");
									String imgs = JSONUtil.getAttrFromJson(
											jobj, "imgs");
									
									String commentcount = JSONUtil
											.getAttrFromJson(jobj,
													"commentcount");
									String viewcount = JSONUtil
											.getAttrFromJson(jobj, "viewcount");

									Map<String, Object> map = new HashMap<String, Object>();
									map.put("id", id);
									map.put("img", "http://203.0.113.10:1122/antu/"+ImageSrcUtil.getImgSrc(imgs,
											0));
									map.put("title", title);
									map.put("cont", cont);
									map.put("sponsor", "发起人："
											+ sponsor);
									map.put("time", "时间：" + time);
									map.put("adress", "地点：" + adress);
									map.put("num", "参加人数：" + joinnum + "/"
											+ maxnum);
									map.put("explain", "说明：" + explain);
									map.put("commentcount", commentcount);
									map.put("viewcount", viewcount);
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

	}

	/**
	 * 下拉刷新和上拉加载的监听 也是通过这里来加载数据接口的 当choose为0的时候 是我晒的数据接口
	 * 当choose为1的时候 是闲来聊聊的数据接口 当choose为2的时候 是自驾出游的数据接口
	 * 当choose为3的时候 是活动聚会的数据接口
	 */
	public void loadHeadFooterListener() {
		// ptrvGv is looked up on each init, so it is set before any pull can make state 1 or 2 and
		// reach the callbacks' completion calls.
		ptrvGv = (PullToRefreshView) findViewById(R.id.ptrvGv);
		ptrvGv.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// postDelayed with a delay of 0 runs the reload on a later pass of the UI thread's
				// message queue rather than inside the view's listener call.
				ptrvGv.postDelayed(new Runnable() {

					@Override
					public void run() {
						// A pull-down drops every loaded row and view and asks for page 1; state 1
						// tells the callback to end the header animation.
						pageNum = 1;
						state = 1;
						data.clear();
						contLayout.removeAllViews();
						loadData();
					}
				}, 0);
			}
		});
		ptrvGv.setOnFooterRefreshListener(new OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				ptrvGv.postDelayed(new Runnable() {

					@Override
					public void run() {
						// A pull-up keeps the existing rows and asks for the next page, so addView
						// appends only the new rows; state 2 makes the callback end the footer
						// animation.
						pageNum++;
						state = 2;
						loadData();
					}
				}, 0);
			}
		});
	}

	
	/**
	 * Sends a like for the post ownto, with antu.id as the user, to the works endpoint; the reply
	 * is reported by toast, with OK, EXIST, any other text and null each getting their own
	 * message.
	 */
	public boolean good(String ownto) {
		Map<String, String> params = new HashMap<String, String>();
		String url = "http://203.0.113.10:1122/antu/" + "p_bbsworks/"
				+ "p_bbsworks_phonePlusGood";
		params.put("bbsworksgood.uid", antu.id);
		params.put("bbsworksgood.ownto", ownto);
		// The answer comes in the callback, which acts on it; until then this like is not accepted.
		likeAccepted=false;
		aq.progress(Util.createLoadingDialog(this)).ajax(url, params,
				String.class, new AjaxCallback<String>() {
					@Override
					public void callback(String url, String json,
							AjaxStatus status) {
						if (json != null) {
							if (json.equals("OK")) {
								showToast("点赞成功", Toast.LENGTH_SHORT);
								// likeAccepted becomes true only here, inside the response callback.
								likeAccepted=true;
							} else if (json.equals("EXIST")) {
								showToast("您已经点过赞了", Toast.LENGTH_SHORT);
							} else {
								showToast("异常", Toast.LENGTH_SHORT);
							}
						} else {
							showToast("未连接服务", Toast.LENGTH_SHORT);
						}

					}
				});
		// false here: the server's answer is shown (and kept in likeAccepted) by the callback above
		return likeAccepted;
	}

	/**
	 * Opens the detail page for one row; item is the row's index in data when addView built its
	 * view.
	 */
	private class ItemClickListener implements OnClickListener {

		private int item;

		public ItemClickListener(int item) {
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			// Every section passes id and title. Sections 0 and 1 also pass the section name, the
			// comma-joined image list, avatar, author, date and text, while sections 2 and 3 pass
			// nothing more.
			Bundle b = new Bundle();
			b.putString("id", data.get(item).get("id").toString());
			b.putString("title", data.get(item).get("title").toString());
			if (choose == 0) {
				b.putString("name", "我晒");
				b.putString("img", data.get(item).get("imgs").toString());
				b.putString("uimg", data.get(item).get("uimg").toString());
				b.putString("uname",data.get(item).get("uname").toString());
				b.putString("date",data.get(item).get("date").toString());
				b.putString("cont",data.get(item).get("cont").toString());
				skipPage(ActXSLifeCommunicationRead.class, b);
			} else if (choose == 1) {
				b.putString("name", "闲来聊聊");
				b.putString("cont", data.get(item).get("cont").toString());
				b.putString("img", data.get(item).get("imgs").toString());
				b.putString("uimg", data.get(item).get("uimg").toString());
				b.putString("uname",data.get(item).get("uname").toString());
				b.putString("date",data.get(item).get("date").toString());
				skipPage(ActXSLifeCommunicationRead.class, b);
			} else if (choose == 2) {
				skipPage(ActZJPlayActivityRead.class, b);
			} else if (choose == 3) {
				skipPage(ActChyPartyRead.class, b);
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads from page 1 on every resume, including the first one after onCreate, so coming
		// back from an editor or detail page rebuilds the list.
		init();
	}
}
