/*
 * Fills data with ten entries holding an image URL, title, phone and address, then addView
 * inflates one row per entry into contLl1. Each row's go button opens ActLifeCateringRead.
 */
package com.dc.at.act;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.dc.antu.R;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActLifeCatering extends TemplateModuleHeaderMainFooter {

	private LinearLayout contLayout;
	private List<Map<String, Object>> data;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadMainUI(R.layout.at_act_life_catering);
		aq.id(R.id.title_center).text("餐饮住宿");
		doSth();
	}

	@Override
	public void doSth() {
		contLayout = (LinearLayout) aq.id(R.id.contLl1).getView();
		data = new ArrayList<Map<String, Object>>();

		// Every entry gets the same values, so all ten rows look alike.
		for (int i = 0; i < 10; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("img",
					"http://img.example/WEB/File/sample.jpg");
			map.put("title", "这里是标题");
			map.put("phone", "13000000000");
			map.put("adress", "广西南宁");
			data.add(map);
		}
		addView();
	}

	private void addView() {

		for (int i = 0; i < data.size(); i++) {

			View view = getLayoutInflater().inflate(
					R.layout.at_act_life_list_item1, null);
			AQuery maq = new AQuery(view);

			String title = data.get(i).get("title").toString();
			String phone = data.get(i).get("phone").toString();
			String adress = data.get(i).get("adress").toString();

			maq.id(R.id.title).text(title);
			maq.id(R.id.phone).text(phone);
			maq.id(R.id.adress).text(adress);

			String img = data.get(i).get("img").toString();
			// AQuery loads the image with memory caching off and file caching on.
			maq.id(R.id.img).image(img, false, true);
			maq.id(R.id.go).clicked(new ItemClickListener(i));

			contLayout.addView(view);

		}
	}

	/**
	 * Click handler for a row's go button; it opens ActLifeCateringRead without passing any
	 * extras.
	 */
	private class ItemClickListener implements OnClickListener {
		private int item;

		public ItemClickListener(int item) {
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			skipPage(ActLifeCateringRead.class);

		}

	}
}
