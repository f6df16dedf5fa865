/*
 * A longer phone registration form. Gender is chosen from a popup and the other fields are typed
 * in. sumbit checks, in order, that required fields are filled, the phone and password lengths,
 * the email format if one is given, and the ID card length. uploadData then posts all ten fields
 * plus a fixed type flag. jsonReg reads the reply text to choose failure, a server message or
 * success. doSth must run after the content view is set, because it looks up and measures views in
 * it.
 */
package com.dc.at.act;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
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

/**
 * 注册界面
 */
public class ActRegist extends TemplateModuleHeaderMainFooter implements
		OnClickListener {

	/**
	 * The gender row. Its width is read on each tap and handed to the popup.
	 */
	private View parentView;
	private SelectWindow select;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the whole content view directly instead of using loadMainUI like the other screens
		// do.
		setContentView(R.layout.at_act_regist);// 关联布局界面

		doSth();
	}

	@Override
	public void doSth() {
		parentView = findViewById(R.id.regist_selectll1);
		measurement(parentView);
		// One popup instance is created here and reused for every tap on the gender row.
		select = new SelectWindow(this);

		// 监听
		aq.id(R.id.regist_selectll1).clicked(this);
		aq.id(R.id.go_regist).clicked(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.regist_selectll1://性别
			// Passes the two options, the current text of regist_et5, the row and field ids, and
			// the row's current width. getWidth is 0 until the row has been laid out.
			select.showSelect(new String[] {"男","女"},aq.id(R.id.regist_et5).getText().toString(), R.id.regist_selectll1, R.id.regist_et5, this.parentView.getWidth());
			break;
		case R.id.go_regist:// 提交
			sumbit();
			break;
		}
	}

	/** 注册信息提交 */
	public void sumbit() {
		// Required fields are et1–et4 and et6–et8. Gender (et5), email (et9) and address (et10)
		// may stay empty, so gender is sent blank if never chosen.
		if("".equals(aq.id(R.id.regist_et1).getText().toString())
				|| "".equals(aq.id(R.id.regist_et2).getText().toString())
				|| "".equals(aq.id(R.id.regist_et3).getText().toString())
				|| "".equals(aq.id(R.id.regist_et4).getText().toString())
				|| "".equals(aq.id(R.id.regist_et6).getText().toString())
				|| "".equals(aq.id(R.id.regist_et7).getText().toString())
				|| "".equals(aq.id(R.id.regist_et8).getText().toString())){
			showToast("请填写必填信息，均不能为空", Toast.LENGTH_SHORT);
		}else{
			//手机号验证
			if(aq.id(R.id.regist_et7).getText().length() != 11){
				showToast("手机号码格式不正确！",Toast.LENGTH_SHORT);
			}else if(aq.id(R.id.regist_et3).getText().length() < 6){
				showToast("请填写至少6位数密码",Toast.LENGTH_SHORT);
			}
			else {
				//邮箱验证
				if (!aq.id(R.id.regist_et9).getText().toString().equals("")) {
					String email = "[a-zA-Z0-9_-]+@\\w+\\.[a-z]+(\\.[a-z]+)?";
					Pattern p = Pattern.compile(email);
					Matcher m = p.matcher(aq.id(R.id.regist_et9).getText());
					if (!m.matches()) {
						showToast("邮箱格式填写有误", Toast.LENGTH_SHORT);
						// This return is needed; without it a bad email would still fall through
						// to the ID check and the upload.
						return;
					}
				}
				//身份证验证
				if (aq.id(R.id.regist_et8).getText().length() != 15
						&& aq.id(R.id.regist_et8).getText().length() != 18) {
					// Reached for any length other than 15 or 18, so 17 characters are rejected.
					// The characters themselves are not checked.
					showToast("身份证号码应为15位或18位！", Toast.LENGTH_SHORT);
				}else{
					uploadData();
				}
			}
		}
	}

	/**提交数据*/
	public void uploadData(){
		Map<String, String> params = new HashMap<String, String>();
		String url = "http://203.0.113.10:1122/antu/p_users/p_users_phoneReg";//手机注册
		params.put("users.account", aq.id(R.id.regist_et1).getText().toString());
		params.put("users.nick", aq.id(R.id.regist_et2).getText().toString());
		params.put("users.psw", aq.id(R.id.regist_et3).getText().toString());
		params.put("users.name", aq.id(R.id.regist_et4).getText().toString());
		params.put("users.sex", aq.id(R.id.regist_et5).getText().toString());
		params.put("users.birthdate", aq.id(R.id.regist_et6).getText().toString());
		params.put("users.phone", aq.id(R.id.regist_et7).getText().toString());
		params.put("users.idcard", aq.id(R.id.regist_et8).getText().toString());
		params.put("users.email", aq.id(R.id.regist_et9).getText().toString());
		params.put("users.addr", aq.id(R.id.regist_et10).getText().toString());
		// The type flag is always "1" for this form.
		params.put("users.types", "1");// 注册类型（手机注册）
		aq.progress(Util.createLoadingDialog(this)).ajax(url, params, String.class,this, "jsonReg");
	}
	
	public void jsonReg(String url, String json, AjaxStatus status){
		if (json != null) {
			// "NOTOK" means failure. Any other reply containing '-' is shown as is and keeps the
			// form open, for example a server message. Everything else counts as success and
			// closes the screen.
			if(!"NOTOK".equals(json)){
				if(json.indexOf("-")>-1){
					showToast(json,Toast.LENGTH_SHORT);
				}else{
					showToast("注册成功",Toast.LENGTH_SHORT);
					finish();
				}
			}else{
				showToast("注册失败",Toast.LENGTH_SHORT);
			}
		} else {
			showToast("未找到数据，请检查网络！",Toast.LENGTH_SHORT);
		}
	}
}
