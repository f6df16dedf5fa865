/*
 * Shows a paged list of forum posts, each a thumbnail and a title, from one of two server lists:
 * the "name" extra "作品交流" loads works posts, and anything else loads machine posts. onResume calls
 * init, so every return to the screen restarts at page 1. A pull-down repeats that reset, and a
 * pull-up asks for the next page. Both loaders share pageNum, state and data: each response
 * appends rows to data, addView inflates only the current page's rows, and state tells the
 * callback which refresh indicator to close. Tapping a row opens ActXSLifeCommunicationRead with
 * that row's fields.
 */
package com.dc.at.act;

import android.os.Bundle;
import android.view.View;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description:学术生活板块沟通
 */
public class ActXSLifeCommunication extends TemplateModuleHeaderMainFooter {

	/**
	 * One map per loaded post in server order, with keys id, img, title, imgs, cont, uname and
	 * date. ItemClickListener reads rows by position, so data must only be cleared together with
	 * contLayout.
	 */
	private List<Map<String, Object>> data = null;
	private LinearLayout contLayout;// 布局容器
	/**
	 * 1-based page number sent to the server; addView also works out its first row from it.
	 */
	private int pageNum = 1;// 默认每页显示页码
	private int pageSize = 15;// 每页显示个数
	private String type;
	private PullToRefreshView ptrvGv; // 刷新控件
	/**
	 * 0 when idle, 1 during a pull-down refresh, 2 during a pull-up load; the refresh listeners
	 * set it and every callback puts it back to 0.
	 */
	private int state;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadMainUI(R.layout.at_act_xslife_comm);
		aq.id(R.id.title_center)
				.text(getIntent().getStringExtra("name"));
		// The same "name" extra that sets the title decides which server list init and the refresh
		// listeners load.
		type = getIntent().getExtras().getString("name");
		// Nothing is requested here; init loads the first page from onResume.
		doSth();
	}

	@Override
	public void doSth() {

		contLayout = (LinearLayout) aq.id(R.id.contLl).getView();
		data = new ArrayList<Map<String, Object>>();

		aq.id(R.id.rightLl).visible();// 显示右上角加号

		aq.id(R.id.rightLl).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty antu.id is treated as not logged in.
				if (antu.id.equals("")) {
					showToast("只有注册登录后才能使用！", Toast.LENGTH_SHORT);
				} else {
					// The upload screen gets this screen's extras, including "name"; when this
					// screen resumes afterwards, onResume reloads from page 1.
					skipPage(ActXSLifeCommunicationUpload.class,
							getIntent().getExtras());
				}
			}
		});
		loadHeadFooterListener();
	}

	/**
	 * Resets to page 1 and clears both the rows and their views before loading, as a pull-down
	 * does, but leaves state as it is (0 after any finished load), so no indicator is closed and
	 * no success toast is shown.
	 */
	public void init() {
		pageNum = 1;
		data.clear();
		contLayout.removeAllViews();
		if ("作品交流".equals(type)) {
			loadDataByWork();
		} else {
			loadDataByMachine();
		}
	}

	private void addView() {
		// Starts at the first index of the current page so earlier rows are not inflated twice:
		// with pageNum 3 and pageSize 15 it adds data[30] onward.
		for (int i = (pageNum - 1) * pageSize; i < data.size(); i++) {
			View v = getLayoutInflater().inflate(
					R.layout.at_act_xslife_item, null);
			AQuery maq = new AQuery(v);
			String img = data.get(i).get("img").toString();
			String title = data.get(i).get("title").toString();

			maq.id(R.id.img).image(img, false, true);
			maq.id(R.id.title).text(title);
			// The listener keeps the index i, not the map, so it reads whatever data holds at that
			// position when tapped.
			aq.id(v).clicked(new ItemClickListener(i));
			contLayout.addView(v);
		}
	}

	private void loadDataByWork() {
		Map<String, String> map = new HashMap<String, String>();
		String url = "http://203.0.113.1:1122/antu/p_bbsworks/p_bbsworks_readAntubbsworksByPage";
		map.put("pageNum", pageNum + "");
		map.put("pageSize", pageSize + "");
		aq.progress(Util.createLoadingDialog(this))
				.ajax(url, map, JSONArray.class,
						new AjaxCallback<JSONArray>() {
							@Override
							public void callback(String url, JSONArray jsonArray,
									AjaxStatus status) {
								if (jsonArray != null) {
									// The rows are taken from what JSONUtil.getJAryFrom returns
									// for index 1 of the response, not from the response itself.
									jsonArray = JSONUtil.getJAryFrom(jsonArray, 1);
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject json2 = JSONUtil
												.getJObjFrom(jsonArray, i);
										String id = JSONUtil
												.getAttrFromJson(json2, "id");
										String title = JSONUtil
												.getAttrFromJson(json2, "title");
										String imgs = JSONUtil.getAttrFromJson(
												json2, "imgs");
										Map<String, Object> map2 = new HashMap<String, Object>();
										map2.put("id", id);
										// img is the first image name with the server base in
										// front, used as the list thumbnail.
										map2.put("img", "http://203.0.113.1:1122/antu/"
												+ ImageSrcUtil.getImgSrc(imgs,
														0));
										map2.put("title", title);
										List<String> imglist = ImageSrcUtil
												.getArrayImg(imgs, 0);

										// Joins every image with commas, each with the server base
										// in front: names a.jpg and b.jpg give
										// "<base>a.jpg,<base>b.jpg", which the read page splits on
										// commas.
										String imgss = "";
										for (int j = 0; j < imglist.size(); j++) {
											if (j == 0) {
												imgss += "http://203.0.113.1:1122/antu/"
														+ imglist.get(j);
											} else {
												imgss += "," + "http://203.0.113.1:1122/antu/"
														+ imglist.get(j);
											}
										}
										map2.put("imgs", imgss);
										map2.put("cont", JSONUtil.getAttrFromJson(json2, "cont"));
										map2.put("uname", JSONUtil.getAttrFromJson(json2, "users.nick"));
										map2.put("date", JSONUtil.getAttrFromJson(json2, "dates"));
										data.add(map2);
									}
									// Only the rows just appended, from (pageNum - 1) * pageSize
									// on, become views.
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
										// A failed pull-up rolls pageNum back, so the next pull-up
										// asks for the same page again.
										pageNum -= 1;
										ptrvGv.onFooterRefreshComplete();
									}
									state = 0;
									showToast("未连接服务", Toast.LENGTH_SHORT);
								}
							}
						});
	}

	/**
	 * Same flow as loadDataByWork but against the machine list; the only field difference is that
	 * the title comes from "name" instead of "title".
	 */
	private void loadDataByMachine() {
		Map<String, String> map = new HashMap<String, String>();
		String url = "http://203.0.113.1:1122/antu/"
				+ "p_bbsmachine/p_bbsmachine_readAntubbsmachineByPage";
		map.put("pageNum", pageNum + "");
		map.put("pageSize", pageSize + "");
		aq.progress(Util.createLoadingDialog(this))
				.ajax(url, map, JSONArray.class,
						new AjaxCallback<JSONArray>() {
							@Override
							public void callback(String url, JSONArray jsonArray,
									AjaxStatus status) {
								if (jsonArray != null) {
									jsonArray = JSONUtil.getJAryFrom(jsonArray, 1);
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject json2 = JSONUtil
												.getJObjFrom(jsonArray, i);
										String id = JSONUtil
												.getAttrFromJson(json2, "id");
										String title = JSONUtil
												.getAttrFromJson(json2, "name");
										String imgs = JSONUtil.getAttrFromJson(
												json2, "imgs");
										Map<String, Object> map2 = new HashMap<String, Object>();
										map2.put("id", id);
										map2.put("img", "http://203.0.113.1:1122/antu/"
												+ ImageSrcUtil.getImgSrc(imgs,
														0));
										List<String> imglist = ImageSrcUtil
												.getArrayImg(imgs, 0);

										String imgss = "";
										for (int j = 0; j < imglist.size(); j++) {
											if (j == 0) {
												imgss += "http://203.0.113.1:1122/antu/"
														+ imglist.get(j);
											} else {
												imgss += "," + "http://203.0.113.1:1122/antu/"
														+ imglist.get(j);
											}
										}
										map2.put("imgs", imgss);
										map2.put("title", title);
										map2.put("cont", JSONUtil.getAttrFromJson(json2, "cont"));
										map2.put("uname", JSONUtil.getAttrFromJson(json2, "users.nick"));
										map2.put("date", JSONUtil.getAttrFromJson(json2, "dates"));
										data.add(map2);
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
										pageNum -= 1;
										ptrvGv.onFooterRefreshComplete();
									}
									state = 0;
									showToast("未连接服务", Toast.LENGTH_SHORT);
								}
							}
						});
	}

	/**
	 * 给List添加下拉刷新上拉加载
	 */
	public void loadHeadFooterListener() {
		ptrvGv = (PullToRefreshView) findViewById(R.id.ptrvGv);
		ptrvGv.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// Posting with zero delay runs the reset on a later pass of the UI message queue,
				// not inside the listener call.
				ptrvGv.postDelayed(new Runnable() {
					@SuppressWarnings("deprecation")
					@Override
					public void run() {
						// Same reset as init, plus state 1 so the callback closes the header
						// indicator.
						pageNum = 1;
						state = 1;
						data.clear();
						contLayout.removeAllViews();
						if ("作品交流".equals(type)) {
							loadDataByWork();
						} else {
							loadDataByMachine();
						}
					}
				}, 0);
			}
		});

		ptrvGv.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				ptrvGv.postDelayed(new Runnable() {
					@SuppressWarnings("deprecation")
					@Override
					public void run() {
						// data and views are kept, so the callback appends the next page below the
						// existing rows; state 2 lets a failure undo this increment.
						pageNum += 1;
						state = 2;
						if ("作品交流".equals(type)) {
							loadDataByWork();
						} else {
							loadDataByMachine();
						}
					}
				}, 0);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads from page 1 on every resume, including the first one after onCreate.
		init();
	}

	/**
	 * Opens the read page for one row, passing this screen's "name" and the row's fields as
	 * extras.
	 */
	private final class ItemClickListener implements View.OnClickListener {

		private int item;

		public ItemClickListener(int item) {
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			bundle.putString("name", getIntent().getStringExtra("name"));
			bundle.putString("id", data.get(item).get("id").toString());
			// The read page treats "img" as the comma-joined list of all images, not as the
			// thumbnail.
			bundle.putString("img", data.get(item).get("imgs").toString());
			bundle.putString("title", data.get(item).get("title").toString());
			// the read page shows the body, author and date only from these extras
			bundle.putString("cont", (String) data.get(item).get("cont"));
			bundle.putString("uname", (String) data.get(item).get("uname"));
			bundle.putString("date", (String) data.get(item).get("date"));
			skipPage(ActXSLifeCommunicationRead.class, bundle);
		}

	}
}
