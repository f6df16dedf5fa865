/*
 * Menu of four buttons that all open the same service point screen, ActJkBus, each with a
 * different category.
 */
package com.dc.at.act;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.dc.antu.R;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;

/**
 * @desc:网点查询
 */
public class ActJKNetSer extends TemplateModuleHeaderMainFooter implements OnClickListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.loadMainUI(R.layout.at_act_jk_ser);
		aq.id(R.id.title_center).text("网点地图");
		doSth();
	}

	@Override
	public void doSth() {
		aq.id(R.id.btn1).clicked(this);
		aq.id(R.id.btn2).clicked(this);
		aq.id(R.id.btn3).clicked(this);
		aq.id(R.id.btn4).clicked(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn1:
			// The "types" extra carries a different category label per button and is the only
			// thing that tells the four choices apart in ActJkBus.
			skipPage(ActJkBus.class, "types", "车管所");
			break;
		case R.id.btn2:
			skipPage(ActJkBus.class, "types", "检测站");
			break;
		case R.id.btn3:
			skipPage(ActJkBus.class, "types", "考场");
			break;
		case R.id.btn4:
			skipPage(ActJkBus.class, "types", "体检");
			break;
		}
	}
}
