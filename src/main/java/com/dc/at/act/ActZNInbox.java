/*
 * Lists mail for the current account and opens a chosen message in ActZNInboxRead. doSth makes
 * sure a user is logged in first: a non-empty antu.id goes straight to init, otherwise saved
 * credentials trigger automaticLogon or a LoginAlert is shown, and every successful path ends in
 * init. init binds the adapter to the shared data list, then loadData fills that list from the
 * server and refreshes the adapter.
 */
package com.dc.at.act;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dc.antu.R;
import com.dc.at.custom.LoginAlert;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;
import com.dc.xandroid.util.JSONUtil;
import com.dc.xandroid.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ActZNInbox extends TemplateModuleHeaderMainFooter implements OnItemClickListener {
	private SharedPreferences sp;
	
	private ListView lv;
	private SimpleAdapter adapter;
	/**
	 * Backs the adapter; each map holds id, title and cont, and row positions index straight into
	 * it.
	 */
	private List<Map<String, Object>> data;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.loadMainUI(R.layout.at_act_zn_inbox);
		
		title(getIntent().getStringExtra("name") );
		
		doSth();
	}
	public void doSth(){
		if (!antu.id.equals("")) {
			init();
		} else {
			sp = getSharedPreferences("user_config", Context.MODE_PRIVATE);
			String userName = sp.getString("userName", "");
			String userPwd = sp.getString("userPwd", "");
			// getBoolean defaults to true, so a missing flag still allows auto-login; both saved
			// strings must be non-empty, e.g. a saved name with an empty password falls through to
			// the login dialog.
			boolean isCk = sp.getBoolean("isChecked", true);
			if (isCk && !"".equals(userName) && !"".equals(userPwd)) {
				automaticLogon(userName,userPwd);
			}else{
				LoginAlert la = new LoginAlert(this);
				// 登录成功后加载列表
				la.setOnLonginListener(new LoginAlert.OnLoginListener() {
					@Override
					public void success() {
						init();
					}

					@Override
					public void failure() {
					}
				});
				la.show();
			}
		}
	}
	/**
	 * Must run before loadData, because the callback appends to data and notifies adapter, both
	 * created here.
	 */
	private void init(){
		lv = aq.id(R.id.listView).getListView();
		data = new ArrayList<Map<String,Object>>();
		adapter = new SimpleAdapter(this, data, R.layout.at_act_zn_inbox_item, 
				new String[]{ "title", "cont"} , new int[]{R.id.title,R.id.cont});
		lv.setAdapter(adapter);
		
		lv.setOnItemClickListener(this);
		
		loadData();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The clicked position is used directly as the index into data, which matches because no
		// header rows are added to the list.
		String id_ = data.get(position).get("id").toString();
		String title = data.get(position).get("title").toString();
		String cont = data.get(position).get("cont").toString();
		
		Bundle bun = new Bundle();
		bun.putString("name", getIntent().getStringExtra("name"));
		bun.putString("id", id_);
		bun.putString("title", title);
		bun.putString("cont", cont);
		skipPage(ActZNInboxRead.class, bun);
	}
	
	


	private void loadData(){
		Map<String,String> params = new HashMap<String, String>();
		String url = "http://203.0.113.10:1122/antu/p_mail/p_mail_readAntumailByPage";
		// The name extra must be non-null, since equals is called on it; the inbox label filters
		// on recipient, anything else on sender.
		if(getIntent().getStringExtra("name").equals("收件箱")){
			params.put("cond['to']", antu.account);
		}else{
			params.put("cond['from']", antu.account);
		}
		// A page size this large asks for everything in one page, so no further paging is done.
		params.put("pageSize", "100000");
		
		aq.progress(Util.createLoadingDialog(this)).ajax(url, params, JSONArray.class, 
				new AjaxCallback<JSONArray>(){
			@Override
			public void callback(String url, JSONArray jsonArray,
					AjaxStatus status) {
				if(jsonArray!=null){
					// Rows come from the array JSONUtil.getJAryFrom extracts at index 1 of the
					// reply; each element adds one id, title and cont row.
					JSONArray jary = JSONUtil.getJAryFrom(jsonArray, 1);
					for(int i=0; i<jary.length(); i++){
						//这里填加 数据线
						JSONObject jobj = JSONUtil.getJObjFrom(jary, i);
						
						String id = JSONUtil.getAttrFromJson(jobj, "id");
						String title = JSONUtil.getAttrFromJson(jobj, "title");
						String cont = JSONUtil.getAttrFromJson(jobj, "cont");
						
						Map<String,Object> item = new HashMap<String, Object>();
						item.put("id", id);
						item.put("title", title);
						item.put("cont", cont);
						
						data.add(item);
					}
					adapter.notifyDataSetChanged();
				}else{
					showToast("未连接服务", Toast.LENGTH_SHORT);
				}
			}
		});
	}
	/**
	 * Logs in with saved credentials; a reply other than NOTOK is parsed into the antu profile
	 * fields, the password is taken from the argument rather than the reply, and init then loads
	 * the list.
	 */
	public void automaticLogon(final String account, final String pwd){
		Map<String,String> params = new HashMap<String, String>();
		String url = "http://203.0.113.10:1122/antu/p_users/p_users_phoneLogin";
		
		params.put("users.account", account);
		params.put("users.psw", pwd);
		
		aq.progress(Util.createLoadingDialog(this)).ajax(url, params, String.class
				, new AjaxCallback<String>(){
			@Override
			public void callback(String url, String ret, AjaxStatus status) {
				if (ret != null) {//解析数据
					if (ret.equals("NOTOK")) {//失败
						showToast("用户名或密码错误", Toast.LENGTH_SHORT);
					} else {//成功
						JSONObject jobj;
						try {
							jobj = new JSONObject(ret);
							//初始化全局变量
							antu.id = JSONUtil.getAttrFromJson(jobj, "id");
							antu.account = JSONUtil.getAttrFromJson(jobj, "account");
							antu.nick = JSONUtil.getAttrFromJson(jobj, "nick");
							antu.psw = pwd;
//获取个人信息
							antu.name = JSONUtil.getAttrFromJson(jobj, "name");
							antu.sex = JSONUtil.getAttrFromJson(jobj, "sex");
							antu.birthdate = JSONUtil.getAttrFromJson(jobj, "birthdate");
							antu.phone = JSONUtil.getAttrFromJson(jobj, "phone");
							antu.idcard = JSONUtil.getAttrFromJson(jobj, "idcard");
							antu.email = JSONUtil.getAttrFromJson(jobj, "email");
							antu.addr = JSONUtil.getAttrFromJson(jobj, "addr");
							antu.types = JSONUtil.getAttrFromJson(jobj, "types");
							String msg = JSONUtil.getAttrFromJson(jobj, "msg");
							
							String img = JSONUtil.getAttrFromJson(jobj, "imgs");
							// Only the first img tag whose src has at least two characters is
							// used: those two characters are dropped and the rest is appended to
							// the server base path, e.g. src "./a.png" becomes base plus "a.png".
							// If no tag qualifies, img keeps the raw imgs text.
							if(img==null||"".equals(img)){
							}else{
								Document doc = Jsoup.parse(img);
								Elements els1 = doc.getElementsByTag("img");
								for(Element el:els1){
									String path = el.attr("src");
									if (path.length() < 2) continue;
									path = path.substring(2, path.length());
									img = "http://203.0.113.10:1122/antu/"+path;
									break;
								}
							}
							antu.img = img;
							// After a successful login the left header button is relabelled as
							// logout.
							aq.id(R.id.title_left).text("注销");
							aq.id(R.id.title_left).textSize(18);
							
							init();
							
							if (msg.equals("ERROR")) {//获取数据出错误
							} else {//获取数据信息成功
							}
						} catch (JSONException e) {
							// A reply that is neither NOTOK nor valid JSON only prints the trace,
							// so init is never reached and no list is shown.
							e.printStackTrace();
						}
					}
				} else {//网络异常
					showToast("未连接服务",Toast.LENGTH_LONG);
				}
			}
		});
	}
	
	
}
