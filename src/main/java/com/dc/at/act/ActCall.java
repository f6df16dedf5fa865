/*
 * Lists four fixed emergency numbers, and tapping a row's go view calls that row's number.
 * loadData builds the list in memory and addView inflates one row per entry.
 * loadHeadFooterListener wires up pull-to-refresh, where a header pull clears the list and builds
 * it again.
 */
package com.dc.at.act;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dc.antu.R;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;
import com.dc.xandroid.util.SystemWidgetUtil;
import com.miloisbadboy.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActCall extends TemplateModuleHeaderMainFooter{
	
	/**
	 * pageNum and state are changed by the refresh handlers, but loadData reads neither.
	 */
	private int pageNum = 1;
	private int pageSize = 10;
	private LinearLayout layout;
	private PullToRefreshView ptrvGv;
	private int state;
	private List<Map<String, Object>> data;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadMainUI(R.layout.at_act_call);
		aq.id(R.id.title_center).text("电话报警");
		doSth();
	}

	@Override
	public void doSth() {
		data = new ArrayList<Map<String, Object>>();
		layout = (LinearLayout) aq.id(R.id.contLl).getView();
		loadData();
	}
	
	private void addView(){
		// Appends a row for every entry in data without removing earlier rows, so a caller that
		// rebuilds must clear layout first.
		for(int i=0; i<data.size(); i++){
			View v = getLayoutInflater().inflate(R.layout.at_act_callphone_item,
					null);
			TextView tv = (TextView) v.findViewById(R.id.tv);
			TextView tv1 = (TextView) v.findViewById(R.id.tv1);
			String name = data.get(i).get("name").toString();
			String phone = data.get(i).get("phone").toString();
			tv.setText(name);
			tv1.setText(phone);
			View go = v.findViewById(R.id.go);
			// The row index is captured so the click dials that entry's phone string.
			go.setOnClickListener(new ClickItemListener(i));
			layout.addView(v);
		}
	}
	
	private void loadData() {
		// Built locally with no request, so the same four entries are added every time loadData
		// runs.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("name", "公安报警");
		map.put("phone", "110");
		
		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("name", "医疗救急");
		map1.put("phone", "120");
		
		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("name", "交通事故报警");
		map2.put("phone", "122");
		
		Map<String, Object> map3 = new HashMap<String, Object>();
		map3.put("name", "高速公路报警");
		map3.put("phone", "12122");
		
		data.add(map);
		data.add(map1);
		data.add(map2);
		data.add(map3);
		
		addView();
	}
	
	private class ClickItemListener implements View.OnClickListener{
		private int position;
		
		public ClickItemListener(int position){
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			SystemWidgetUtil
					.call(ActCall.this, data.get(position).get("phone").toString());
		}
		
	}
	
	public void loadHeadFooterListener() {
		ptrvGv = (PullToRefreshView) findViewById(R.id.ptrvGv);
		
		ptrvGv.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// A zero delay runs the reload on the view's message queue after the pull event
				// has been handled.
				ptrvGv.postDelayed(new Runnable() {

					@Override
					public void run() {
						pageNum = 1;
						state = 1;
						// Clearing both data and layout before loadData keeps this refresh from
						// duplicating rows.
						data.clear();
						layout.removeAllViews();
						loadData();
						// Ends the header animation once the synchronous reload is done.
						ptrvGv.onHeaderRefreshComplete();
					}

				}, 0);
			}
		});
		
		ptrvGv.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				ptrvGv.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						// Unlike the header refresh, nothing is cleared here before loadData runs.
						pageNum++;
						state = 2;
						loadData();
						// Ends the footer animation after loadData returns.
						ptrvGv.onFooterRefreshComplete();
					}
					
				}, 0);
			}
		});
	}

}
