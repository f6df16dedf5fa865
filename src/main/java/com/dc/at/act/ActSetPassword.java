/*
 * Lets the user change their password. The click handler in doSth() checks the two new-password
 * fields, and then update() sends the account, phone flag, new password and old password to the
 * server. jsonUpdate() reads the plain-string reply. On "OK" it stores the new password in the
 * "userinfo" preferences and closes the screen.
 */
package com.dc.at.act;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.dc.antu.R;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;
import com.dc.xandroid.util.Const;
import com.dc.xandroid.util.Util;

import java.util.HashMap;
import java.util.Map;

public class ActSetPassword extends TemplateModuleHeaderMainFooter{
	@Override
	public void onCreate(Bundle saved) {
		super.onCreate(saved);
		loadMainUI(R.layout.tpl_act_set_password);
		doSth();
	}
	@Override
	public void doSth() {
		aq.id(R.id.llUpdatePswSumbit).clicked(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty new password reaches the else branch and gets the same "too short"
				// toast. Both fields must have at least 6 characters, so "12345" with "123456" is
				// rejected before the match check runs.
				if(aq.id(R.id.etSetNewPsw).getText().length()!=0) {
					if(aq.id(R.id.etSetNewPsw).getText().length()<6||aq.id(R.id.etSetNewPswAgain).getText().length()<6){
						showToast("密码至少6位", Toast.LENGTH_SHORT);
						return;
					}else {
						if(!aq.id(R.id.etSetNewPsw).getText().toString().equals(aq.id(R.id.etSetNewPswAgain).getText().toString())){
							showToast("两次输入的密码不一致！", Toast.LENGTH_SHORT);
							return;
						}
					}
				}else {
					showToast("密码至少6位", Toast.LENGTH_SHORT);
					return;
				}
				update();
			}
		});
	}
	public void update(){
		Map<String, String> params = new HashMap<String, String>();
		String url= "http://203.0.113.10:1122/antu/updatepsw";
		params.put("smenusers.account", Const.account);
		params.put("smenusers.phoneflag", Const.phoneflag);
		params.put("smenusers.psw", aq.id(R.id.etSetNewPsw).getText().toString());
		params.put("oldpsw", aq.id(R.id.etSetOldPsw).getText().toString());
		// AQuery calls back by method name on this activity, so the string "jsonUpdate" must match
		// the handler's name and signature exactly.
		aq.progress(Util.createLoadingDialog(this)).ajax(url, params, String.class, this , "jsonUpdate");
	}
		
	public void jsonUpdate(String url,String result,AjaxStatus status){
		if(result!=null){
			// Any non-null reply other than exactly "OK" is reported as a wrong old password.
			if("OK".equals(result)){
				showToast("密码修改成功！", Toast.LENGTH_SHORT);
				
				SharedPreferences sp=getSharedPreferences("userinfo", MODE_PRIVATE);
				SharedPreferences.Editor editor= sp.edit();
				// The field is read again when the reply arrives, so whatever the box holds at
				// that moment is stored.
				editor.putString("upsw", aq.id(R.id.etSetNewPsw).getText().toString());
				
				editor.commit();
				finish();
			}else {
				showToast("旧密码有误！", Toast.LENGTH_SHORT);
			}
		}else {
			showToast("未找到数据，请检查网络！", Toast.LENGTH_SHORT);
		}
	}
	
}
