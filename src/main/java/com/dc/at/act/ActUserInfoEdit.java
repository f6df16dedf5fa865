/*
 * Edits one of three contact fields: bound phone, mailing address or email. The "name" intent
 * extra chooses the field and also becomes the title. The text box is pre-filled from antu. Saving
 * sends the whole basic profile from antu, with only the chosen field replaced by the typed text.
 * A reply that is neither "NOTOK" nor starts with "-" stores the new value in antu and closes the
 * screen; otherwise a toast shows "修改失败" or the server's own text.
 */
package com.dc.at.act;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dc.antu.R;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;
import com.dc.xandroid.util.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

public class ActUserInfoEdit extends TemplateModuleHeaderMainFooter implements OnClickListener{
	/**
	 * et is set in doSth and is read by setHint, onClick, updateInfo and the reply callback, so
	 * doSth must run first.
	 */
	private EditText et;
	/**
	 * prompt is both the hint and the toast shown when the user saves an empty box.
	 */
	private String prompt = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadMainUI(R.layout.at_act_userinfo_edit);
		
		title(getIntent().getStringExtra("name"));
		aq.id(R.id.rightLl).visible();
		aq.id(R.id.rightLl).clicked(this);
		aq.id(R.id.title_right).text("保存");
		aq.id(R.id.title_right_icon).gone();
		doSth();
	}

	@Override
	public void doSth() {
		aq.id(R.id.del_icon).clicked(this);
		et = aq.id(R.id.et).getEditText();
		setHint();
	}

	private void setHint() {
		// Any other extra, including null, falls to the email branch, because equals on a literal
		// returns false for null.
		if ("绑定手机".equals(getIntent().getStringExtra("name"))) {
			prompt = "输入需绑定手机号码";
			// The phone branch keeps whatever input type the layout declares.
			et.setText(antu.phone);
		} else if ("邮寄地址".equals(getIntent().getStringExtra("name"))) {
			prompt = "输入地址";
			et.setInputType(InputType.TYPE_CLASS_TEXT);
			et.setText(antu.addr);
		} else {
			prompt = "输入电子邮箱";
			et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			et.setText(antu.email);
		}
		et.setHint(prompt);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.del_icon:
			et.setText("");
			break;
			
		case R.id.rightLl:
			// Only an exactly empty string is blocked; a box holding just spaces is sent.
			if ("".equals(et.getText().toString())) {
				showToast(prompt, Toast.LENGTH_SHORT);
			} else {
				updateInfo();
			}
			break;
		default:
			break;
		}
	}

	private void updateInfo() {
		
		
		String url ="http://203.0.113.10:1122/antu/p_users/p_users_phoneUpdateBasicInfo";
		Map<String, String> params = new HashMap<String, String>();
		params.put("users.id", antu.id);
		params.put("users.sex", antu.sex);
		params.put("users.birthdate", antu.birthdate);
		params.put("users.account", antu.account);
		params.put("users.nick", antu.nick);
		params.put("users.name", antu.name);
		params.put("users.idcard", antu.idcard);
		params.put("users.types", antu.types);
		params.put("users.carnum", antu.carnum);
		params.put("users.runnum", antu.runnum);
		if ("绑定手机".equals(getIntent().getStringExtra("name"))) {
			params.put("users.phone",et.getText().toString());
			params.put("users.email",antu.email);
			params.put("users.addr",antu.addr);
			// isphone is added only when the phone is being changed.
			params.put("isphone", "true");
		} else if ("邮寄地址".equals(getIntent().getStringExtra("name"))) {
			params.put("users.phone",antu.phone);
			params.put("users.email",antu.email);
			params.put("users.addr",et.getText().toString());
		} else {
			params.put("users.phone",antu.phone);
			params.put("users.email",et.getText().toString());
			params.put("users.addr",antu.addr);
		}
		// _url builds a query string only for the console; the request below is made with url and
		// params, not _url.
		String _url = url +"?";
		for (Entry<String, String> entry : params.entrySet()) { 
					_url += entry.getKey() + "=" + entry.getValue() + "&" ; 
		}    
			
		
		// This strips the trailing '&', which is always present because params is never empty.
		_url = _url.substring(0, _url.length() - 1);
		System.out.println(_url);
				
		
		aq.progress(Util.createLoadingDialog(this)).ajax(url,params
				,String.class,new AjaxCallback<String>() {
			
			@Override
			public void callback(String url, String object, AjaxStatus status) {
				if (object != null) {
					// A reply starting with "-" counts as a failure, and its text itself is shown
					// in the toast.
					if (!"NOTOK".equals(object) && !object.startsWith("-")) {
						// The same extra is checked again, so the antu field updated here is the
						// one that was sent.
						if ("绑定手机".equals(getIntent().getStringExtra("name"))) {
							antu.phone = et.getText().toString();
						} else if ("邮寄地址".equals(getIntent().getStringExtra("name"))) {
							antu.addr = et.getText().toString();
						} else {
							antu.email = et.getText().toString();
						}
						showToast("修改成功", Toast.LENGTH_SHORT);
						finish();
					} else {
						showToast("NOTOK".equals(object) ? "修改失败" : object, Toast.LENGTH_SHORT);
					}
				}
			}
		});
	}
	
}
