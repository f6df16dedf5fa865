/*
 * Shows a login dialog with two text fields and, on confirm, sends them to the login service
 * through AQuery. When the reply parses as a JSON array, the id and account of its first object go
 * into the shared Const fields; otherwise a failure toast appears. The static act field keeps the
 * activity for the asynchronous callback, so a later doLogin call replaces it.
 */
package com.dc.xandroid.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dc.antu.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class DialogSystemUtil {
	private static Activity act;
	
	public static void doLogin(Activity activity){
		act = activity;
		View v = LayoutInflater.from(activity).inflate(R.layout.dlg_dologin, null);
		final AQuery aq = new AQuery(v);
		new AlertDialog.Builder(activity)
		.setTitle("会员登录")
		.setIcon(android.R.drawable.ic_dialog_info)
		.setView(aq.id(R.id.llDialogLogin).getView())
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The first field is sent as the phone and the second as the password, both read
				// only when the confirm button is pressed.
				goLogin(aq.id(R.id.etDialogLoginText1).getText().toString(),
						aq.id(R.id.etDialogLoginText2).getText().toString());
			}
		})
		.setNegativeButton("取消",null)
		.show();
	}
	/**
	 * 登录
	 * @param name	用户名
	 * @param psw	密码
	 */
	private static void goLogin(String name,String psw){
		
		Map<String,String> map = new HashMap<String, String>();
		String url = "http://203.0.113.10:1122/antu/login";
		AQuery aq = new AQuery(act);
		map.put("users.uphone", name);
		map.put("users.upsw", psw);
		// A loading dialog shows while the request runs. JSONArray.class makes AQuery parse the
		// reply as an array, and it passes null when the request or the parse fails.
		aq.progress(Util.createLoadingDialog(act)).ajax(url, map, JSONArray.class, new AjaxCallback<JSONArray>() {
			
			@Override
			public void callback(String url, JSONArray jsonArray, AjaxStatus status) {
				if (jsonArray != null) {
					Const.id = JSONUtil.getAttrFromJson(
							JSONUtil.getJObjFrom(jsonArray, 0), "id");
					// ActSetPassword sends the signed-in account
					Const.account = JSONUtil.getAttrFromJson(
							JSONUtil.getJObjFrom(jsonArray, 0), "account");
					Toast.makeText(act, "登录成功！",Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(act, "用户名或密码有误,或未连接服务", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
	}
}
