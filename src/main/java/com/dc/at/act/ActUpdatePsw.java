/*
 * Changes the signed-in user's password. The old password, new password and confirmation are
 * checked locally, then sent together with the phone held in antu. An "OK" reply clears antu.id
 * and closes the screen, and ActUserInfo's onResume then closes itself because it finds antu.id
 * empty.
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

public class ActUpdatePsw extends TemplateModuleHeaderMainFooter implements
		View.OnClickListener {
	private View parentView;
	private SelectWindow select;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.at_act_updatepsw);
		doSth();
	}

	@Override
	public void doSth() {
		parentView = findViewById(R.id.regist_selectll1);
		aq.id(R.id.go_regist).clicked(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.go_regist:
			sumbit();
			break;
		}

	}

	public void sumbit() {
		// The checks run in order: all three fields must be filled, the new password needs at
		// least 6 characters (5 fails), and the confirmation must equal it exactly.
		if ("".equals(aq.id(R.id.et1).getText().toString())
				|| "".equals(aq.id(R.id.et2).getText().toString())
				|| "".equals(aq.id(R.id.et3).getText().toString())) {
			showToast("请填写必填信息，均不能为空", Toast.LENGTH_SHORT);
		}else if (aq.id(R.id.et2).getText().length()<6) {
			showToast("请填写至少6位数密码", Toast.LENGTH_SHORT);
		}else if (!aq.id(R.id.et3).getText().toString().equals(aq.id(R.id.et2).getText().toString())) {
			showToast("2次密码不一致", Toast.LENGTH_SHORT);
		}else {
			uploadData();
		}
	}

	public void uploadData() {
		// The new password goes under users.psw and the old one under oldpsw. The account is
		// identified only by antu.phone, and the confirmation is never sent.
		Map<String, String> map = new HashMap<String, String>();
		String url="http://203.0.113.10:1122/antu/p_users/p_users_phoneChangepsw";
		map.put("users.psw", aq.id(R.id.et2).getText().toString());
		map.put("oldpsw", aq.id(R.id.et1).getText().toString());
		map.put("users.phone", antu.phone);
		aq.progress(Util.createLoadingDialog(this)).ajax(url, map,
				String.class, this, "jsonReg");
	}

	public void jsonReg(String url, String json, AjaxStatus status) {
		// "NOTOK" shows a failure toast, any other non-"OK" body is shown verbatim, and null shows
		// the network toast.
		if (json != null) {
			if ("NOTOK".equals(json)) {
				showToast("密码修改失败", Toast.LENGTH_SHORT);
			} else {
				if (!json.equals("OK")) {
					showToast(json, Toast.LENGTH_SHORT);
				} else {		
					showToast("密码修改成功,请重新登录", Toast.LENGTH_SHORT);
					// Emptying the id is how the rest of the app sees that the user must sign in
					// again.
					antu.id="";
					finish();
				}
			}
		}else {
			showToast("未找到数据，请检查网络！", Toast.LENGTH_SHORT);
		}
	}
}
