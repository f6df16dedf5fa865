/*
 * Shows a paged, filterable list of legal-consultation providers and opens a detail screen for the
 * chosen one. Every filter action resets pageNum, state and the cached rows, then calls loadData.
 * The filter actions are the certified and uncertified buttons, the category popup, nearest, the
 * two score sorts and a city change. loadData picks the current url and adds the optional cond,
 * sort and coordinate params. Its callback parses each item into a map in data, and addView
 * rebuilds the whole list from data. Pull-down and pull-up reuse the same path with state 1 or 2,
 * so the callback closes the right indicator.
 */
package com.dc.at.act;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dc.antu.R;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;
import com.dc.xandroid.comp.SelectWindow;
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

public class ActFaLvZiXun extends TemplateModuleHeaderMainFooter implements
		View.OnClickListener {
	// 服务态度 scoreserv 专业素养 scoreprof

	private final static String byPageUrl = "http://203.0.113.10:1122/antu/p_lawhelp/p_lawhelp_readAntulawhelpByPage";
	private final static String byPageSortUrl = "http://203.0.113.10:1122/antu/p_lawhelp/p_lawhelp_readAntulawhelpByPageSort";
	private final static String byPageNearUrl = "http://203.0.113.10:1122/antu/p_lawhelp/p_lawhelp_readAntulawhelpByPageNoCount";
	/**
	 * These strings are sent unchanged as the "sort" parameter; onClick uses only serSort1 and
	 * profSort1.
	 */
	public final static String serSort1 = "{scoreserv:-1}";// 服务态度
	public final static String profSort1 = "{scoreprof:-1}";// 专业素养

	public final static String serSort2 = "{scoreserv:1}";// 服务态度
	public final static String profort2 = "{scoreprof:1}";// 专业素养

	/**
	 * Parsed rows in display order. ItemClickListener looks a row up by its index, so data must
	 * stay in step with the views in contLayout.
	 */
	private List<Map<String, Object>> data;
	private LinearLayout contLayout;
	/**
	 * Measured width of the type1 view, set in measurementCallBack. The category popup receives
	 * twice this value.
	 */
	private int w;

	/**
	 * pageNum starts at 1 and is the page that the next loadData requests; each page holds
	 * pageSize rows.
	 */
	private int pageNum = 1;
	private int pageSize = 15;
	/**
	 * The callback uses state to close the matching refresh indicator, and resets it to 0 when the
	 * reply is null.
	 */
	private int state = 0; // 0:初始话列表 ；1：刷新；2：加载
	/**
	 * types is sent as cond['types'] and passed on to the detail screen.
	 */
	private int types = 0; // 0：认证，1：未认证
	private String url = "";
	private String sort = "";// 点赞排序用
	/**
	 * When true, the reply is read as a plain array of items instead of the paged wrapper.
	 */
	private boolean useNearQuery = false;// 附近查询用

	private SelectWindow sw;
	/**
	 * Index 0 is the placeholder label and means no category filter.
	 */
	private String[] cates = { "咨询类型", "婚姻家庭", "劳动纠纷", "损害赔偿", "房产纠纷",
			"公司事务", "合同纠纷", "刑事诉讼" };
	private String cate = "";// 选择的分类

	private SelectWindow.OnWinSelectedListener lisetener = new SelectWindow.OnWinSelectedListener() {
		@Override
		public void callback(String text) {
			// Picking the placeholder clears cate, so loadData leaves out cond['cates'].
			if (cates[0].equals(text)) {
				cate = "";
			} else {
				cate = text;
			}
			state = 0;
			pageNum = 1;
			contLayout.removeAllViews();
			data.clear();
			loadData();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadMainUI(R.layout.at_act_falvzixun);
		aq.id(R.id.title_center).text("法律咨询");
		try {
			doSth();
		} catch (Exception e) {
		}
	}

	@Override
	public void doSth() {
		initTop();
		contLayout = (LinearLayout) aq.id(R.id.contLl1).getView();
		data = new ArrayList<Map<String, Object>>();
		sw = new SelectWindow(this);
		sw.setOnWinSelectedListener(lisetener);

		aq.id(R.id.btn1).clicked(this);
		aq.id(R.id.btn2).clicked(this);
		aq.id(R.id.type1).clicked(new View.OnClickListener() {// 按咨询类型
					@Override
					public void onClick(View v) {
						sw.showSelect(cates, ((TextView) v).getText()
								.toString(), R.id.type1, R.id.type1, w * 2, 8,
								3);
					}
				});
		aq.id(R.id.type2).clicked(this);
		aq.id(R.id.type3).clicked(this);
		aq.id(R.id.type4).clicked(this);
		// This sets ptrvGv, which the load callback uses to close the indicators for states 1 and
		// 2.
		loadHeadFooterListener(); // 带下拉刷新的listView
		url = byPageUrl;
		loadData(); // 加载数据
		// The width arrives later through measurementCallBack; until then w is 0.
		measurement(aq.id(R.id.type1).getView());
	}

	@Override
	protected void measurementCallBack(View v, int width, int height) {
		this.w = width;
	}

	// 事件监听器
	@Override
	public void onClick(View v) {
		// Every click first clears nearest mode and the sort, so a new choice drops the previous
		// one. cate and types are kept, except that btn1 and btn2 set types.
		useNearQuery = false;
		sort = "";
		switch (v.getId()) {
		case R.id.btn1:// 认证咨询
			types = 0;
			url = byPageUrl;
			aq.id(R.id.btn1).backgroundColor(getResources().getColor(R.color.shallowGreenColor));
			aq.id(R.id.btn2).backgroundColor(getResources().getColor(R.color.defaultColor));
			break;
		case R.id.btn2:
			types = 1;
			url = byPageUrl;
			aq.id(R.id.btn1).backgroundColor(getResources().getColor(R.color.defaultColor));
			aq.id(R.id.btn2).backgroundColor(getResources().getColor(R.color.shallowGreenColor));
			break;
		case R.id.type1:// 按咨询类型
			// type1 has its own listener in doSth that opens the category popup, so this case
			// returns without a reload.
			return;
		case R.id.type2:// 离我最近
			url = byPageNearUrl;
			useNearQuery = true;
			break;
		case R.id.type3:
			url = byPageSortUrl;
			sort = serSort1;// 服务态度
			break;
		case R.id.type4:
			url = byPageSortUrl;
			sort = profSort1; // 专业素养
			break;
		}
		// 数据初始化
		state = 0;
		pageNum = 1;
		contLayout.removeAllViews();
		data.clear();
		loadData(); // 加载数据
	}

	@Override
	protected void cityChooseCallback(String city_id, String city_name) {
		// contLayout is null until doSth runs, and this check skips the reload in that case.
		if (contLayout != null) {
			// 数据初始化
			state = 0;
			pageNum = 1;
			contLayout.removeAllViews();
			data.clear();
			loadData(); // 加载数据
		}
	}

	// 获取数据
	private void loadData() {
		Map<String, Object> params = new HashMap<String, Object>();
		// Paging values go to the server as strings.
		params.put("pageNum", pageNum + "");
		params.put("pageSize", pageSize + "");
		params.put("cond['types']", types + "");
		params.put("cond['cityid']", Const.cityid);
		if (!"".equals(cate)) {// 按咨询类型查询
			params.put("cond['cates']", cate);
		}
		if (!"".equals(sort)) {// 按点赞类型排序
			params.put("sort", sort);
		}
		if (useNearQuery) {// 按离我最近查询（GPS地址）
			params.put("lat", antu.currentLatitude);//获取当前纬度
			params.put("lng", antu.currentLontitude);//获取当前经度
			
			Log.i("tag", "lat:"+antu.currentLatitude+"  lng:"+antu.currentLontitude);
		}

		aq.progress(Util.createLoadingDialog(this)).ajax(url, params,
				JSONArray.class, new AjaxCallback<JSONArray>() {// 获取数据
					@Override
					public void callback(String url, JSONArray object,
							AjaxStatus status) {
						// After a failed load-more, pageNum steps back so the next pull-up asks
						// for the same page again; a failure on page 3 leaves pageNum at 2.
						if (object == null) {
							if (state == 1) {
								ptrvGv.onHeaderRefreshComplete();
							} else if (state == 2) {
								pageNum--;
								ptrvGv.onFooterRefreshComplete();
							}
							state = 0;
							showToast("未连接服务", Toast.LENGTH_SHORT);
						} else {
							try {
								JSONArray dataArr = null;
								Log.i("tag", object.toString());
								// A paged reply keeps its item array at index 1 of the outer
								// array, which getJSONArray(1) reads.
								if (useNearQuery) {// 如果是按照离我最近查询则不需要分页，因此他的数组结构就没有分页
									dataArr = object;
								} else
									dataArr = object.getJSONArray(1);

								for (int i = 0; i < dataArr.length(); i++) {
									JSONObject o = dataArr.getJSONObject(i);
									String id = o.getString("id");
									String name = o.getString("name");// 服务商名称
									String addr = o.getString("addr");// 地址
									String location = o.getString("location");
									String phone = o.getString("phone");// 手机号码
									int scoreprof = o.getInt("scoreprof");// 专业素养
									int scoreserv = o.getInt("scoreserv");// 服务态度
									int scorepromise = o.getInt("scorepromise");
									String imgs = o.getString("imgs");//内容，html格式
									String cont = o.getString("cont");//介绍文字内容
									String shortcut = o.getString("shortcut");//缩略关键字

									// After the loop, img holds the last usable image URL or stays
									// empty. imgs becomes a comma-joined list with a trailing
									// comma.
									String img = "";
									Document doc = Jsoup.parse(imgs);//抽离出图片
									Elements e = doc.getElementsByTag("img");
									imgs = "";
									for (Element ele : e) {
										String tag = ele.attr("src");
										// Sources shorter than two characters are skipped. The
										// others lose their first two characters before the base
										// path is prefixed, so "./up/a.jpg" becomes the base path
										// plus "up/a.jpg".
										if (tag.length() < 2) continue;
										tag = tag.substring(2, tag.length());
										img = "http://203.0.113.10:1122/antu/" + tag;//截取文字获取图片路径
										Log.i("tag", img);
										imgs += img + ",";
									}

									Map<String, Object> map = new HashMap<String, Object>();
									map.put("id", id);
									map.put("name", name);
									map.put("cont", cont);
									// The key is "addres", which is what addView and
									// ItemClickListener read.
									map.put("addres", addr);
									map.put("location", location);
									map.put("phone", phone);
									map.put("scoreprof", scoreprof);
									map.put("scoreserv", scoreserv);
									map.put("scorepromise", scorepromise);
									map.put("imgs", imgs); // 图片地址（以‘，’分割）
									map.put("shortcut", shortcut);
									map.put("img", img);// 单个img

									data.add(map);
								}

								// A refresh cleared data before its request, so data now holds
								// only page 1. A load-more appends the new rows to the earlier
								// ones.
								if (state == 1) {
									contLayout.removeAllViews();
									ptrvGv.onHeaderRefreshComplete();
									showToast("已刷新", Toast.LENGTH_SHORT);
								} else if (state == 2) {
									ptrvGv.onFooterRefreshComplete();
									showToast("已加载", Toast.LENGTH_SHORT);
								}

								// addView clears and rebuilds every row from data, not only the
								// rows of the new page.
								addView();

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					}
				});
	}

	// 下拉刷新监听
	private PullToRefreshView ptrvGv;

	public void loadHeadFooterListener() {
		ptrvGv = (PullToRefreshView) findViewById(R.id.ptrvGv);
		// 设置下拉刷新监听器
		ptrvGv.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				ptrvGv.postDelayed(new Runnable() {
					@Override
					public void run() {

						// Pull-down goes back to page 1 and drops all rows before reloading.
						pageNum = 1;
						state = 1;
						data.clear();
						contLayout.removeAllViews();
						loadData();// 加载数据
					}
				}, 10);
			}
		});
		// 设置上拉刷新监听器
		ptrvGv.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				ptrvGv.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Pull-up requests the next page without clearing data; a null reply
						// undoes this increment in the callback.
						pageNum++;
						state = 2;
						loadData();// 加载数据
					}
				}, 10);

			}
		});
	}

	// list的listener event
	private class ItemClickListener implements View.OnClickListener {
		/**
		 * Index of this row in data, fixed when addView builds the row.
		 */
		private int item;

		public ItemClickListener(int pos) {
			this.item = pos;
		}

		@Override
		public void onClick(View v) {
			String id = data.get(item).get("id").toString();
			String imgs = data.get(item).get("imgs").toString();
			String name = data.get(item).get("name").toString();
			String phone = data.get(item).get("phone").toString();
			String addres = data.get(item).get("addres").toString();
			String location = data.get(item).get("location").toString();
			int scoreprof = Integer.parseInt(data.get(item).get("scoreprof")
					.toString());
			int scoreserv = Integer.parseInt(data.get(item).get("scoreserv")
					.toString());
			int scorepromise = Integer.parseInt(data.get(item).get(
					"scorepromise").toString());
			// avg is the plain mean of the three scores, so 4, 5 and 3 give 4.0.
			float avg = ((float) (scoreprof + scoreserv + scorepromise)) / 3.0f;

			Bundle b = new Bundle();
			b.putString("id", id);// lawhelp的id
			b.putString("imgs", imgs);
			b.putString("name", name);
			b.putString("phone", phone);
			b.putString("addres", addres);
			b.putString("location", location);
			b.putInt("scoreprof", scoreprof);
			b.putInt("scoreserv", scoreserv);
			b.putInt("scorepromise", scorepromise);
			b.putFloat("avg", avg);

			// The detail screen receives whichever tab the list was loaded under.
			b.putInt("types", types);// 取值：0：认证；1:未认证
			
			b.putString("headTitle", "法律咨询");

			skipPage(ActFaLvZiXunDetails.class, b);
		}
	}

	// 基于Item的list view
	private void addView() {
		contLayout.removeAllViews();
		for (int i = 0; i < data.size(); i++) {
			View view = getLayoutInflater().inflate(
					R.layout.at_act_life_list_item1, null);
			AQuery maq = new AQuery(view);
			String title = data.get(i).get("name").toString();
			String phone = data.get(i).get("phone").toString();// 手机号码
			String addres = data.get(i).get("addres").toString();// 地址
			String cont = data.get(i).get("cont").toString();//内容

			maq.id(R.id.title).text(title);
			maq.id(R.id.phone).text("电话：" + phone);
			maq.id(R.id.adress).text("地址：" + addres);
			maq.id(R.id.cont).text(cont);
			int scoreprof = Integer.parseInt(data.get(i).get("scoreprof")
					.toString());
			int scoreserv = Integer.parseInt(data.get(i).get("scoreserv")
					.toString());
			int scorepromise = Integer.parseInt(data.get(i).get("scorepromise")
					.toString());
			// The row's RatingBar shows the same three-score mean as the detail screen.
			float avg = ((float) (scoreprof + scoreserv + scorepromise)) / 3.0f;
			RatingBar ratingBar = (RatingBar) maq.id(R.id.rating).getView();
			ratingBar.setRating(avg);

			String img = data.get(i).get("img").toString();// 图片
			maq.id(R.id.img).image(img, false, true);
			// When the parsed item had no usable img tag, the row hides its image area.
			if ("".equals(img))
				maq.id(R.id.imgLl).gone();
			// Each row's go button carries its own index, so clicking it opens that row's details.
			maq.id(R.id.go).clicked(new ItemClickListener(i));
			contLayout.addView(view);
		}
	}
}
