/*
 * Shows a paged list of fee standards for the current city, each row giving a title and a fee,
 * using the same pull-to-refresh paging as the mailbox list but with pages of 15. loadData
 * requests page pageNum, appends the parsed records to data, and addView inflates only the newest
 * page's rows. Pull-down resets to page 1 and clears data and the layout, while pull-up advances
 * pageNum. The state field tells the callback which refresh indicator to complete.
 */
package com.dc.at.act;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dc.antu.R;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;
import com.dc.xandroid.util.Const;
import com.dc.xandroid.util.JSONUtil;
import com.dc.xandroid.util.Util;
import com.miloisbadboy.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActToll extends TemplateModuleHeaderMainFooter {
	private PullToRefreshView ptrvGv;
	private LinearLayout layout;
	private List<Map<String, Object>> data;
	private int pageNum = 1;
	private int pageSize = 15;
	/**
	 * 0 for the first load, 1 for a header refresh, 2 for a footer load-more; it is reset to 0
	 * after every reply.
	 */
	private int state;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    loadMainUI(R.layout.at_act_toll);
	    aq.id(R.id.title_center).text("收费标准");
	    
	    doSth();
	}

	@Override
	public void doSth() {
		data = new ArrayList<Map<String,Object>>();
		layout = (LinearLayout) aq.id(R.id.contLl).getView();
		
		loadData();
		loadHeadFooterListener();
	}

	private void addView(){
		// Begins at the current page's first index: pageNum 2 with pageSize 15 starts at 15,
		// leaving rows already built by earlier loads in place.
		for(int i = (pageNum - 1) * pageSize; i < data.size(); i++){
			View v = getLayoutInflater().inflate(R.layout.at_act_toll_item, null);
			
			TextView tv = (TextView) v.findViewById(R.id.tv);
			TextView tv1 = (TextView) v.findViewById(R.id.tv1);
			String name = data.get(i).get("name").toString();
			String fee = data.get(i).get("fee").toString();
			tv.setText(name);
			tv1.setText(fee);
			
			
			View go = v.findViewById(R.id.go);
			go.setOnClickListener(new ClickItemListener(i));
			
			layout.addView(v);
		}
	}
	
	private class ClickItemListener implements View.OnClickListener {
    	private int position;
    	
	    public ClickItemListener(int position) {
			this.position = position;
		}
	    
		public void onClick(View v) {
			
		}

    }
	@SuppressWarnings("unchecked")
	private void loadData(){
		Map<String, String> map = new HashMap<String, String>();
		
		String URL = "http://203.0.113.10:1122/antu/p_feestandard/p_feestandard_readAntufeestandardByPage";
		
		map.put("pageNum", pageNum + "");
		map.put("pageSize", pageSize + "");
		map.put("cond['cityid']", Const.cityid);
		
		aq.progress(Util.createLoadingDialog(this)).ajax(URL, map, JSONArray.class, new AjaxCallback<JSONArray>(){
			public void callback(String url, JSONArray result, AjaxStatus status) {
				if(result != null){
					// The records are read from the element at index 1 of the returned array.
					JSONArray jary = JSONUtil.getJAryFrom(result, 1);
					
					for(int i = 0; i < jary.length(); i++){
						JSONObject jo = JSONUtil.getJObjFrom(jary, i);
						
						String id = JSONUtil.getAttrFromJson(jo, "id");
						// The server's "title" is stored under "name", which is the key addView
						// reads.
						String name = JSONUtil.getAttrFromJson(jo, "title");
						String fee = JSONUtil.getAttrFromJson(jo, "fee");
						
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("id", id);
						map.put("name", name);
						// The currency suffix is added here, so "10" is displayed as "10 元".
						map.put("fee", fee + " 元");
						
						data.add(map);
					}
					
					addView();
					// Only a gesture-started load has a pending indicator to complete; the first
					// load (state 0) shows no toast.
					if(state == 1){
						ptrvGv.onHeaderRefreshComplete();//设定刷新完成
						showToast("刷新成功", Toast.LENGTH_SHORT);
					}else if(state == 2){
						ptrvGv.onFooterRefreshComplete();//设定加载更多完成
						showToast("加载成功", Toast.LENGTH_SHORT);
					}
					
					state = 0;
				}
				else {
					if(state == 1){
						ptrvGv.onHeaderRefreshComplete();
					}else if(state == 2){
						// A failed load-more rolls pageNum back, so the next pull-up retries the
						// same page.
						pageNum--;
						ptrvGv.onFooterRefreshComplete();
					}
					state = 0;
					showToast("未连接服务", Toast.LENGTH_SHORT);
				}
			}
		});
	}
	
	public void loadHeadFooterListener(){
		ptrvGv = (PullToRefreshView) findViewById(R.id.ptrvGv);
		ptrvGv.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			public void onHeaderRefresh(PullToRefreshView view) {
				// A delay of 0 queues the reset and load on the view's message queue instead of
				// running them inside the listener call.
				ptrvGv.postDelayed(new Runnable() {
					public void run() {
						pageNum = 1;
						state = 1;
						// Clearing data together with the views keeps addView's start index at 0
						// for page 1.
						data.clear();
						layout.removeAllViews();
						loadData();
					}
				}, 0);
			}
		});
		ptrvGv.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			public void onFooterRefresh(PullToRefreshView view) {
				ptrvGv.postDelayed(new Runnable() {
					public void run() {
						pageNum++;
						state = 2;
						loadData();
					}
				}, 0);
			}
		});
	}
}
