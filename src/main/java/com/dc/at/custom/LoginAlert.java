/*
 * Shows a login dialog whose name, password and remember-me box are prefilled from the user_config
 * preferences. Tapping login checks the fields, then saves or clears the stored credentials
 * according to the checkbox. It posts account, password and push id with AQuery, which calls
 * jsonGoLogin back by name. That callback copies the user fields from the JSON reply into the
 * shared AntuApplication and turns the imgs HTML into an image URL. It then either opens ActUpdate
 * or dismisses the dialog and notifies the OnLoginListener.
 */
package com.dc.at.custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.dc.antu.R;
import com.dc.at.act.ActForgetPwd;
import com.dc.at.act.ActRegist;
import com.dc.at.act.ActUpdate;
import com.dc.at.act.application.AntuApplication;
import com.dc.xandroid.util.JSONUtil;
import com.dc.xandroid.util.Util;
import com.dc.xandroid.util.push.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class LoginAlert extends Dialog implements View.OnClickListener {

	private LinearLayout layout;
	private Activity ctx;
	private AQuery aq;
	private CheckBox checkBox;
	private SharedPreferences sp = null;
	private AntuApplication antu;
	private OnLoginListener loginListener = null;

	public LoginAlert(Context context) {
		super(context, R.style.logintAlertStyle);
		// The cast requires an Activity context, which is also used for getApplication and for
		// starting activities.
		ctx = (Activity) context;
		// Inflated in the constructor rather than in onCreate, so init() can fill the fields
		// before the dialog is first shown.
		layout = (LinearLayout) ctx.getLayoutInflater().inflate(R.layout.alert_login, null);
		aq = new AQuery(layout);
		antu = (AntuApplication) ctx.getApplication();
		init();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCancelable(true);
		Window window = getWindow();
		window.setContentView(layout);
		window.setGravity(Gravity.CENTER);
	}

	private void init() {
		checkBox = aq.id(R.id.loginSave).getCheckBox();
		sp = ctx.getSharedPreferences("user_config", Context.MODE_PRIVATE);
		String userName = sp.getString("userName", "");
		String userPwd = sp.getString("userPwd", "");
		// Defaults to true, so on first use the box starts checked while both text fields start
		// empty.
		boolean check = sp.getBoolean("isChecked", true);
		aq.id(R.id.login_name).text(userName);
		aq.id(R.id.login_pwd).text(userPwd);
		aq.id(R.id.go_forget).clicked(this);
		checkBox.setChecked(check);

		aq.id(R.id.go_login).clicked(this);
		aq.id(R.id.go_regist).clicked(this);
		aq.id(R.id.go_forget).clicked(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.go_login:
			check();
			break;
		case R.id.go_regist:
			Intent it1 = new Intent(ctx, ActRegist.class);
			ctx.startActivity(it1);
			break;
		case R.id.go_forget:
			Intent it2 = new Intent(ctx, ActForgetPwd.class);
			ctx.startActivity(it2);
			break;
		default:
			break;
		}
	}

	private void showToast(String msg) {
		Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
	}

	private void check() {
		String name = aq.id(R.id.login_name).getText().toString();
		String pwd = aq.id(R.id.login_pwd).getText().toString();
		// Only an exact empty string is rejected; a name made of spaces passes.
		if ("".equals(name) || "".equals(pwd)) {
			showToast("用户名或密码不能为空");
		} else {
			SharedPreferences.Editor editor = sp.edit();
			// An unchecked box overwrites any saved name and password with empty strings, so the
			// next dialog opens blank.
			if (checkBox.isChecked()) {
				editor.putString("userName", name);
				editor.putString("userPwd", pwd);
			} else {
				editor.putString("userName", "");
				editor.putString("userPwd", "");
			}
			editor.putBoolean("isChecked", checkBox.isChecked());
			editor.commit();

			String pushid = Utils.getPushId(ctx);
			Map<String, String> map = new HashMap<>();

			String url = "http://203.0.113.10:1122/antu/p_users/p_users_phoneLogin";
			map.put("users.account", name);
			map.put("users.psw", pwd);
			map.put("users.pushuid", pushid);
			// The last argument names the callback method, so jsonGoLogin must stay public with
			// this (String, String, AjaxStatus) signature; the loading dialog is shown while the
			// request runs.
			aq.progress(Util.createLoadingDialog(ctx)).ajax(url, map, String.class, this, "jsonGoLogin");
		}
	}

	/**
	 * str is null when no reply arrives, the literal NOTOK for a rejected login, and otherwise
	 * parsed as a JSON object.
	 */
	public void jsonGoLogin(String url, String str, AjaxStatus status) {
		if (str != null) {
			// A rejected login only shows a toast; the listener is not told.
			if (str.equals("NOTOK")) {
				showToast("用户名或密码错误");
			} else {
				try {
					JSONObject jsonObject = new JSONObject(str);
					antu.id = JSONUtil.getAttrFromJson(jsonObject, "id");
					antu.account = JSONUtil.getAttrFromJson(jsonObject, "account");
					antu.nick = JSONUtil.getAttrFromJson(jsonObject, "nick");
					// The password is read back from the field, not from the reply.
					antu.psw = aq.id(R.id.login_pwd).getText().toString();
					antu.name = JSONUtil.getAttrFromJson(jsonObject, "name");
					antu.sex = JSONUtil.getAttrFromJson(jsonObject, "sex");
					antu.birthdate = JSONUtil.getAttrFromJson(jsonObject, "birthdate");
					antu.phone = JSONUtil.getAttrFromJson(jsonObject, "phone");
					antu.idcard = JSONUtil.getAttrFromJson(jsonObject, "idcard");
					antu.email = JSONUtil.getAttrFromJson(jsonObject, "email");
					antu.addr = JSONUtil.getAttrFromJson(jsonObject, "addr");
					antu.types = JSONUtil.getAttrFromJson(jsonObject, "types");

					antu.carimg = JSONUtil.getAttrFromJson(jsonObject, "carimg");
					antu.runimg = JSONUtil.getAttrFromJson(jsonObject, "runimg");
					antu.carnum = JSONUtil.getAttrFromJson(jsonObject, "carnum");
					antu.runnum = JSONUtil.getAttrFromJson(jsonObject, "runnum");
					antu.idcardimg = JSONUtil.getAttrFromJson(jsonObject, "idcardimg");

					String msg = JSONUtil.getAttrFromJson(jsonObject, "msg");

					String img = JSONUtil.getAttrFromJson(jsonObject, "imgs");
					// Keeps the src of the first img tag at least two characters long, drops its
					// first two characters and prefixes the server base; for example a src of
					// ../up/a.jpg becomes the base plus up/a.jpg. If no tag qualifies, the raw
					// imgs value is stored.
					if (img != null && !"".equals(img)) {
						Elements e = Jsoup.parse(img).getElementsByTag("img");
						Iterator<Element> i = e.iterator();
						while (i.hasNext()) {
							Element node = i.next();
							String s = node.attr("src");
							if (s.length() < 2) continue;
							s = s.substring(2, s.length());
							img = "http://203.0.113.10:1122/antu/" + s;
							break;
						}

					}
					antu.img = img;

					// An ERROR msg opens ActUpdate and leaves the dialog open without calling the
					// listener; any other value counts as success.
					if (msg.equals("ERROR")) {
						Intent it = new Intent(ctx, ActUpdate.class);
						ctx.startActivity(it);
					} else {
						if (isShowing()) {
							dismiss();
						}
						if (loginListener != null) {
							loginListener.success();
						}
					}

				} catch (JSONException e) {
					// A malformed reply goes to the listener's failure() when one is set,
					// otherwise to a toast.
					e.printStackTrace();
					if (loginListener != null) {
						loginListener.failure();
					} else {
						showToast("登录失败");
					}
				}
			}
		} else {
			// With no reply, both the toast and failure() fire, unlike the parse-error path.
			showToast("未连接服务");
			if (loginListener != null) {
				loginListener.failure();
			}
		}
	}

	public void setOnLonginListener(OnLoginListener loginListener) {
		this.loginListener = loginListener;
	}

	public interface OnLoginListener {
		void success();

		void failure();
	}
}
