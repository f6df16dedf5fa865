/*
 * Shows a paged list of activity entries from one endpoint in a pull-to-refresh container, with a
 * header action that opens an upload screen. onResume clears everything and loads page 1, so the
 * list loads on first show and reloads each time the screen returns. Pull gestures change pageNum
 * and state before calling loadData, whose callback parses the rows into data and calls addView
 * for the new rows only. Tapping a row opens ActZJPlayActivityRead with that row's id and title.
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

public class ActZJPlayActivity extends TemplateModuleHeaderMainFooter implements OnClickListener{
	/**
	 * All loaded rows. Views and click listeners refer to them by absolute index, so data must be
	 * cleared whenever contLayout is.
	 */
	private List<Map<String, Object>> data;
	private int pageNum=1;
	private int pageSize=10;
	private PullToRefreshView ptrvGv;
	/**
	 * 0 when idle, 1 after a pull-down, 2 after a pull-up. The callback completes the matching
	 * indicator, then sets it back to 0.
	 */
	private int state;
	private LinearLayout contLayout;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadMainUI(R.layout.at_act_cyh_party);
		aq.id(R.id.title_center).text("自驾活动");
		doSth();
	}

	@Override
	public void doSth() {
		contLayout=(LinearLayout) aq.id(R.id.contLl).getView();
		data=new ArrayList<Map<String,Object>>();
		// When antu.id equals the empty string, only a toast is shown; otherwise the upload screen
		// opens.
		aq.id(R.id.rightLl).visible();
		aq.id(R.id.rightLl).clicked(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(antu.id.equals("")){
					showToast("只有注册登录后才能使用！", Toast.LENGTH_SHORT);
				}
				else skipPage(ActZJActivityUpload.class);
			}
		});
		// doSth sends no request itself. The first page comes from onResume, which the platform
		// calls after onCreate.
		loadHeadFooterListener();
	}

	@Override
	public void onClick(View v) {

	}
	// Appends views only for the rows of the most recently loaded page
	private void addView(){
			// Example: after page 3 loads with pageSize 10, rows 20 onward are inflated and
			// earlier views are kept.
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
				// Stores the absolute index i. ItemClickListener reads data at click time, so the
				// row must still be present.
				maq.id(R.id.go).clicked(new ItemClickListener(i));
				contLayout.addView(view);
			}
	}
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
			skipPage(ActZJPlayActivityRead.class, bundle);
		}
		
	}
	/**
	 * Requests page pageNum behind a loading dialog and appends the parsed rows to data.
	 */
	private void loadData(){
		Map<String, String> map=new HashMap<String, String>();
		String url="http://203.0.113.10:1122/antu/"+"p_bbsact/p_bbsact_readAntubbsactByPage";
		map.put("pageNum", pageNum+"");
		map.put("pageSize", pageSize+"");
		aq.progress(Util.createLoadingDialog(this)).ajax(url, map,JSONArray.class, new AjaxCallback<JSONArray>(){
			@Override
			public void callback(String url, JSONArray json,AjaxStatus status){
				if(json!=null){
					// The rows are taken from what JSONUtil.getJAryFrom returns for index 1 of the
					// response.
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
						// Labels are added here so addView can show the values as they are.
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
						// A failed pull-up undoes the increment, so the next pull-up retries the
						// same page.
						pageNum--;
						ptrvGv.onFooterRefreshComplete();
					}
					state=0;
					showToast("未连接服务",Toast.LENGTH_SHORT);
				}
			}
		});
	}
	public void loadHeadFooterListener() {
		ptrvGv = (PullToRefreshView) findViewById(R.id.ptrvGv);
		ptrvGv.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// A delay of 0 defers the reload until the view's refresh callback has returned.
				ptrvGv.postDelayed(new Runnable() {
					@Override
					public void run() {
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
						// Existing rows stay, and addView later appends from (pageNum-1)*pageSize.
						pageNum++;
						state=2;
						loadData();
					}
				}, 0);
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// pageNum, data and contLayout are reset together, so addView starts at index 0 and
		// returning to the screen does not duplicate rows.
		pageNum=1;
		data.clear();
		contLayout.removeAllViews();
		loadData();
	}
}
