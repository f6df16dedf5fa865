/*
 * Shows a paged list of driver job seekers or employer job postings for the current city, and
 * three menu buttons switch between the three feeds. Each feed loader sends pageNum, pageSize and
 * the city id, reads the records from the reply into maps appended to data, and then calls
 * addView, which rebuilds every row from data. The fields pageNum, state and type are shared by
 * the click handlers, the pull listeners and the callbacks. Menu taps and pull-down reset to page
 * 1 with state 1, pull-up moves to the next page with state 2, and the callbacks read state to
 * close the matching indicator. Tapping a row opens the detail screen with that row's fields.
 */
package com.dc.at.act;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dc.antu.R;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;
import com.dc.xandroid.util.Const;
import com.dc.xandroid.util.Util;
import com.miloisbadboy.view.PullToRefreshView;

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

public class ActQiuZhiZhaoPin extends TemplateModuleHeaderMainFooter implements
		View.OnClickListener {

	private LinearLayout	    contLayout;
	/**
	 * Bound in loadHeadFooterListener; every load callback calls methods on it, so it has to be
	 * bound before any reply is handled.
	 */
	private PullToRefreshView	ptrvGv;

	/**
	 * Rows of the current feed, in display order; addView and ItemClickListener both index it by
	 * position, so it is cleared whenever a feed is reloaded from page 1.
	 */
	private List<Map<String, Object>>	data;
	private int	pageNum		= 1;
	private int	pageSize	= 15;
	/**
	 * 0 means the first load or the state after a failure, 1 a reload of page 1, and 2 a next-page
	 * load. Callbacks use it to choose which indicator to close, and on failure whether to step
	 * pageNum back.
	 */
	private int	state		= 0;
	/*0表示求职，1表示单位招聘，2表示运营招聘*/
	private int type  = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		loadMainUI(R.layout.at_act_qiuzhizhaopin);
		aq.id(R.id.title_center).text("司机招聘求职");
		aq.id(R.id.rightLl).visible();
		aq.id(R.id.title_right_small_typeface).visible();
		aq.id(R.id.title_right_small_typeface).text("求职");
		aq.id(R.id.title_right_small_typeface).clicked(this);
		aq.id(R.id.title_right).gone();
		aq.id(R.id.title_right_icon).gone();

		// doSth creates data before the first request is sent, so the callback always has a list
		// to append to.
		doSth();
	}

	@Override
	public void doSth() {
		//获取一些需要用的控件
		contLayout = (LinearLayout) aq.id(R.id.contLl).getView();
		data = new ArrayList<Map<String, Object>>();
		//初始化就加载求职模块的数据
		loadDataQiuZhi();
		//添加上拉加载下拉刷新事件
		loadHeadFooterListener();
		//添加菜单栏三个菜单按钮的的点击事件监听
		aq.id(R.id.menu1).clicked(this);
		aq.id(R.id.menu2).clicked(this);
		aq.id(R.id.menu3).clicked(this);
		
	}

	@Override
	public void onClick(View v) {
		// Each menu case sets type, resets to page 1 with state 1 and clears the rows before
		// requesting, so the reply replaces the list and closes the header indicator. The only
		// other view registered here is the title button, which reaches default.
		switch (v.getId()) {
		//当这个按钮的按钮被点击的时候
		case R.id.menu1:
			//菜单背景色改变
			changeMuneBg(1);
			//右上角按钮文字改变
			aq.id(R.id.title_right_small_typeface).text("求职");
			//加载第一页数据，状态为刷新
			pageNum = 1;
			state = 1;
			//重置数据列表
			data.clear();
			contLayout.removeAllViews();
			type = 0;
			//请求服务，获得数据
			loadDataQiuZhi();
			break;

		case R.id.menu2:
			//菜单背景色改变
			changeMuneBg(2);
			//右上角按钮文字改变
			aq.id(R.id.title_right_small_typeface).text("招聘");
			type = 1;
			//加载第一页数据，状态为刷新
			pageNum = 1;
			state = 1;
			//重置数据列表
			data.clear();
			contLayout.removeAllViews();
			type = 1;
			//请求服务，获得数据
			loadDataDanWei();
			break;

		case R.id.menu3:
			//菜单背景色改变
			changeMuneBg(3);
			//右上角按钮文字改变
			aq.id(R.id.title_right_small_typeface).text("招聘");
			//加载第一页数据，状态为刷新
			type = 1;
			pageNum = 1;
			state = 1;
			//重置数据列表
			data.clear();
			contLayout.removeAllViews();
			// 2 is the value the pull listeners, addView and the title button read for this feed.
			type = 2;
			//请求服务，获得数据
			loadDataYunYing();
			break;

		default:
			//跳转页面，如果点击的是求职按钮，那么转到发布求职信息页面
			//如果点击的是其他两个按钮，那么需要把type参数传到下个页面
			//方便下个页面各自进行加载不同的内容
			switch (type) {
			// Type 0 opens the job-seeking form with no extras; types 1 and 2 pass type as a
			// string extra.
			case 0:
				skipPage(ActWoYaoQiuZhi.class);
				break;

			case 1:
				skipPage(ActDanWeiZhaoPin.class, "type", type + "");
				break;

			case 2:
				skipPage(ActYunYingZhaoPin.class, "type", type + "");
				break;
			}
			break;
		}
	}
	
	/**
	 * Looks up menu1..menu3 by resource name at run time, so the layout must define those ids. The
	 * chosen index gets one color and the other two get a second color. An index outside 1..3
	 * gives all three the second color.
	 */
	private void changeMuneBg(int index){
		for(int i=1;i<=3;i++){
			int menuId = getResources().getIdentifier("menu"+i, "id", getPackageName());
			if(i==index){
				aq.id(menuId).backgroundColor(Color.parseColor("#E37421"));
			}else{
				aq.id(menuId).backgroundColor(Color.parseColor("#9F9F9F"));
			}
		}
	}

	/**
	 * Requests the job-seeker feed. The parameter key "cond['cityid']" is sent literally, and
	 * Const.cityid limits the results to the current city.
	 */
	private void loadDataQiuZhi() {
		String url = "http://203.0.113.10:1122/antu/p_easymanjob/p_easymanjob_readAntueasymanjobByPage";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("pageNum", pageNum + "");
		params.put("pageSize", pageSize + "");
		params.put("cond['cityid']", Const.cityid);
		aq.progress(Util.createLoadingDialog(this)).ajax(url,
				params, JSONArray.class, new AjaxCallback<JSONArray>() {
					@SuppressWarnings("deprecation")
					@Override
					public void callback(String url, JSONArray object,
							AjaxStatus ajaxStatus) {
						// A null result means the request failed. A next-page load steps back its
						// increment, so a failed page 3 leaves pageNum at 2 and the next pull-up
						// asks for page 3 again. A failed refresh leaves the list empty.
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
								// The records are the array at index 1 of the reply. A missing
								// element or an absent field throws JSONException, which is only
								// printed: the indicator stays open, and records parsed before the
								// error stay in data but are not drawn.
								JSONArray json = object.getJSONArray(1);
								for (int index = 0; index < json.length(); index++) {
									JSONObject jo = json.getJSONObject(index);
									String id = jo.getString("id");
									String status = jo.getString("status");
									// Records whose status is "0" are skipped, so a page can show
									// fewer than pageSize rows.
									if("0".equals(status)){
										continue;
									}
									String name = jo.getString("name");
									String phone = jo.getString("phone");
									String idcard = jo.getString("idcard");
									String car = jo.getString("car");
									String desc = jo.getString("desc");
									String dates = jo.getString("dates");
									String idcardimg = jo.getString("idcardimg");
									String carimg = jo.getString("carimg");
									String cityid = jo.getString("cityid");
									String uid = jo.getString("uid");
									String uimg = jo.getString("uimg");
									// uimg holds HTML; the last img src wins. The first two
									// characters are dropped and the rest is joined to the server
									// base, e.g. "./up/a.jpg" becomes base + "up/a.jpg". A shorter
									// src is skipped. With no img tag the raw field value is kept.
									Document doc = Jsoup.parse(uimg);
							        Elements e = doc.getElementsByTag("img");
							        for (Element ele : e) {
							        	String tag = ele.attr("src");
							        	if (tag.length() < 2) continue;
							        	tag = tag.substring(2, tag.length());
							        	uimg = "http://203.0.113.10:1122/antu/"+tag;
									}
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("id", id);
									map.put("status", status);
									map.put("name", name);
									map.put("phone", phone);
									map.put("idcard", idcard);
									map.put("car", car);
									map.put("desc", desc);
									map.put("idcardimg", idcardimg);
									map.put("carimg", carimg);
									map.put("cityid", cityid);
									map.put("uid", uid);
									map.put("dates", dates);
									map.put("uimg", uimg);
									data.add(map);
								}

								// addView below redraws the whole list from data, so a next page
								// shows after the rows already loaded.
								if (state == 1) {
									contLayout.removeAllViews();
									ptrvGv.onHeaderRefreshComplete();
									showToast("已刷新", Toast.LENGTH_SHORT);
								} else if (state == 2) {
									ptrvGv.onFooterRefreshComplete();
									showToast("已加载", Toast.LENGTH_SHORT);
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
	 * Same request and callback flow as loadDataQiuZhi, against the employer-posting endpoint;
	 * only the record fields and the skip rule differ.
	 */
	private void loadDataDanWei() {
		String url = "http://203.0.113.10:1122/antu/p_easymanjobdept/p_easymanjobdept_readAntueasymanjobdeptByPage";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("pageNum", pageNum + "");
		params.put("pageSize", pageSize + "");
		params.put("cond['cityid']", Const.cityid);
		aq.progress(Util.createLoadingDialog(this)).ajax(url,
				params, JSONArray.class, new AjaxCallback<JSONArray>() {
					@SuppressWarnings("deprecation")
					@Override
					public void callback(String url, JSONArray object,
							AjaxStatus ajaxStatus) {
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
								JSONArray json = object.getJSONArray(1);
								for (int index = 0; index < json.length(); index++) {
									JSONObject jo = json.getJSONObject(index);
									String id = jo.getString("id");
									String name = jo.getString("name");
									String phone = jo.getString("phone");
									String desc = jo.getString("desc");
									String dates = jo.getString("dates");
									String cityid = jo.getString("cityid");
									String bizstatus = jo.getString("bizstatus");
									String taxstatus = jo.getString("taxstatus");
									String orgstatus = jo.getString("orgstatus");
									// A record is shown only if none of its three verification
									// fields is "0"; a record missing any of them throws before
									// this check.
									if("0".equals(bizstatus) || "0".equals(taxstatus) || "0".equals(orgstatus)){
										continue;
									}
									// This feed has no picture, and the empty string tells addView
									// not to load an image for the row.
									String uimg = "";
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("id", id);
									map.put("addr", status);
									map.put("name", name);
									map.put("phone", phone);
									map.put("desc", desc);
									map.put("bizstatus", bizstatus);
									map.put("taxstatus", taxstatus);
									map.put("cityid", cityid);
									map.put("orgstatus", orgstatus);
									map.put("dates", dates);
									map.put("uimg", uimg);
									data.add(map);
								}

								if (state == 1) {
									contLayout.removeAllViews();
									ptrvGv.onHeaderRefreshComplete();
									showToast("已刷新", Toast.LENGTH_SHORT);
								} else if (state == 2) {
									ptrvGv.onFooterRefreshComplete();
									showToast("已加载", Toast.LENGTH_SHORT);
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
	 * Same flow as loadDataDanWei for the third feed. Its records carry bizstatus and idcardstatus
	 * instead of the tax and organization fields.
	 */
	private void loadDataYunYing() {
		String url = "http://203.0.113.10:1122/antu/p_easymanjobexec/p_easymanjobexec_readAntueasymanjobexecByPage";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("pageNum", pageNum + "");
		params.put("pageSize", pageSize + "");
		params.put("cond['cityid']", Const.cityid);
		aq.progress(Util.createLoadingDialog(this)).ajax(url,
				params, JSONArray.class, new AjaxCallback<JSONArray>() {
					@SuppressWarnings("deprecation")
					@Override
					public void callback(String url, JSONArray object,
							AjaxStatus ajaxStatus) {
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
								JSONArray json = object.getJSONArray(1);
								for (int index = 0; index < json.length(); index++) {
									JSONObject jo = json.getJSONObject(index);
									String id = jo.getString("id");
									String name = jo.getString("name");
									String phone = jo.getString("phone");
									String desc = jo.getString("desc");
									String dates = jo.getString("dates");
									String cityid = jo.getString("cityid");
									String bizstatus = jo.getString("bizstatus");
									String idcardstatus = jo.getString("idcardstatus");
									// Skips a record if either verification field is "0".
									if("0".equals(bizstatus) || "0".equals(idcardstatus)){
										continue;
									}
									String uimg = "";
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("id", id);
									map.put("addr", status);
									map.put("name", name);
									map.put("phone", phone);
									map.put("desc", desc);
									map.put("bizstatus", bizstatus);
									map.put("idcardstatus", idcardstatus);
									map.put("cityid", cityid);
									map.put("dates", dates);
									map.put("uimg", uimg);
									data.add(map);
								}

								if (state == 1) {
									contLayout.removeAllViews();
									ptrvGv.onHeaderRefreshComplete();
									showToast("已刷新", Toast.LENGTH_SHORT);
								} else if (state == 2) {
									ptrvGv.onFooterRefreshComplete();
									showToast("已加载", Toast.LENGTH_SHORT);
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
	 * Must run after loadMainUI because it looks up ptrvGv in the inflated layout. Both listeners
	 * post their work with a 10 ms delay and send the request to the loader for the current type.
	 */
	public void loadHeadFooterListener() {
		ptrvGv = (PullToRefreshView) findViewById(R.id.ptrvGv);
		ptrvGv.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				ptrvGv.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Refresh restarts at page 1 and empties data and its rows, so the
						// response replaces the list.
						pageNum = 1;
						state = 1;
						data.clear();
						contLayout.removeAllViews();
						switch (type) {
						case 0:
							loadDataQiuZhi();
							break;

						case 1:
							loadDataDanWei();
							break;

						case 2:
							loadDataYunYing();
							break;

						default:
							break;
						}
					}
				}, 10);
			}
		});
		ptrvGv.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				ptrvGv.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Next page: data is kept and the reply's records are appended to it. The
						// increment happens before the request and is undone by the callback if
						// the request fails.
						pageNum += 1;
						state = 2;
						switch (type) {
						case 0:
							loadDataQiuZhi();
							break;

						case 1:
							loadDataDanWei();
							break;

						case 2:
							loadDataYunYing();
							break;

						default:
							break;
						}
					}
				}, 10);
			}
		});
	}

	/**
	 * Rebuilds every row from data on each load instead of adding only the new ones, so the row at
	 * position i always matches data index i for its click listener. Each map must hold non-null
	 * name, phone, desc, dates and uimg, or toString throws.
	 */
	private void addView() {
		contLayout.removeAllViews();
		for (int i = 0; i < data.size(); i++) {
			View view = getLayoutInflater().inflate(
					R.layout.at_act_qiuzhizhaopin_item, null);
			AQuery maq = new AQuery(view);
			String name = data.get(i).get("name").toString();
			String phone = data.get(i).get("phone").toString();
			String desc = data.get(i).get("desc").toString();
			String dates = data.get(i).get("dates").toString();
			// The title is labelled as a person's name for job seekers and as a company name for
			// the two employer feeds.
			if (type == 0) {		
				maq.id(R.id.title).text("姓名：" + name);
			} else {
				maq.id(R.id.title).text("公司：" + name);
			}
			maq.id(R.id.phone).text(phone);
			maq.id(R.id.desc).text(desc);
			maq.id(R.id.date).text(dates);
			String uimg = data.get(i).get("uimg").toString();
			if(!"".equals(uimg)){
				// AQuery loads the picture from the URL, skipping its memory cache and using its
				// file cache.
				maq.id(R.id.uimg).image(data.get(i).get("uimg").toString(), false, true);
			}
			maq.id(R.id.go).clicked(new ItemClickListener(i));
			contLayout.addView(view);
		}
	}

	/**
	 * Keeps only a row position and reads data and type when clicked, so it uses whatever map is
	 * at that index at click time.
	 */
	private class ItemClickListener implements View.OnClickListener {
		private int	i;

		public ItemClickListener(int item) {
			this.i = item;
		}

		@Override
		public void onClick(View v) {
			Bundle b = new Bundle();
			
			// The status keys added below depend on type and must match the keys
			// ActQiuZhiZhaoPinDetailed reads for the same type.
			b.putString("id", data.get(i).get("id").toString());
			b.putString("name", data.get(i).get("name").toString());
			b.putString("phone", data.get(i).get("phone").toString());
			b.putString("desc", data.get(i).get("desc").toString());
			b.putInt("type", type);
			
			switch (type) {
			case 0:
				b.putString("status", data.get(i).get("status").toString());
				break;

			case 1:
				b.putString("bizstatus", data.get(i).get("bizstatus").toString());
				b.putString("taxstatus", data.get(i).get("taxstatus").toString());
				b.putString("orgstatus", data.get(i).get("orgstatus").toString());
				break;

			case 2:
				b.putString("bizstatus", data.get(i).get("bizstatus").toString());
				b.putString("idcardstatus", data.get(i).get("idcardstatus").toString());
				break;

			default:
				break;
			}
		
			
			skipPage(ActQiuZhiZhaoPinDetailed.class, b);
		}
	}
}
