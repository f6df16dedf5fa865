/*
 * Lists vehicle entries tied to the user's ID card. doSth creates an empty list and calls
 * loadData. loadData posts antu.idcard and expects a JSON array back. The callback copies each
 * object's id and "style" into data, then addView inflates one row per entry into contLayout.
 * Tapping a row's "go" view opens ActCarInfo with that entry's id.
 */
package com.dc.at.act;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dc.antu.R;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;
import com.dc.xandroid.util.JSONUtil;
import com.dc.xandroid.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

//车辆信息
public class ActSecretarySearch extends TemplateModuleHeaderMainFooter {
	
	private LinearLayout contLayout;
	/**
	 * Each map holds "id" and "title". List index equals row position, and ItemClickListener
	 * relies on that.
	 */
	private List<Map<String, Object>> data; // 数据
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadMainUI(R.layout.at_act_secretary_search);
		aq.id(R.id.title_center).text("车辆信息");
		doSth();
	}

	@Override
	public void doSth() {
		contLayout = (LinearLayout) aq.id(R.id.contLl).getView();
		data = new ArrayList<Map<String, Object>>();
		
		loadData();
	}
	
	private void addView() {
		for (int i = 0; i < data.size(); i++) {
			View v = getLayoutInflater().inflate(R.layout.at_act_guide_item, null);
			TextView tv = (TextView) v.findViewById(R.id.tv);
			// The row text is the "style" value from the server, stored under "title".
			String title = data.get(i).get("title").toString();
			tv.setText(title);
			View go = v.findViewById(R.id.go);
			// Each listener keeps only the index i. So data must be complete before addView runs
			// and must not be reordered afterwards.
			go.setOnClickListener(new ItemClickListener(i));
			contLayout.addView(v);
		}
	}
	private class ItemClickListener implements OnClickListener {
		private int item;

		public ItemClickListener(int item) {
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			bundle.putString("id", data.get(item).get("id").toString());
			ActSecretarySearch.this.skipPage(ActCarInfo.class, bundle);
		}
	}
	/**
	 * 加载数据
	 */
	private void loadData(){
		Map<String, String> params = new HashMap<String, String>();
		String url = "http://203.0.113.10:1122/antu/p_carinfo/p_carinfo_readAntucarinfoByPageNoCount";
		// The parameter name is the literal string cond['idcard'].
		params.put("cond['idcard']", antu.idcard);
		aq.progress(Util.createLoadingDialog(this)).ajax(url, params, JSONArray.class,new AjaxCallback<JSONArray>() {
			@Override
			public void callback(String url, JSONArray json,AjaxStatus status) {
				if (json != null) {
					for (int i = 0; i < json.length(); i++) {
						JSONObject obj = JSONUtil.getJObjFrom(json, i);
						String id = JSONUtil.getAttrFromJson(obj, "id");
						String title = JSONUtil.getAttrFromJson(obj, "style");
						JSONUtil.getAttrFromJson(obj, "cont");
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("id", id);
						map.put("title", title);
						
						data.add(map);
					}
					// Neither data nor contLayout is cleared, so each load appends rows after any
					// existing ones.
					addView();
				} else {
					// json is null when the request fails or the reply cannot be read as a JSON
					// array.
					showToast("未连接服务",Toast.LENGTH_SHORT);
				}
			}
		});
	}
}
