/*
 * Shows one of three paged lists, picked by three buttons, and renders each row as an inflated
 * view inside a pull-to-refresh container. A button click sets choose and calls init, which clears
 * the rows, resets to page 1 and calls loadData. loadData picks the endpoint and row parser by
 * choose, appends the parsed maps to data, and calls addView to inflate only the new rows.
 * Pull-down reloads page 1, pull-up asks for the next page, and the state field tells the shared
 * callback which gesture to complete. Tapping a row opens a reader screen that also depends on
 * choose.
 */
package com.dc.at.act;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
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
import org.json.JSONObject;

public class ActZJPlay extends TemplateModuleHeaderMainFooter implements OnClickListener{
	/**
	 * Holds the rows of every page loaded for the current tab. addView and ItemClickListener index
	 * into it by absolute position, so it must be cleared together with contLayout whenever
	 * pageNum goes back to 1.
	 */
	private List<Map<String, Object>> data;
	/**
	 * Page to request, counted from 1. The rows of page n start at index (n-1)*pageSize in data.
	 */
	private int pageNum=1;
	private int pageSize=10;
	private PullToRefreshView ptrvGv;
	/**
	 * 0 when no gesture is pending, 1 after a pull-down, 2 after a pull-up. The ajax callbacks use
	 * it to complete the matching indicator, then set it back to 0.
	 */
	private int state;
	/**
	 * Selected tab, set to 0, 1 or 2 by btn1, btn2 and btn3. It picks the endpoint, the row layout
	 * and the reader screen.
	 */
	private int choose=0;
	private LinearLayout contLayout;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadMainUI(R.layout.at_act_play);
		setTitleText("旅游攻略");
		doSth();
	}

	@Override
	public void doSth() {
		aq.id(R.id.btn1).clicked(this);
		aq.id(R.id.btn2).clicked(this);
		aq.id(R.id.btn3).clicked(this);
		contLayout=(LinearLayout) aq.id(R.id.contLl).getView();
		data=new ArrayList<Map<String,Object>>();
		init();
		getAd("旅游攻略");
	}
	/**
	 * Restarts the current tab at page 1. The search row is shown only on tab 0, since only that
	 * tab's request sends the search text.
	 */
	public void init(){
		// Views, page and data are reset together so that addView's start index
		// (pageNum-1)*pageSize lines up with the first new row.
		contLayout.removeAllViews();
		pageNum=1;
		data.clear();
		loadData();
		if(choose==0){
			aq.id(R.id.llet).visible();
			search();
		}
		else aq.id(R.id.llet).gone();
		// state stays 0 until a gesture fires these listeners, so the first load's callback never
		// uses ptrvGv before this call assigns it.
		loadHeadFooterListener();
	}

	@Override
	public void onClick(View v) {
		// Each button only switches choose and restarts loading through init, which drops the
		// previous tab's rows.
		switch (v.getId()) {
		case R.id.btn1:
			choose=0;
			init();
			break;
		case R.id.btn2:
			choose=1;
			init();
			break;
		case R.id.btn3:
			choose=2;
			init();
			break;
		default:
			break;
		}
	}
	// Appends views only for the rows of the most recently loaded page
	private void addView(){
		// Each branch reads the keys that the matching loadData branch stores. A key missing from
		// the map would make toString fail on null.
		if(choose==0){
			// Example: after page 2 loads with pageSize 10, i runs from 10 to data.size()-1, and
			// the first ten views stay in place.
			for(int i=(pageNum-1)*pageSize;i<data.size();i++){
				View view=getLayoutInflater().inflate(R.layout.at_act_life_list_item1, null);
				AQuery maq=new AQuery(view);
				String title=data.get(i).get("title").toString();
				String phone=data.get(i).get("phone").toString();
				String adress=data.get(i).get("adress").toString();
				String cont=data.get(i).get("cont").toString();
				maq.id(R.id.title).text(title);
				maq.id(R.id.phone).text(phone);
				maq.id(R.id.adress).text(adress);
				// The HTML is stripped before measuring. A 45-character text becomes its first 30
				// characters plus "...", while text of 30 characters or fewer is shown whole.
				if(Html.fromHtml(cont).length()>30){
					cont=Html.fromHtml(cont).toString().substring(0,30)+"...";
				}
				else{
					cont=Html.fromHtml(cont).toString();
				}
				maq.id(R.id.cont).text(cont).visible();
				maq.id(R.id.rating).gone();
				String img=data.get(i).get("img").toString();
				maq.id(R.id.img).image(img, false, true);
				// The listener keeps the absolute index i, which stays valid because data and
				// contLayout are always cleared together.
				maq.id(R.id.go).clicked(new ItemClickListener(i));
				contLayout.addView(view);
			}
		}else if(choose==1){
			for(int i=(pageNum-1)*pageSize;i<data.size();i++){
				View v=getLayoutInflater().inflate(R.layout.at_act_guide_item, null);
				TextView tv=(TextView) v.findViewById(R.id.tv);
				String title=data.get(i).get("title").toString();
				tv.setText(title);
				View go=v.findViewById(R.id.go);
				go.setOnClickListener(new ItemClickListener(i));
				contLayout.addView(v);
			}
		}else if(choose==2){
			for(int i=(pageNum-1)*pageSize;i<data.size();i++){
				View view=getLayoutInflater().inflate(R.layout.at_act_cyh_party_item, null);
				AQuery maq=new AQuery(view);
				String title=data.get(i).get("title").toString();
				String sponsor=data.get(i).get("sponsor").toString();
				String time=data.get(i).get("time").toString();
				String adress=data.get(i).get("adress").toString();
				String num=data.get(i).get("num").toString();
				String explain=data.get(i).get("explain").toString();
				maq.id(R.id.title).text(title);
				maq.id(R.id.sponsor).text(sponsor);
				maq.id(R.id.time).text(time);
				maq.id(R.id.adress).text(adress);
				maq.id(R.id.num).text(num);
				maq.id(R.id.explain).text(explain);
				String img=data.get(i).get("img").toString();
				maq.id(R.id.img).image(img, false, true);
				maq.id(R.id.go).clicked(new ItemClickListener(i));
				contLayout.addView(view);
			}
		}
	}
	/**
	 * Opens the reader for one row, reading its id and title from data at click time and choosing
	 * the target class from choose at that moment.
	 */
	private class ItemClickListener implements OnClickListener{
		private int item;
		public ItemClickListener(int item){
			this.item=item;
		}
		@Override
		public void onClick(View v) {
			Bundle bundle=new Bundle();
			bundle.putString("id", data.get(item).get("id").toString());
			bundle.putString("title", data.get(item).get("title").toString());
			if(choose==0)skipPage(ActZJPlayIntroductionRead.class, bundle);
			else if(choose==1)skipPage(ActZJPlayLineRead.class, bundle);
			else if(choose==2)skipPage(ActZJPlayActivityRead.class, bundle);
		}
		
	}
	/**
	 * Called from init only on tab 0. A search restarts at page 1 and sends the text of search_et
	 * through loadData.
	 */
	public void search(){
		aq.id(R.id.search_btn).clicked(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pageNum=1;
				data.clear();
				contLayout.removeAllViews();
				loadData();
			}
		});
	}
	/**
	 * Sends one page request with pageNum and pageSize behind a loading dialog. The callback
	 * appends the rows and completes any pending gesture.
	 */
	private void loadData(){
		if(choose==0){
			Map<String, String> map=new HashMap<String, String>();
			String url="http://203.0.113.10:1122/antu/"+"p_bbsview/p_bbsview_readAntubbsviewByPage";
			// Only tab 0 filters: the search field text is sent under the cond['name'] key.
			map.put("cond['name']", aq.id(R.id.search_et).getText().toString());
			map.put("pageNum", pageNum+"");
			map.put("pageSize", pageSize+"");
			aq.progress(Util.createLoadingDialog(this)).ajax(url, map,JSONArray.class, new AjaxCallback<JSONArray>(){
				@Override
				public void callback(String url, JSONArray json,AjaxStatus status){
					if(json!=null){
						// The rows are taken from what JSONUtil.getJAryFrom returns for index 1 of
						// the response.
						json=JSONUtil.getJAryFrom(json, 1);
						for(int i=0;i<json.length();i++){
							JSONObject j0=JSONUtil.getJObjFrom(json, i);
							String id=JSONUtil.getAttrFromJson(j0, "id");
							String title=JSONUtil.getAttrFromJson(j0, "name");
							String phone=JSONUtil.getAttrFromJson(j0, "phone");
							String adress=JSONUtil.getAttrFromJson(j0, "addr");
							String cont=JSONUtil.getAttrFromJson(j0, "cont");
							String imgs=JSONUtil.getAttrFromJson(j0, "imgs");
							Map<String, Object> map=new HashMap<String, Object>();
							map.put("id", id);
							// The image URL joins the server base with the source that
							// ImageSrcUtil.getImgSrc picks at position 0 of the imgs value.
							map.put("img", "http://203.0.113.10:1122/antu/"+ImageSrcUtil.getImgSrc(imgs,0));
							map.put("title", title);
							map.put("phone", "电话："+phone);
							map.put("adress", "地址："+adress);
							map.put("cont", cont);
							data.add(map);
						}
						// addView runs after every row of this page is appended, so its loop
						// covers exactly this page.
						addView();
						if(state==1){
							ptrvGv.onHeaderRefreshComplete();
							showToast("刷新成功",Toast.LENGTH_SHORT);
						}
						else if(state==2){
							ptrvGv.onFooterRefreshComplete();
							showToast("加载成功",Toast.LENGTH_SHORT);
						}
						state=0;
					}else{
						if(state==1){
							ptrvGv.onHeaderRefreshComplete();
						}
						else if(state==2){
							// A failed pull-up rolls pageNum back so the next pull-up asks for the
							// same page again. For example, 3 becomes 2, and the next pull-up
							// requests 3.
							pageNum--;
							ptrvGv.onFooterRefreshComplete();
						}
						state=0;
						showToast("未连接服务",Toast.LENGTH_SHORT);
					}
				}
			});
		}
		else if(choose==1){
			Map<String, String> map=new HashMap<String, String>();
			String url="http://203.0.113.10:1122/antu/"+"p_bbsline/p_bbsline_readAntubbslineByPage";
			// Tabs 1 and 2 send no search condition.
			map.put("pageNum", pageNum+"");
			map.put("pageSize", pageSize+"");
			aq.progress(Util.createLoadingDialog(this)).ajax(url, map,JSONArray.class, new AjaxCallback<JSONArray>(){
				@Override
				public void callback(String url, JSONArray json,AjaxStatus status){
					if(json!=null){
						json=JSONUtil.getJAryFrom(json, 1);
						for(int i=0;i<json.length();i++){
							JSONObject j0=JSONUtil.getJObjFrom(json, i);
							String id=JSONUtil.getAttrFromJson(j0, "id");
							String title=JSONUtil.getAttrFromJson(j0, "name");
							String cont=JSONUtil.getAttrFromJson(j0, "cont");
							Map<String, Object> map=new HashMap<String, Object>();
							map.put("id", id);
							map.put("title", title);
							map.put("cont", cont);
							data.add(map);
						}
						addView();
						if(state==1){
							ptrvGv.onHeaderRefreshComplete();
							showToast("刷新成功",Toast.LENGTH_SHORT);
						}
						else if(state==2){
							ptrvGv.onFooterRefreshComplete();
							showToast("加载成功",Toast.LENGTH_SHORT);
						}
						state=0;
					}else{
						if(state==1){
							ptrvGv.onHeaderRefreshComplete();
						}
						else if(state==2){
							pageNum--;
							ptrvGv.onFooterRefreshComplete();
						}
						state=0;
						showToast("未连接服务",Toast.LENGTH_SHORT);
					}
				}
			});
		}
		else if(choose==2){
			Map<String, String> map=new HashMap<String, String>();
			String url="http://203.0.113.10:1122/antu/"+"p_bbsact/p_bbsact_readAntubbsactByPage";
			map.put("pageNum", pageNum+"");
			map.put("pageSize", pageSize+"");
			aq.progress(Util.createLoadingDialog(this)).ajax(url, map,JSONArray.class, new AjaxCallback<JSONArray>(){
				@Override
				public void callback(String url, JSONArray json,AjaxStatus status){
					if(json!=null){
						json=JSONUtil.getJAryFrom(json, 1);
						for(int i=0;i<json.length();i++){
							JSONObject j0=JSONUtil.getJObjFrom(json, i);
							String id=JSONUtil.getAttrFromJson(j0, "id");
							String title=JSONUtil.getAttrFromJson(j0, "name");
							String time=JSONUtil.getAttrFromJson(j0, "pubdate");
							String sponsor=JSONUtil.getAttrFromJson(j0, "startman");
							String explain=JSONUtil.getAttrFromJson(j0, "shortcut");
							String adress=JSONUtil.getAttrFromJson(j0, "addr");
							String num=JSONUtil.getAttrFromJson(j0, "mancount");
							String cont=JSONUtil.getAttrFromJson(j0, "cont");
							String imgs=JSONUtil.getAttrFromJson(j0, "imgs");
							Map<String, Object> map=new HashMap<String, Object>();
							map.put("id", id);
							map.put("img", "http://203.0.113.10:1122/antu/"+ImageSrcUtil.getImgSrc(imgs,0));
							map.put("title", title);
							map.put("cont", cont);
							map.put("sponsor", "发起人："+sponsor);
							map.put("time", "时间："+time);
							map.put("adress", "地点："+adress);
							map.put("num", "人数："+num);
							map.put("explain", "说明："+explain);
							data.add(map);
						}
						addView();
						if(state==1){
							ptrvGv.onHeaderRefreshComplete();
							showToast("刷新成功",Toast.LENGTH_SHORT);
						}
						else if(state==2){
							ptrvGv.onFooterRefreshComplete();
							showToast("加载成功",Toast.LENGTH_SHORT);
						}
						state=0;
					}else{
						if(state==1){
							ptrvGv.onHeaderRefreshComplete();
						}
						else if(state==2){
							pageNum--;
							ptrvGv.onFooterRefreshComplete();
						}
						state=0;
						showToast("未连接服务",Toast.LENGTH_SHORT);
					}
				}
			});
		}
	}
	public void loadHeadFooterListener() {
		ptrvGv = (PullToRefreshView) findViewById(R.id.ptrvGv);
		ptrvGv.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// A delay of 0 runs the reload on a later turn of the main loop, after the view's
				// refresh callback has returned.
				ptrvGv.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Like init, but keeps the tab and sets state 1 so the callback completes
						// the header indicator.
						pageNum = 1;
						state=1;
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
						// Keeps the existing rows and asks for the next page. state 2 makes the
						// callback complete the footer indicator, or roll pageNum back on failure.
						pageNum++;
						state=2;
						loadData();
					}
				}, 0);
			}
		});
	}
}
