/*
 * Shows one message: onCreate reads the Bundle sent by ActZNInbox and doSth shows its title and
 * content at once. loadData then fetches the same message by id and replaces them with the
 * server's copy, adding the date and the sender shown as nick with the account in parentheses.
 */
package com.dc.at.act;

import android.os.Bundle;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dc.antu.R;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;
import com.dc.xandroid.util.JSONUtil;
import com.dc.xandroid.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ActZNInboxRead extends TemplateModuleHeaderMainFooter {
	/**
	 * Extras from the starting intent; they must be present and carry name, title, cont and id,
	 * because onCreate and loadData read them without checks.
	 */
	private Bundle bun;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadMainUI(R.layout.at_act_zn_inbox_read);
		
		bun = getIntent().getExtras();
		title(bun.getString("name") );
		
		doSth();
	}
	public void doSth(){
		aq.id(R.id.title).text(bun.getString("title"));
		aq.id(R.id.cont).text(bun.getString("cont"));
		
		loadData();
	}
	
	private void loadData(){
		Map<String,String> params = new HashMap<String, String>();
		String url = "http://203.0.113.10:1122/antu/p_mail/p_mail_readAntumailById";
		
		params.put("id", getIntent().getExtras().getString("id"));
		aq.progress(Util.createLoadingDialog(this)).ajax(url, params, JSONObject.class, 
				new AjaxCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject jobj, AjaxStatus status) {
				// Only a null reply shows the no-connection toast; otherwise the preset title and
				// content are overwritten with the fetched values.
				if(jobj!=null){
					String id = JSONUtil.getAttrFromJson(jobj, "id");
					String title = JSONUtil.getAttrFromJson(jobj, "title");
					String cont = JSONUtil.getAttrFromJson(jobj, "cont");
					String date = JSONUtil.getAttrFromJson(jobj, "pubdate");
					String from = JSONUtil.getAttrFromJson(jobj, "from");
					String nick = JSONUtil.getAttrFromJson(jobj, "nick");
					
					aq.id(R.id.title).text(title);
					aq.id(R.id.cont).text(cont);
					aq.id(R.id.date).text("日期："+date);
					aq.id(R.id.from).text("来自:"+nick+"("+from+")");
					
				}else{
					showToast("未连接服务", Toast.LENGTH_SHORT);
				}
			}
		});
	}
}
