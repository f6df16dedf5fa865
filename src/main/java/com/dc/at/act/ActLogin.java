/*
 * Login screen. It prefills account and password from the "user_config" preferences. On the login
 * button it checks both fields, saves or clears the remembered values, and posts them to the
 * server. The reply arrives asynchronously in jsonGoLogin, which copies the user record into
 * fields on antu and rewrites the image reference to a full URL. It then opens either the profile
 * completion screen or the home screen. Both register controls open the registration screen.
 */
package com.dc.at.act;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.dc.antu.R;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;
import com.dc.xandroid.util.JSONUtil;
import com.dc.xandroid.util.Util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 登录
 */

public class ActLogin extends TemplateModuleHeaderMainFooter implements View.OnClickListener{
    
    public String id = null;            // 用户id
    private CheckBox checkBox;          // 保存登录信息checkbox
    private SharedPreferences prefs = null;     // SharePreferences
    
    public TextView tvReg;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The whole content view is replaced here, and the aq lookups below only find their views
        // after this layout is set.
        setContentView(R.layout.tpl_act_login_logo_uid_upsw);
        aq.id(R.id.ivBack).gone();
        aq.id(R.id.centerLl).invisible();
        aq.id(R.id.maincont).backgroundColor(Color.TRANSPARENT);
        doSth();
    }
    
    @Override
    public void doSth() {
        checkBox = aq.id(R.id.loginSave).getCheckBox();
        
        prefs = getSharedPreferences("user_config", MODE_PRIVATE);
        String userName = prefs.getString("userName", "");
        String userPwd = prefs.getString("userPwd", "");
        // The remember box starts checked on first launch, before any preference has been stored.
        boolean isChk = prefs.getBoolean("isChecked", true);
        aq.id(R.id.login_name).text(userName);
        aq.id(R.id.login_pwd).text(userPwd);
        checkBox.setChecked(isChk);
        
        aq.id(R.id.go_login).clicked(this);
        aq.id(R.id.go_regist).clicked(this);
        aq.id(R.id.rightLl).clicked(this);
    }
    
    public void login() {
    	String uName = aq.id(R.id.login_name).getText().toString();
        String uPwd = aq.id(R.id.login_pwd).getText().toString();
        // An empty field stops the request. Input made only of spaces is not trimmed and still
        // passes.
        if ("".equals(uName) || "".equals(uPwd)) {
            showToast("用户名或密码不能为空", Toast.LENGTH_SHORT);
        } else {
            // The preferences are written before the request is sent, so the remember choice is
            // kept even if the login then fails.
            SharedPreferences.Editor edit = prefs.edit();
            if (checkBox.isChecked()) {
                edit.putString("userName", uName);
                edit.putString("userPwd", uPwd);
            } else {
                edit.putString("userName", "");
                edit.putString("userPwd", "");
            }
            edit.putBoolean("isChecked", checkBox.isChecked());
            // commit writes synchronously and returns only once the values are stored.
            edit.commit();
            Map<String, String> params = new HashMap<String, String>();
            String url = "http://203.0.113.10:1122/antu/p_users/p_users_phoneLogin";
            params.put("users.account", uName);
            params.put("users.psw", uPwd);
            Dialog dialog = Util.createLoadingDialog(this);
            // The loading dialog stays up while the request runs. The reply comes back as a String
            // to the method named jsonGoLogin on this activity.
            aq.progress(dialog).ajax(url, params, String.class, this, "jsonGoLogin");
        }
    }

    /**
     * object is null when no reply was received. The plain text NOTOK means bad credentials, and
     * anything else is parsed as a JSON user object.
     */
    public void jsonGoLogin(String url, String object, AjaxStatus status) {
        if (object != null) {
            if(object.equals("NOTOK")){
                showToast("用户名或密码错误", Toast.LENGTH_SHORT);
            }else{
                try {
                    JSONObject userObj = new JSONObject(object);
                    antu.id = JSONUtil.getAttrFromJson(userObj, "id");
                    antu.account = JSONUtil.getAttrFromJson(userObj, "account");
                    antu.nick = JSONUtil.getAttrFromJson(userObj, "nick");
                    // The password comes from the input field, not from the response.
                    antu.psw = aq.id(R.id.login_pwd).getText().toString();
                    antu.name = JSONUtil.getAttrFromJson(userObj, "name");
                    antu.sex = JSONUtil.getAttrFromJson(userObj, "sex");
                    antu.birthdate = JSONUtil.getAttrFromJson(userObj, "birthdate");
                    antu.phone = JSONUtil.getAttrFromJson(userObj, "phone");
                    antu.idcard = JSONUtil.getAttrFromJson(userObj, "idcard");
                    antu.email = JSONUtil.getAttrFromJson(userObj, "email");
                    antu.addr = JSONUtil.getAttrFromJson(userObj, "addr");
                    antu.types = JSONUtil.getAttrFromJson(userObj, "types");
                    antu.carimg = JSONUtil.getAttrFromJson(userObj, "carimg");
                    antu.runimg = JSONUtil.getAttrFromJson(userObj, "runimg");
                    antu.carnum = JSONUtil.getAttrFromJson(userObj, "carnum");
                    antu.runnum = JSONUtil.getAttrFromJson(userObj, "runnum");
                    antu.idcardimg = JSONUtil.getAttrFromJson(userObj, "idcardimg");
                    String msg = JSONUtil.getAttrFromJson(userObj, "msg");
                    String urlImg = JSONUtil.getAttrFromJson(userObj, "imgs");
                    // imgs holds HTML, and only the first img tag is used. Its src loses its first
                    // two characters (Math.min stops a one-character src from throwing) and is
                    // joined to the server base. For example, ./upload/a.jpg becomes base plus
                    // upload/a.jpg.
                    if ( urlImg != null && !"".equals(urlImg)) {
            			Document doc = Jsoup.parse(urlImg);
            			Elements e = doc.getElementsByTag("img");
            			Iterator<Element> it = e.iterator();
            			if (it.hasNext()) {
            				Element element = it.next();
            				String s = element.attr("src");
            				s = s.substring(Math.min(2, s.length()), s.length());
            				String realUrl = "http://203.0.113.10:1122/antu/" + s;
            				urlImg = realUrl;
            			}
            		}
                    antu.img = urlImg;
                    // ERROR means the profile is incomplete, so ActUpdate opens with this screen
                    // still on the back stack. Any other msg finishes this screen before opening
                    // ActHome.
                    if (msg.equals("ERROR")) {
                        // 表示用户信息不全，需完善信息
                        skipPage(ActUpdate.class);
                    } else {
                        // 真正的登录成功
                        finish();     // 结束本次activity
                        skipPage(ActHome.class);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            showToast("未连接服务", Toast.LENGTH_LONG);
        } 
    }

	@Override
	public void onClick(View v) {
		// The go_regist button and the rightLl header area both lead to ActRegist.
		switch (v.getId()) {
		
		// 登录
		case R.id.go_login:
			login();
			break;
			
		case R.id.go_regist:
			skipPage(ActRegist.class);
			break;
			
		case R.id.rightLl:
			skipPage(ActRegist.class);
			break;
		}
	}
}
