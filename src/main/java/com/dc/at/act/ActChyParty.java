/*
 * Shows a paged list of car-club gatherings and lets a logged-in user open one or add a new one.
 * Loading starts in onResume, which always restarts at page 1. Pull-down and pull-up set pageNum
 * and state, then loadData parses the page into maps and addView inflates only the new rows. data
 * and the rows in contLayout are kept in step by index, which ItemClickListener relies on.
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
 * 功能：车友聚会
 */

public class ActChyParty extends TemplateModuleHeaderMainFooter{
	
	private LinearLayout contLayout;
	
	//Data
	private List<Map<String, Object>> data;
	
	//HeadFooter
	private PullToRefreshView ptrvGv;
	/**
	 * Which pull started the current request: 0 none, 1 header refresh, 2 footer load. The
	 * callback uses it to end the matching animation and then resets it to 0.
	 */
	private int state;
	
	//翻页
	private int pageNum = 1;//页码
	private int pageSize = 15;//每页多少条数据

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadMainUI(R.layout.at_act_cyh_party);
		aq.id(R.id.title_center).text("车友聚会");
		
		aq.id(R.id.rightLl).visible();
		aq.id(R.id.rightLl).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty antu.id means the user has not logged in, so only a toast is shown
				// instead of opening the upload screen.
				if(antu.id.equals("")){
					showToast("只有注册登录后才能使用！", Toast.LENGTH_SHORT);
				}else{
					skipPage(ActChyPartyUpload.class);
				}
			}
		});

		// doSth must run here, since onResume follows onCreate and already uses contLayout and
		// data.
		doSth();
		
	}
	
	//初始化相关组件
	@Override
	public void doSth() {
		
		contLayout = (LinearLayout) aq.id(R.id.contLl).getView();
		
		//data
		data = new ArrayList<Map<String,Object>>();
		
		loadHeadFooterListener();
		
	}
	
	//添加当前页的View
	private void addView(){
		
		// Starting at the current page's first index inflates only the maps the latest load
		// appended. For example, pageNum 2 with pageSize 15 starts at 15, given that earlier pages
		// added 15 maps each.
		for(int i=(pageNum-1)*pageSize;i<data.size();i++){
			View view = getLayoutInflater().inflate(
					R.layout.at_act_cyh_party_item, null);
			AQuery maq = new AQuery(view);
			String title = data.get(i).get("title").toString();
			String sponsor = data.get(i).get("sponsor").toString();
			String time = data.get(i).get("time").toString();
			String adress = data.get(i).get("adress").toString();
			String num = data.get(i).get("num").toString();
			String explain = data.get(i).get("explain").toString();
			maq.id(R.id.title).text(title);
			maq.id(R.id.sponsor).text(sponsor);
			maq.id(R.id.time).text(time);
			maq.id(R.id.adress).text(adress);
			maq.id(R.id.num).text(num);
			maq.id(R.id.explain).text(explain);
			String img = data.get(i).get("img").toString();
			// 图片
			maq.id(R.id.img).image(img, false, true);
			// 点击跳转
			maq.id(R.id.go).clicked(new ItemClickListener(i));
			contLayout.addView(view);
		}
		
	}
	
	//加载数据
	private void loadData() {

		final Map<String, String> params = new HashMap<String, String>();
		String url = "http://203.0.113.10:1122/antu/p_bbsparty/p_bbsparty_readAntubbspartyByPage";
		params.put("pageNum", pageNum + "");
		params.put("pageSize", pageSize + "");
		aq.progress(Util.createLoadingDialog(this))
				.ajax(url, params, JSONArray.class,
						new AjaxCallback<JSONArray>() {
							@Override
							public void callback(String url, JSONArray object,
									AjaxStatus status) {
								if (object != null) {
									// The rows are taken from element 1 of the response array.
									JSONArray ary = JSONUtil.getJAryFrom(
											object, 1);
									for (int i = 0; i < ary.length(); i++) {
										JSONObject tmpobj = JSONUtil.getJObjFrom(ary,
												i);
										//解析JSON对象内容
										String id = JSONUtil.getAttrFromJson(tmpobj, "id");
										String title = JSONUtil.getAttrFromJson(tmpobj, "name");
										String time = JSONUtil.getAttrFromJson(tmpobj, "pubdate");
										String sponsor = JSONUtil.getAttrFromJson(tmpobj, "startman");
										String explain = JSONUtil.getAttrFromJson(tmpobj, "shortcut");
										String adress = JSONUtil.getAttrFromJson(tmpobj, "addr");
										String num = JSONUtil.getAttrFromJson(tmpobj, "mancount");
										String cont = JSONUtil.getAttrFromJson(tmpobj, "cont");
										String imgSrc = JSONUtil.getAttrFromJson(tmpobj, "imgs");
										
										Map<String, Object> map = new HashMap<String, Object>();
										map.put("id", id);
										// Only the first image in imgs is shown, prefixed with the
										// server's base path.
										map.put("img", "http://203.0.113.10:1122/antu/"+ImageSrcUtil.getImgSrc(imgSrc, 0));
										map.put("title", title);
										map.put("cont",cont);
										map.put("sponsor", "发起人：" + sponsor);
										map.put("time", "时间：" + time);
										map.put("adress", "地点：" + adress);
										map.put("num", "人数：" + num);
										map.put("explain", "说明：" + explain);
										data.add(map);
									}
									
									addView();
									if(state==1){
										ptrvGv.onHeaderRefreshComplete();
										showToast("刷新成功", Toast.LENGTH_SHORT);
									}else if(state==2){
										ptrvGv.onFooterRefreshComplete();
										showToast("加载成功", Toast.LENGTH_SHORT);
									}
									state = 0;
								} else {
									// On a null result a header refresh just stops its animation.
									// A footer load also undoes its pageNum++, so the next pull
									// asks for the same page again.
									if(state==1){
										ptrvGv.onHeaderRefreshComplete();
									}else if(state==2){
										pageNum--;
										ptrvGv.onFooterRefreshComplete();
									}
									state = 0;
									showToast("未连接服务", Toast.LENGTH_SHORT);
								}
							}
						});
	}
	
	public void loadHeadFooterListener() {
		ptrvGv = (PullToRefreshView) findViewById(R.id.ptrvGv);
		// 下拉刷新
		ptrvGv.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// Posting with zero delay runs the reload on the UI thread after the pull callback
				// returns.
				ptrvGv.postDelayed(new Runnable() {
					@Override
					public void run() {

						pageNum = 1;
						state = 1;
						// Clearing data and the rows together keeps row indices aligned with the
						// reloaded page 1.
						data.clear();
						contLayout.removeAllViews();
						loadData();

					}
				}, 0);
			}
		});

		// 上提加载
		ptrvGv.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(PullToRefreshView view) {

				ptrvGv.postDelayed(new Runnable() {
					@Override
					public void run() {

						pageNum++;
						state = 2;
						loadData();

					}
				}, 0);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Each return to this screen rebuilds the list from page 1, so the first load also happens
		// here.
		pageNum = 1;
		data.clear();
		contLayout.removeAllViews();
		loadData();
	}
	
	//列表项点击事件
	private class ItemClickListener implements View.OnClickListener{
		private int item;
		
		public ItemClickListener(int item) {
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			// Passes id and title to the detail screen. item stays valid because the rows are
			// removed whenever data is cleared.
			bundle.putString("id", data.get(item).get("id").toString());
			bundle.putString("title", data.get(item).get("title").toString());
			skipPage(ActChyPartyRead.class, bundle);
		}
		
	}

}
