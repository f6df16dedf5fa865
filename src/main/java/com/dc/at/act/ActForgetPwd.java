/*
 * Asks the server to send a password-recovery SMS for a phone number, guarded by a local image
 * code. Taps on the code area redraw the code. The submit button checks that both fields are
 * filled, checks the phone format, and compares the typed code with CodeView's code before posting
 * the phone. Every server reply redraws the code and clears its field, so each code can be used
 * for only one request.
 */
package com.dc.at.act;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dc.antu.R;
import com.dc.at.custom.CodeView;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;
import com.dc.xandroid.util.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActForgetPwd extends TemplateModuleHeaderMainFooter implements View.OnClickListener {
	
	private CodeView codeView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the layout directly instead of through loadMainUI, and no title is set.
		setContentView(R.layout.at_act_forgetpwd);
		doSth();
	}

	@Override
	public void doSth() {
		aq.id(R.id.btn).clicked(this);
		aq.id(R.id.codeLayout).clicked(this);
		codeView = (CodeView)aq.id(R.id.codeView).getView();
	}

	@SuppressLint("DefaultLocale")
	@Override
	public void onClick(View v) {
		// Any click that is not on codeLayout is handled as the submit button.
		if(v.getId()==R.id.codeLayout)
			codeView.refresh();
		else{
			String phone = aq.id(R.id.et2).getText().toString();
			String code = aq.id(R.id.et3).getText().toString();
			if("".equals(phone)||"".equals(code))
				showToast("手机号码、验证码都不能为空", Toast.LENGTH_SHORT);
			else{
				// Requires exactly 11 digits with prefix 13, 14, 15, 17 or 18. For example,
				// 13812345678 passes, while 16812345678 or a 10-digit number fails.
				String regExp = "^((13[0-9])|(14[0-9])|(15[0-9])|(17[0-9])|(18[0-9]))\\d{8}$";
				Pattern p = Pattern.compile(regExp);
				Matcher m = p.matcher(phone);
				boolean b = m.matches();
				if (!b) {
					showToast("请输入正确的手机号码", Toast.LENGTH_SHORT);
				}
				else{
					// The comparison ignores case, so "aB3d" matches "AB3D". A mismatch redraws
					// the code, so the user cannot retry the same one.
					if(!code.toLowerCase().equals(codeView.getCode().toLowerCase())){
						codeView.refresh();
						showToast("您输入的验证码不正确", Toast.LENGTH_SHORT);
					}
					else{
						submit(phone);
					}
				}
			}
		}
	}
	
	private void submit(String phone){
		String url = "http://203.0.113.5:1122/antu/p_users/p_users_phoneFindPsw";
		Map<String,String> params = new HashMap<String, String>();
		params.put("users.phone", phone);
		
		aq.progress(Util.createLoadingDialog(this)).ajax(url, params, String.class, new AjaxCallback<String>(){
			@Override
			public void callback(String url, String state,
					AjaxStatus status) {
				// Done before checking the result, so the code is renewed after success, failure
				// and lost connection alike.
				codeView.refresh();
				aq.id(R.id.et3).text("");
				if(state == null)
					showToast("未连接服务", Toast.LENGTH_SHORT);
				else{
					if("NOTOK".equals(state))
						showToast("操作失败,请检查您填写的帐号、手机号码是否正确", Toast.LENGTH_LONG);
					else{
						// A reply containing "-" is shown as a message with every dash removed.
						// Any other non-"NOTOK" reply counts as success.
						if(state.indexOf("-")>-1)
							showToast(state.replace("-", ""), Toast.LENGTH_SHORT);
						else
							showToast("操作成功，请注意查收短信");
					}
				}
			}
		});
	}
}
