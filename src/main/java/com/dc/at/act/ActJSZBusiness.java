/*
 * Shows a paged list of driving-licence business items fetched from the server as JSON, with
 * pull-down to reload from page one and pull-up to append the next page. loadData sends pageNum
 * and pageSize, appends parsed rows to data, and addView rebuilds every row from data. The state
 * field tells the shared callback which pull gesture to complete: 0 for the first load, 1 after a
 * pull-down, 2 after a pull-up. Tapping a row opens ActJDCBusinessRead with that row's title and
 * prefiles.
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

/**  
 * 类名称：ActJSZBusiness --驾驶证业务
 */
public class ActJSZBusiness extends TemplateModuleHeaderMainFooter {
	
	/**
	 * pageNum starts at 1 and moves by one per pull-up. The refresh handlers set state just before
	 * loadData, and it returns to 0 only when a response is null.
	 */
	private int pageNum=1,pageSize=15,// 当前页,每页显示记录数				
			state=0;// 刷新加载状态 0=初始 1=刷新 2=加载
	private List<Map<String, Object>> data;
	private PullToRefreshView ptrvGv;
	private LinearLayout layout;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadMainUI(R.layout.at_act_jsz);
		aq.id(R.id.title_center).text("驾照业务");
		doSth();
	}

	@Override
	public void doSth() {
		// data must exist before loadHeadFooterListener and loadData run, because both the
		// handlers and the callback write into it.
		data = new ArrayList<Map<String, Object>>();
		layout = (LinearLayout) aq.id(R.id.contLl).getView();
		loadHeadFooterListener();
		loadData();
	}
	private void loadData() {

		String url="http://203.0.113.10:1122/antu/p_bizflow/p_bizflow_readAntubizflowByPage";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("pageNum", pageNum+"");
		params.put("pageSize", pageSize+"");
		params.put("cond['types']", "1");
		
		// Every parameter is sent as a string, and cond['types'] is fixed to "1" for this screen.
		aq.progress(Util.createLoadingDialog(this)).ajax(url
						, params, JSONArray.class, new AjaxCallback<JSONArray>() {
							@Override
							public void callback(String url, JSONArray object,
									AjaxStatus status) {
								// A null result means no JSON array came back. A failed pull-up
								// rolls pageNum back, so after failing to fetch page 2 the next
								// pull-up asks for page 2 again.
								if(object==null){
									if(state==1){
										ptrvGv.onHeaderRefreshComplete();
									}else if(state==2){
										pageNum--;
										ptrvGv.onFooterRefreshComplete();
									}
									state=0;
									showToast("未连接服务", Toast.LENGTH_SHORT);
									return;
								}
								try {
									// Index 1 of the response array holds the records. If it is
									// absent, or a record lacks one of these keys, JSONException
									// ends parsing and the list is not redrawn.
									JSONArray jsonArray = object
											.getJSONArray(1);

									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject jsonObject = jsonArray
												.getJSONObject(i);
										String id = jsonObject
												.getString("id");
										String types = jsonObject
												.getString("types");
										String title = jsonObject
												.getString("title");
										String prefiles= jsonObject
												.getString("prefiles");
										String bizflow= jsonObject
												.getString("bizflows");
										String pubdate = jsonObject
												.getString("pubdate");
										// 封装好从网络获取到的业务
										Map<String, Object> map = new HashMap<String, Object>();
										map.put("id", id);
										map.put("title", title);
										map.put("types", types);
										map.put("prefiles", prefiles);
										map.put("bizflow", bizflow);
										map.put("pubdate", pubdate);
										// Rows accumulate across pages, so after one pull-up with
										// pageSize 15, data can hold up to 30 entries.
										data.add(map);
									}
									if(state==1){
										ptrvGv.onHeaderRefreshComplete();
										// 完成刷新
										showToast("已刷新", Toast.LENGTH_SHORT);
									}else if(state==2){
										ptrvGv.onFooterRefreshComplete();
										// 完成加载
										showToast("已加载", Toast.LENGTH_SHORT);
									}
									addView();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});

	}

	// 加载下拉刷新 上拉加载
	public void loadHeadFooterListener() {
		ptrvGv = (PullToRefreshView) findViewById(R.id.ptrvGv);
		// 设置下拉刷新监听器
		ptrvGv.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {

				ptrvGv.postDelayed(new Runnable() {
					@Override
					public void run() {

						// Resets to page 1 and empties both data and the views before loading, so
						// the fresh first page replaces the old list instead of being appended.
						pageNum = 1;
						state=1;
						data.clear();
						layout.removeAllViews();
						// 加载数据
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
						// The page is advanced before the request, and the callback undoes this if
						// no data comes back.
						pageNum++;
						state=2;

						loadData();
					}
				}, 10);

			}
		});
	}
	private void addView() {

		// Rebuilds the whole list from data rather than appending only the new page, which keeps
		// view order equal to data order.
		layout.removeAllViews();
		for (int i = 0; i < data.size(); i++) {
			View v = getLayoutInflater().inflate(R.layout.at_act_guide_item, null);
			TextView tv = (TextView) v.findViewById(R.id.tv);
			String title=data.get(i).get("title").toString();
			
			tv.setText(title);
			
			View go=v.findViewById(R.id.go);
			// Each listener keeps its row's index into data. The index stays valid because a
			// pull-down clears data and the views together.
			go.setOnClickListener(new ClickItemListener(i));
			
			layout.addView(v);

		}
		
	}
	private class ClickItemListener implements View.OnClickListener {
		private int position;
		public ClickItemListener(int position) {
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			Bundle b=new Bundle();
			b.putString("title", data.get(position).get("title").toString());
			b.putString("prefiles", data.get(position).get("prefiles").toString());
			skipPage(ActJDCBusinessRead.class, b);
		}
	}
}
