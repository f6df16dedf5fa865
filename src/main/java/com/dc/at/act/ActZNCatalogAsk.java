/*
 * Collects a recipient, title and body, lets the user dial Const.askphone, and posts the mail to
 * the server. onCreate loads the layout and header title, then calls doSth, which wires the call
 * and send buttons; send only reaches upload once et, et1 and et2 are all non-empty.
 */
package com.dc.at.act;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dc.antu.R;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;
import com.dc.xandroid.util.Const;
import com.dc.xandroid.util.DateUtil;
import com.dc.xandroid.util.SystemWidgetUtil;
import com.dc.xandroid.util.Util;

import java.util.HashMap;
import java.util.Map;

public class ActZNCatalogAsk extends TemplateModuleHeaderMainFooter implements OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.loadMainUI(R.layout.at_act_catalog_ask);
		
		aq.id(R.id.title_center).text("发送邮件");
		
		doSth();
	}
	public void doSth(){
		aq.id(R.id.tv).text(Const.askphone);
		
		aq.id(R.id.callphone).clicked(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SystemWidgetUtil.call(ActZNCatalogAsk.this, Const.askphone);
			}
		});
		
		aq.id(R.id.send).clicked(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The check compares with equals(""), so a field holding only spaces passes and is
				// sent as is.
				if( aq.id(R.id.et).getText().toString().equals("") || 
						aq.id(R.id.et2).getText().toString().equals("") ||
						aq.id(R.id.et1).getText().toString().equals("") ){
					showToast("收件人、标题和内容不能为空！", Toast.LENGTH_SHORT);
				}else{
					upload();
				}
			}
		});
	}
	/**
	 * Required by OnClickListener but left empty; the real button handlers are the anonymous
	 * listeners set in doSth.
	 */
	@Override
	public void onClick(View v) {
		
	}
	
	
	
	
	
	
	public void upload(){
		Map<String,String> params = new HashMap<String, String>();
		String url = "http://203.0.113.10:1122/antu/p_mail/p_mail_createAntumail";
		
		params.put("mail.to", aq.id(R.id.et).getText().toString());  //收件人
		params.put("mail.title", aq.id(R.id.et1).getText().toString()); //标题
		params.put("mail.cont", aq.id(R.id.et2).getText().toString());  //内容
		
		// The sender is never typed on this screen; it always comes from antu.account.
		params.put("mail.from", antu.account);  //发件人
		
		params.put("mail.pubdate", DateUtil.getCurrentDate());
		
		// A loading dialog is shown while the request runs and the reply is read as plain text:
		// null shows the no-connection toast, NOTOK shows nothing, and any other text counts as
		// sent.
		aq.progress(Util.createLoadingDialog(this)).ajax(url, params, String.class, 
				new AjaxCallback<String>(){
			@Override
			public void callback(String url, String ret, AjaxStatus status) {
				if (ret != null) {//解析数据
					if ("NOTOK".equals(ret)) {//失败
					}else{
						showToast("发送成功", Toast.LENGTH_SHORT);
					}
				}else{
					showToast("未连接服务", Toast.LENGTH_SHORT);
				}
			}
		});
	}

}
