/*
 * Shows a paged list of article titles fetched as JSON, with pull-down to reload and pull-up to
 * load more, and opens the reader screen for a tapped row. onCreate sets up the layout and calls
 * doSth, which creates the list and registers the pull listeners before the first loadData. Each
 * loadData requests page pageNum of pageSize items. Its callback appends the parsed items to data,
 * and addView then rebuilds every row from data. The state field records which pull started the
 * request, so the callback can close the matching indicator.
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
import com.dc.xandroid.util.Util;
import com.miloisbadboy.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActJJGuide extends TemplateModuleHeaderMainFooter{

	private LinearLayout layout;
	/**
	 * One map per article, with the string keys id, title, cont and pubdate; rows and click
	 * listeners index into it by position.
	 */
	private List<Map<String,Object>> data;
	
	private PullToRefreshView ptrvGv;
	private int pageNum = 1;
	/**
	 * Sent as a string along with pageNum; a pull-up from page 1 sends pageNum "2" and pageSize
	 * "15".
	 */
	private int pageSize = 15;
	private int state = 0;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadMainUI(R.layout.at_act_guide);
		aq.id(R.id.title_center).text("违法处理");
		
		doSth();
	}
	
	@Override
	public void doSth() {
		
		// Must exist before loadData runs, because the callback appends to it.
		data = new ArrayList<Map<String,Object>>();
		
		layout = ((LinearLayout)aq.id(R.id.guideCont).getView());
		
		// Also looks up ptrvGv, which the callback uses to close the pull indicators.
		loadHeadFooterListener();
		
		
		loadData();
	}
	
	private void loadData(){
		String url = "http://203.0.113.10:1122/antu/p_laws/p_laws_readAntulawsByPage";
		
		Map<String,Object> params = new HashMap<String, Object>();
		params.put("pageNum", pageNum+"");
		params.put("pageSize", pageSize+"");
		
		
		aq.progress(Util.createLoadingDialog(this))
		.ajax(url, params, JSONArray.class,
				new AjaxCallback<JSONArray>() {

					@Override
					public void callback(String url, JSONArray object,
							AjaxStatus status) {
						// A null result means no JSON array came back; a failed pull-up undoes its
						// page increment, so the next pull-up asks for the same page again.
						if (object == null) {
							if(state==1){
								ptrvGv.onHeaderRefreshComplete();
							}else if(state==2){
								pageNum--;
								ptrvGv.onFooterRefreshComplete();
							}
							state = 0;
							showToast("未连接服务", Toast.LENGTH_SHORT);
						} else{

							
							try {
								// The item list is element 1 of the top-level array; element 0 is
								// not read.
								JSONArray jsonAry = object.getJSONArray(1);//关键信息数组

								// Each item needs all four keys; a missing one throws, which ends
								// the loop and skips addView, while items already added stay in
								// data.
								for (int i = 0; i < jsonAry.length(); i++) {
									JSONObject jsonObj = jsonAry
											.getJSONObject(i);

									String id = jsonObj.getString("id");
									String title = jsonObj.getString("title");
									String cont = jsonObj.getString("cont");
									String pubdate = jsonObj.getString("pubdate");
									
									Map<String,Object> item = new HashMap<String,Object>();
									item.put("id", id);
									item.put("title", title);
									item.put("cont", cont);
									item.put("pubdate", pubdate);
									
									data.add(item);
								}
								
								// State 1 is a header refresh and 2 is a footer load. State 0, the
								// first load, completes no indicator. Only a failed load resets it,
								// so later calls keep the last pull's value.
								if(state==1){
									ptrvGv.onHeaderRefreshComplete();
									showToast("已刷新", Toast.LENGTH_SHORT);
								}else if(state==2){
									ptrvGv.onFooterRefreshComplete();
									showToast("已加载", Toast.LENGTH_SHORT);
								}
								// Rebuilds the whole list, so earlier pages stay on screen above
								// the new items.
								addView();
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}
				});
		
	}
	public void loadHeadFooterListener(){
		//刷新加载
		ptrvGv = (PullToRefreshView) findViewById(R.id.ptrvGv);
		ptrvGv.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// Runs the reload shortly after the pull, rather than inside the listener call.
				ptrvGv.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Goes back to page 1 and empties both the list and the rows first, so the
						// fresh page replaces the old one instead of being appended.
						pageNum = 1;
						state = 1;
						data.clear();
						layout.removeAllViews();
						loadData();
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
						// Moves to the next page; its items are appended after the ones already in
						// data.
						pageNum ++;
						state = 2;
						loadData();
					}
				}, 10);
			}
		});
	}


	
	/**
	 * Clears the container and inflates one row per entry in data; each row's go view gets a
	 * listener holding that row's index.
	 */
	private void addView(){
		layout.removeAllViews();
		for(int i=0;i<data.size();i++){
			View v = getLayoutInflater().inflate(R.layout.at_act_guide_item, null);
			
			TextView tv = (TextView) v.findViewById(R.id.tv);
			String title = data.get(i).get("title").toString();
			tv.setText(title);
			View go = v.findViewById(R.id.go);
			go.setOnClickListener(new ClickItemListener(i));
			
			layout.addView(v);
		}
	}
	
	
	/**
	 * Remembers a row index and, on click, passes that entry's title and cont to ActJJGuideRead,
	 * which reads both from its intent extras.
	 */
	private class ClickItemListener implements View.OnClickListener{

		private int position;
		
		public ClickItemListener(int position){
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
			Bundle b = new Bundle();
			b.putString("title", data.get(position).get("title").toString());
			b.putString("cont", data.get(position).get("cont").toString());
			
			skipPage(ActJJGuideRead.class, b);
		}
		
	}
}
