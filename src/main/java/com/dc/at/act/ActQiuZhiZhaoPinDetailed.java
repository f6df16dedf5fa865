/*
 * Shows one listing from the intent extras: name, phone and description go into fixed text views,
 * and a verification line is built from the status strings chosen by the int extra type.
 */
package com.dc.at.act;

import android.os.Bundle;

import com.dc.antu.R;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;

public class ActQiuZhiZhaoPinDetailed extends TemplateModuleHeaderMainFooter {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		loadMainUI(R.layout.at_act_baoxianxiangguan_detailed);
		aq.id(R.id.title_center).text("司机招聘求职");

		doSth();
	}

	@Override
	public void doSth() {
		// Expects the bundle built by ActQiuZhiZhaoPin's row listener; with no extras at all, the
		// next line throws.
		Bundle extras = getIntent().getExtras();
		
		int type = extras.getInt("type");
		
		aq.id(R.id.tv1).text(extras.getString("name"));
		aq.id(R.id.tv2).text(extras.getString("phone"));
		aq.id(R.id.tv4).text(extras.getString("desc"));
		switch (type) {
		case 0:
			// Job seekers always show both documents as verified; the status extra sent for type 0
			// is not read.
			aq.id(R.id.tv3).text("身份证已验证   驾驶证已验证");
			break;

		case 1:
			String bizstatus = extras.getString("bizstatus");
			String taxstatus = extras.getString("taxstatus");
			String orgstatus = extras.getString("orgstatus");
			// Only "1" counts as verified; any other value, including null for a missing key,
			// shows the failure text.
			if("1".equals(bizstatus)){
				bizstatus = "营业执照已验证";
			}else{
				bizstatus = "营业执照验证失败";
			}
			if("1".equals(taxstatus)){
				taxstatus = "税务登记证已验证";
			}else{
				taxstatus = "税务登记证验证失败";
			}
			if("1".equals(orgstatus)){
				orgstatus = "机构代码证已验证";
			}else{
				orgstatus = "机构代码证验证失败";
			}
			aq.id(R.id.tv3).text(bizstatus+"   "+taxstatus+"   "+orgstatus);
			break;

		case 2:
			String biz = extras.getString("bizstatus");
			String idcard = extras.getString("idcardstatus");
			if("1".equals(biz)){
				biz = "运营证明已验证";
			}else{
				biz = "运营证明验证失败";
			}
			if("1".equals(idcard)){
				idcard = "身份证已验证";
			}else{
				idcard = "身份证验证失败";
			}
			aq.id(R.id.tv3).text(biz+"   "+idcard);
			break;

		// Any other type leaves tv3 as the layout defines it.
		default:
			break;
		}

	}

}
