/*
 * Lets the user review and complete their profile on a registration-style form and send it to the
 * server. doSth wires the gender row and the submit button, then init copies the shared antu
 * fields into the form. On submit, sumbit checks required fields, phone length, optional email
 * format and ID-card length before uploadData posts every field. jsonReg receives the reply by
 * method name and, only on an "OK" body, writes the form values back into antu, closes this screen
 * and opens ActHome.
 */
package com.dc.at.act;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.dc.antu.R;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;
import com.dc.xandroid.comp.SelectWindow;
import com.dc.xandroid.util.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActUpdate extends TemplateModuleHeaderMainFooter implements
		View.OnClickListener {
	/**
	 * The gender row; its measured width is passed to the selection popup so the popup matches the
	 * row.
	 */
	private View parentView;
	private SelectWindow select;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.at_act_regist);
		doSth();
	}

	@Override
	public void doSth() {
		parentView = findViewById(R.id.regist_selectll1);
		measurement(parentView);
		select = new SelectWindow(this);
		aq.id(R.id.regist_selectll1).clicked(this);
		aq.id(R.id.go_regist).clicked(this);
		init();
	}

	public void init(){
		aq.id(R.id.title).visible();
		// The third row is hidden, and sumbit never reads regist_et3, so it plays no part in this
		// form.
		aq.id(R.id.regist_et1).text(antu.account);
		aq.id(R.id.regist_et2).text(antu.nick);
		aq.id(R.id.ll3).gone();
		aq.id(R.id.regist_et4).text(antu.name);
		// antu.sex must be non-null because equals is called on it. When it is empty, the field
		// gets the first picker option so the picker always has a current value.
		if(antu.sex.equals("")){
			aq.id(R.id.regist_et5).text("男");
		}else{
			aq.id(R.id.regist_et5).text(antu.sex);
		}		   
		aq.id(R.id.regist_et6).text(antu.birthdate);
		aq.id(R.id.regist_et7).text(antu.phone);
		aq.id(R.id.regist_et8).text(antu.idcard);
		aq.id(R.id.regist_et9).text(antu.email);
		aq.id(R.id.regist_et10).text(antu.addr);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.go_regist:
			sumbit();
			break;
		case R.id.regist_selectll1:// 选择性别
			// Passes both options, the field's current text, the row and target ids, and the row's
			// width.
			select.showSelect(new String[] { "男", "女" }, aq
					.id(R.id.regist_et5).getText().toString(),
					R.id.regist_selectll1, R.id.regist_et5, parentView
							.getWidth());
			break;
		}

	}

	public void sumbit() {
		// The checks run in order and the first failure shows a toast and stops. For example, a
		// 10-character phone fails the second check even when the email is also malformed.
		if ("".equals(aq.id(R.id.regist_et1).getText().toString())
				|| "".equals(aq.id(R.id.regist_et2).getText().toString())
				|| "".equals(aq.id(R.id.regist_et4).getText().toString())
				|| "".equals(aq.id(R.id.regist_et6).getText().toString())
				|| "".equals(aq.id(R.id.regist_et7).getText().toString())
				|| "".equals(aq.id(R.id.regist_et8).getText().toString())) {
			showToast("请填写必填信息，均不能为空", Toast.LENGTH_SHORT);
		} else if (aq.id(R.id.regist_et7).getText().length() != 11) {
			showToast("手机号码格式不正确！", Toast.LENGTH_SHORT);
		} else {
			if (!aq.id(R.id.regist_et9).getText().toString().equals("")) {
				String regex = "[a-zA-Z0-9_-]+@\\w+\\.[a-z]+(\\.[a-z]+)?";
				Pattern p = Pattern.compile(regex);
				Matcher matcher = p.matcher(aq.id(R.id.regist_et9).getText());
				if (!matcher.matches()) {
					showToast("邮箱格式填写有误", Toast.LENGTH_SHORT);
					return;
				}
			}
			// Only the character count is checked: 15 or 18 passes, so a 17-character entry shows
			// the ID-card toast and nothing is sent.
			if (aq.id(R.id.regist_et8).getText().length() == 15
					|| aq.id(R.id.regist_et8).getText().length() == 18) {
				uploadData(); // 完善用户信息
			} else {
				showToast("身份证号码应为15位或18位！", Toast.LENGTH_SHORT);
			}
		}
	}
	public void uploadData() {
		// Password, carnum and runnum come unchanged from antu, and users.types is always sent as
		// "1". The reply is delivered to jsonReg by name while a loading dialog shows.
		Map<String, String> map = new HashMap<String, String>();
		String url="http://203.0.113.10:1122/antu/p_users/p_users_updateAntuusers";
		map.put("users.id", antu.id);//userid
		map.put("users.account", aq.id(R.id.regist_et1).getText().toString());
		map.put("users.nick", aq.id(R.id.regist_et2).getText().toString());
		map.put("users.psw", antu.psw);
		map.put("users.carnum", antu.carnum);
		map.put("users.runnum", antu.runnum);
		map.put("users.psw", antu.psw);
	    map.put("users.name", aq.id(R.id.regist_et4).getText().toString());
        map.put("users.sex", aq.id(R.id.regist_et5).getText().toString());
        map.put("users.birthdate", aq.id(R.id.regist_et6).getText().toString());
        map.put("users.phone", aq.id(R.id.regist_et7).getText().toString());
        map.put("users.idcard", aq.id(R.id.regist_et8).getText().toString());
        map.put("users.email", aq.id(R.id.regist_et9).getText().toString());
        map.put("users.addr", aq.id(R.id.regist_et10).getText().toString());
        map.put("users.types", "1");
        
		aq.progress(Util.createLoadingDialog(this)).ajax(url, map,
				String.class, this, "jsonReg");
	}

	public void jsonReg(String url, String json, AjaxStatus status) {
		// A null body means the request returned nothing. "NOTOK" shows no message, and any other
		// non-"OK" body is shown to the user as the toast text.
		if (json != null) {
			if ("NOTOK".equals(json)) {
				//注册失败
			} else {
				if (!json.equals("OK")) {
					showToast(json, Toast.LENGTH_SHORT);
				} else {		
					showToast("完善用户信息成功", Toast.LENGTH_SHORT);
					// Values are re-read from the views, so antu gets exactly what the form
					// showed. types is set to the same "1" that was sent.
					antu.account=aq.id(R.id.regist_et1).getText().toString();
					antu.nick=aq.id(R.id.regist_et2).getText().toString();
					antu.name=aq.id(R.id.regist_et4).getText().toString();
					antu.sex=aq.id(R.id.regist_et5).getText().toString();
					antu.birthdate=aq.id(R.id.regist_et6).getText().toString();
					antu.phone=aq.id(R.id.regist_et7).getText().toString();
					antu.idcard=aq.id(R.id.regist_et8).getText().toString();
					antu.email=aq.id(R.id.regist_et9).getText().toString();
					antu.addr=aq.id(R.id.regist_et10).getText().toString();
					antu.types="1";
					finish();
					skipPage(ActHome.class);
				}
			}
		}else {
			showToast("未找到数据，请检查网络！", Toast.LENGTH_SHORT);
		}
	}
	
	
}
