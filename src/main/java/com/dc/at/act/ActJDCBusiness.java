/*
 * Fetches business-type entries page by page and shows their titles in a pull-to-refresh
 * container; each row opens a detail screen. doSth creates the shared data list, finds the
 * container, attaches the pull listeners and loads the first page. loadData appends each
 * response's rows to data, and addView rebuilds the container from the whole list. The state field
 * tells the callback which pull, if any, started the request, so it can close that indicator.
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

/*
 * 机动车业务类别选择
 */
public class ActJDCBusiness extends TemplateModuleHeaderMainFooter {
	
	private int pageNum = 1;
	private int pageSize = 15;
	/**
	 * 0 means the initial load, 1 a pull from the top, 2 a pull from the bottom; the listeners set
	 * it before calling loadData.
	 */
	private int state = 0;
	
	private PullToRefreshView ptrvGv;
	/**
	 * Holds every row loaded so far across pages; ClickItemListener looks entries up by index into
	 * this list.
	 */
	private List<Map<String, Object>> data;
	private LinearLayout layout;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter#onCreate
	 * (android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadMainUI(R.layout.at_act_jdc_business);
		aq.id(R.id.title_center).text(getString(R.string.palm_text_3));
		
		doSth();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter#doSth()
	 */
	@Override
	public void doSth() {
		data = new ArrayList<Map<String, Object>>();
		layout = (LinearLayout)aq.id(R.id.contLl).getView();
		
		loadHeadFooterListener();
		loadData();
	}
	
	/*
	 * 加载数据
	 */
	private void loadData(){
		String url = "http://203.0.113.10:1122/antu/p_bizflow/p_bizflow_readAntubizflowByPage";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("pageNum", pageNum + "");
		params.put("pageSize", pageSize + "");
		// types is fixed to 0 on every request, and the page values are sent as strings.
		params.put("cond['types']", "0");

		aq.progress(Util.createLoadingDialog(this)).ajax(url, params, JSONArray.class, new AjaxCallback<JSONArray>() {

			@Override
			public void callback(String url, JSONArray object, AjaxStatus status) {
				if (object == null) {
					if (state == 1) {
						ptrvGv.onHeaderRefreshComplete();
					} else if (state == 2) {
						// After a failed bottom pull the page number steps back, so the next pull
						// asks for the same page again instead of skipping it.
						pageNum--;
						ptrvGv.onFooterRefreshComplete();
					}
					state = 0;
					showToast("未连接服务", Toast.LENGTH_SHORT);
				}else {
					try {
						// The reply is a JSON array whose element at index 1 holds the rows;
						// element 0 is not read.
						JSONArray array = object.getJSONArray(1);
						for(int i = 0; i < array.length(); i++){
							JSONObject obj = array.getJSONObject(i);
							String id = obj.getString("id");
							String types = obj.getString("types");
							String title = obj.getString("title");
							String prefiles = obj.getString("prefiles");//预备资料
							String bizflow = obj.getString("bizflows");//业务流程
							String pubdate = obj.getString("pubdate");//发布日期
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("id",id);
							map.put("title",title);
							map.put("types", types);
							map.put("prefiles",prefiles);
							map.put("bizflow",bizflow);
							map.put("pubdate", pubdate);
							data.add(map);
						}
						if (state == 1) {// headerRefresh
							ptrvGv.onHeaderRefreshComplete();
							showToast("已刷新", Toast.LENGTH_SHORT);
						} else if (state == 2) {// footerRefresh
							ptrvGv.onFooterRefreshComplete();
							showToast("已加载", Toast.LENGTH_SHORT);
						}
						// Runs after the indicator closes and redraws every row in data, not only
						// the new page.
						addView();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	/*
	 * 头尾刷新监听
	 */
	public void loadHeadFooterListener() {
		ptrvGv = (PullToRefreshView) findViewById(R.id.ptrvGv);
		ptrvGv.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// The reload is posted to run 10 ms later on the view's thread instead of inside
				// the listener call.
				ptrvGv.postDelayed(new Runnable() {

					@Override
					public void run() {
						// A top pull restarts at page 1 and empties both the list and the
						// container, so the reload shows only fresh rows.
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
						// A bottom pull keeps the existing rows and asks for the next page: after
						// the first load, two bottom pulls request page 3 with pageSize 15.
						pageNum++;
						state = 2;
						loadData();
					}
				}, 10);
			}

		});
	}
	
	private void addView(){
		// Clearing first stops rows from appearing twice, because data already holds every earlier
		// row.
		layout.removeAllViews();
		for(int i = 0; i < data.size(); i++){
			View v = getLayoutInflater().inflate(R.layout.at_act_guide_item, null);
			TextView tv = (TextView)v.findViewById(R.id.tv);
			String title = data.get(i).get("title").toString();
			tv.setText(title);
			
			View go = v.findViewById(R.id.go);
			// Each listener keeps its row index; a top pull clears data and the views together, so
			// an index never outlives its row.
			go.setOnClickListener(new ClickItemListener(i));
			
			layout.addView(v);
		}
	}
	
	//点击监听
	private class ClickItemListener implements View.OnClickListener {
		private int position;

		public ClickItemListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			Bundle b = new Bundle();
			// Only title and prefiles are passed, the two keys ActJDCBusinessRead reads.
			b.putString("title", data.get(position).get("title").toString());
			b.putString("prefiles", data.get(position).get("prefiles").toString());
			skipPage(ActJDCBusinessRead.class, b);
		}
	}
}
