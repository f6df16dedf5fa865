/*
 * Each field opens a keyword picker whose reply fills it, and go passes both texts on to the route
 * detail screen.
 */
package com.dc.at.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.dc.antu.R;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;

/**
 * 导航：选择起点、终点后查看路线
 */
public class ActLifeMap extends TemplateModuleHeaderMainFooter implements
		View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadMainUI(R.layout.at_act_life_map);
		title("导航");
		doSth();
	}

	@Override
	public void doSth() {
		// 起点默认为当前位置
		aq.id(R.id.et1).text(antu.currentAddres);
		aq.id(R.id.et1).clicked(this);
		aq.id(R.id.et2).clicked(this);
		aq.id(R.id.del1).clicked(this);
		aq.id(R.id.del2).clicked(this);
		aq.id(R.id.go).clicked(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.et1:// 选择起点
			startActivityForResult(new Intent(this, ActLifeMapKeyWord.class)
					.putExtra("hint", "起点"), 1);
			break;
		case R.id.et2:// 选择终点
			startActivityForResult(new Intent(this, ActLifeMapKeyWord.class)
					.putExtra("hint", "终点"), 2);
			break;
		case R.id.del1:
			aq.id(R.id.et1).text("");
			break;
		case R.id.del2:
			aq.id(R.id.et2).text("");
			break;
		case R.id.go:// 查看路线
			String start = aq.id(R.id.et1).getText().toString();
			String end = aq.id(R.id.et2).getText().toString();
			// Start is prefilled with the current address, but it is still empty if no location
			// fix has arrived yet.
			if ("".equals(start)) {
				showToast("请选择起点", Toast.LENGTH_SHORT);
			} else if ("".equals(end)) {
				showToast("请选择终点", Toast.LENGTH_SHORT);
			} else {
				skipPage(ActLifeMapDetails.class, new String[] { "start", "end" },
						new String[] { start, end });
			}
			break;
		}
	}

	/**
	 * Start and end are told apart by the picker's result code, not by the request code sent in
	 * onClick. Any other result code, such as backing out, leaves both fields unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1：起点，2：终点
		if (resultCode == 1) {
			aq.id(R.id.et1).text(data.getStringExtra("key"));
		} else if (resultCode == 2) {
			aq.id(R.id.et2).text(data.getStringExtra("key"));
		}
	}
}
