/*
 * Shows a list of 30 identical placeholder rows, each labelled "路名", through a SimpleAdapter.
 * Tapping any row opens the camera to capture an image, with request code 0.
 */
package com.dc.at.act;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.dc.antu.R;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能：实时路况 功能描述：
 * 
 */
public class ActLKQueryRead extends TemplateModuleHeaderMainFooter implements
		AdapterView.OnItemClickListener {

	private SimpleAdapter adapter;
	private List<Map<String, Object>> data;
	private ListView lv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadMainUI(R.layout.at_act_lk_read);
		aq.id(R.id.title_center).text("实时路况");

		doSth();
	}

	@Override
	public void doSth() {
		lv = aq.id(R.id.lv).getListView();

		data = new ArrayList<Map<String, Object>>();
		// Fixed placeholder data: each of the 30 maps only supplies the "cont" key, which the
		// adapter binds to R.id.tv.
		for (int i = 0; i < 30; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("cont", "路名");
			data.add(map);
		}

		adapter = new SimpleAdapter(this, data,
				R.layout.at_act_lk_read_item, new String[] { "cont" },
				new int[] { R.id.tv });
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The tapped position is ignored; every row starts the same capture request with code 0.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(intent, 0);
	}

}
