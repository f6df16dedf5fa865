/*
 * Registers a user from phone, name and password, with email as an optional extra field. onCreate
 * loads the layout first, so that doSth can attach the submit handler to views that already exist.
 * The handler checks the input and only then calls reg. reg posts the fields as form parameters
 * and shows a loading dialog. The library then calls jsonReg by name with the plain-text reply.
 */
package com.dc.at.act;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.dc.antu.R;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;
import com.dc.xandroid.util.Util;

import java.util.HashMap;
import java.util.Map;

//用户注册
public class ActReg extends TemplateModuleHeaderMainFooter{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadMainUI(R.layout.tpl_act_reg);
		
		doSth();
	}

	@Override
	public void doSth() {
		aq.id(R.id.ivRegSubmit).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only an exactly empty field is rejected here, so input made only of spaces
				// passes. Phone is then checked for exactly 11 characters, by length only and not
				// for digits. Password needs at least 6 characters, so "12345" is refused.
				if("".equals(aq.id(R.id.etInputPhone).getText().toString()) ||
						"".equals(aq.id(R.id.etInputName).getText().toString()) ||
						"".equals(aq.id(R.id.etInputPsw).getText().toString())){
					showToast("亲，请认真填写手机号、您的真实姓名和密码！",Toast.LENGTH_SHORT);
				}else{
					//手机号验证
					if(aq.id(R.id.etInputPhone).getText().length() != 11){
						showToast("手机号码格式不正确！",Toast.LENGTH_SHORT);
					}else if(aq.id(R.id.etInputPsw).getText().length() < 6){
						showToast("密码长度错误",Toast.LENGTH_SHORT);
					}else{
						reg();
					}
				}
			}
		});
	}
	
	/**
	 * 注册
	 */
	public void reg(){
		Map<String, String> params = new HashMap<String, String>();
		String url = "http://203.0.113.10:1122/antu/reg";
		params.put("users.uname", aq.id(R.id.etInputName).getText().toString());
		params.put("users.upsw", aq.id(R.id.etInputPsw).getText().toString());
		params.put("users.uphone", aq.id(R.id.etInputPhone).getText().toString());
		params.put("users.email", aq.id(R.id.etInputEmail).getText().toString());
		// AQuery looks up "jsonReg" on this activity by name. Renaming that method or changing its
		// parameters would stop the reply from being handled.
		aq.progress(Util.createLoadingDialog(this)).ajax(url, params, String.class,this, "jsonReg");
	}
	
	/**
	 * json is null when no reply came back. Only the exact text "OK" counts as success and closes
	 * the screen. Any other text is reported as an existing name or phone.
	 */
	public void jsonReg(String url, String json, AjaxStatus status){
		if (json != null) {
			if("OK".equals(json)){
				showToast("注册成功",Toast.LENGTH_SHORT);
				finish();
			}else{
				showToast("用户名或手机号码已存在！",Toast.LENGTH_SHORT);
			}
		} else {
			showToast("未找到数据，请检查网络！",Toast.LENGTH_SHORT);
		}
	}
}
