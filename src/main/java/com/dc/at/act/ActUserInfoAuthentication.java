/*
 * Real-name verification screen that submits the typed name and ID number to the server. Tapping
 * the right header area validates the input and then sends the request. The three delete icons
 * clear the name, ID and phone fields. When the reply is anything other than "NOTOK", the entered
 * values are copied into the shared antu object and the screen closes.
 */
package com.dc.at.act;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dc.antu.R;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;
import com.dc.xandroid.util.Util;

import java.util.HashMap;
import java.util.Map;

public class ActUserInfoAuthentication extends TemplateModuleHeaderMainFooter implements OnClickListener{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadMainUI(R.layout.at_act_userinfo_authentication);
		
		title("实名认证");
		// The right header area serves as the submit button, and onClick routes it to
		// authentication().
		aq.id(R.id.rightLl).visible();
		aq.id(R.id.rightLl).clicked(this);
		aq.id(R.id.title_right).text("提交");
		aq.id(R.id.title_right_icon).gone();
		doSth();
	}

	@Override
	public void doSth() {
		aq.id(R.id.del_icon1).clicked(this);
		aq.id(R.id.del_icon2).clicked(this);
		aq.id(R.id.del_icon3).clicked(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.del_icon1:
			aq.id(R.id.name).text("");
			break;
			
		case R.id.del_icon2:
			aq.id(R.id.person_id).text("");
			break;

		case R.id.del_icon3:
			aq.id(R.id.phone).text("");
			break;
		case R.id.rightLl:
			authentication();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Validation checks only that the name is non-empty and that the ID is 15 or 18 characters
	 * long, so a 17-character ID gets the length toast and no request is sent.
	 */
	private void authentication() {
		String name = aq.id(R.id.name).getText().toString();
		String idcard = aq.id(R.id.person_id).getText().toString();
		if ("".equals(name)) {
			showToast("请输入您的真实姓名", Toast.LENGTH_SHORT);
		} else if (idcard.length() != 15 && idcard.length() != 18) {
			showToast("身份证号码应为15位或18位！",Toast.LENGTH_SHORT);
		} else {
			String url ="http://203.0.113.10:1122/antu/p_users/p_users_phoneUsersVerify";
			Map<String, String> params = new HashMap<String, String>();
			params.put("users.idcard", idcard);
			params.put("users.name", name);
			aq.progress(Util.createLoadingDialog(this)).ajax(url,params,
					String.class,new AjaxCallback<String>() {
						@Override
						public void callback(String url, String object,
								AjaxStatus status) {
							// A null reply shows no toast and leaves the screen open.
							if (object != null) {
								if (!"NOTOK".equals(object)) {
									// Name and ID are read again from the views when the reply
									// arrives, not taken from the values that were sent.
									antu.name = aq.id(R.id.name).getText().toString();
									antu.idcard = aq.id(R.id.person_id).getText().toString();
									showToast("修改成功", Toast.LENGTH_SHORT);
									finish();
								}  else {
									showToast("修改失败", Toast.LENGTH_SHORT);
								}
							}
						}
					});
		}
	}

}
