/*
 * Shows one gathering's details, its join count and its comment thread, and lets a logged-in user
 * join, comment or sign up by phone. The extras bundle brings the gathering id in and is reused as
 * shared state: loadData writes phone, title and name into it, doSth sets url, and the same bundle
 * is forwarded to the comment page. loadData fills the views and then chains loadjoin, which
 * appends the count that join later parses and increments. TalkUtil loads comments into contLl and
 * reloads them on resume when Const.isTalk is set.
 */
package com.dc.at.act;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dc.antu.R;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;
import com.dc.xandroid.util.Const;
import com.dc.xandroid.util.ImageSrcUtil;
import com.dc.xandroid.util.JSONUtil;
import com.dc.xandroid.util.TalkUtil;
import com.dc.xandroid.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：车友聚会详情简介
 */

public class ActChyPartyRead extends TemplateModuleHeaderMainFooter implements View.OnClickListener{
	
	private Bundle bundle;
	//ListView 和 SimpleAdapter
	private SimpleAdapter adapter;
	private ListView lv;
	private List<Map<String, String>> data;
	private TalkUtil talk;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadMainUI(R.layout.at_act_cyh_party_read);
		bundle = getIntent().getExtras();
		aq.id(R.id.title_center).text("车友聚会");
		share();
		doSth();
		
		// Built after doSth so the comment list uses the same gathering id as the details.
		talk = new TalkUtil(this, "bbspartycomment", R.id.contLl, bundle.getString("id"));
		talk.loadTalk();
		
	}
	
	@Override
	public void doSth() {
		
		loadData();
		
		// Set for the comment page opened from go2, which receives this same bundle.
		bundle.putString("url", "bbspartycomment");   //点击发表评论需要用
		aq.id(R.id.go2).clicked(this); //发表评论
		aq.id(R.id.go1).clicked(this); //参加
		//data
		data = new ArrayList<Map<String, String>>();
		
		aq.id(R.id.phone).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// a copy: the bundle's url stays "bbspartycomment" for 发表评论
				Bundle join = new Bundle(bundle);
				join.putString("url", "bbspartyjoin");   //电话报名需要用
				skipPage(ActJoinPhone.class,join);
				
			}
		});
		
	}
	
	@Override
	public void onClick(View v) {
		// Both buttons need a login. With an empty antu.id the user is sent to the login screen
		// instead.
		if(antu.id.equals("")){
			skipPage(ActLogin.class);
		}else{
			switch (v.getId()) {
			case R.id.go2:
				skipPage(ActCyhPartyReView.class, bundle);
				break;

			case R.id.go1:
				join();
				break;
			default:
				break;
			}
		}
	}
	
	//加载数据
	private void loadData(){
		
		final Map<String, String> params = new HashMap<String, String>();
		String url = "http://203.0.113.10:1122/antu/p_bbsparty/p_bbsparty_readAntubbspartyById";
		params.put("id", bundle.getString("id"));
		aq.progress(Util.createLoadingDialog(this)).ajax(url,params, JSONObject.class, new AjaxCallback<JSONObject>(){
			@Override 
			public void callback(String url, final JSONObject object, AjaxStatus status) {
				if(object!=null){
						//解析JSON对象内容
						JSONUtil.getAttrFromJson(object, "id");
						String title = JSONUtil.getAttrFromJson(object, "name");
						String time = JSONUtil.getAttrFromJson(object, "pubdate");
						String sponsor = JSONUtil.getAttrFromJson(object, "startman");
						JSONUtil.getAttrFromJson(object, "shortcut");
						String adress = JSONUtil.getAttrFromJson(object, "addr");
						String num = JSONUtil.getAttrFromJson(object, "mancount");
						String phone = JSONUtil.getAttrFromJson(object, "phone");
						String cont = JSONUtil.getAttrFromJson(object, "cont");
						String imgs = JSONUtil.getAttrFromJson(object, "imgs");
						
						// phone, title and name are only in the bundle once this callback has run,
						// so pages opened earlier do not receive them.
						bundle.putString("phone", phone);
						aq.id(R.id.title).text(title);
						bundle.putString("title", title);
						aq.id(R.id.sponsor).text("发起人："+sponsor);
						bundle.putString("name","发起人："+sponsor);
						aq.id(R.id.time).text("时间："+time);
						aq.id(R.id.adress).text("地点："+adress);
						aq.id(R.id.num).text("人数："+num);
						aq.id(R.id.explain).text("说明："+cont);
						//图片
						aq.id(R.id.img).image("http://203.0.113.10:1122/antu/"+ImageSrcUtil.getImgSrc(imgs, 0), false, true);
						
						// Called only after num has been set, because loadjoin appends to the
						// current num text rather than replacing it.
						loadjoin();
						
				}else{
					showToast("未连接服务", Toast.LENGTH_SHORT);
				}
			}
		});
	}
	
	public void loadjoin(){
		final Map<String, String> map = new HashMap<String, String>();
		String url = "http://203.0.113.10:1122/antu/p_bbspartyjoin/p_bbspartyjoin_readAntubbspartyjoinByPage";
		map.put("cond['ownto']", bundle.getString("id"));
		aq.progress(Util.createLoadingDialog(this)).ajax(url, map, JSONArray.class, new AjaxCallback<JSONArray>(){
			public void callback(String url, JSONArray obj, AjaxStatus status){
				if (obj != null) {
					try {
						// Element 0 of the response is taken as the join count and appended after
						// a fixed separator, giving e.g. "人数：20      已参加的人数：3".
						String num = obj.getString(0);
						aq.id(R.id.num).text(aq.id(R.id.num).getText()+"      已参加的人数："+num);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					showToast("未连接服务", Toast.LENGTH_SHORT);
				}
				
			}
		});
	}
	
	public void join(){
		final Map<String, String> map = new HashMap<String, String>();
		String url = "http://203.0.113.10:1122/antu/p_bbspartyjoin/p_bbspartyjoin_createAntubbspartyjoin";
		map.put("bbspartyjoin.uid", antu.id);
		map.put("bbspartyjoin.ownto", bundle.getString("id"));
		map.put("bbspartyjoin.uname", antu.nick);
		map.put("bbspartyjoin.phone", antu.phone);
		aq.progress(Util.createLoadingDialog(this)).ajax(url, map, String.class, new AjaxCallback<String>(){
			public void callback(String url, String obj, AjaxStatus status){
				if(obj != null){
					// The server replies EXIST for a repeat join and NOTOK for failure. Any other
					// reply counts as success.
					if(obj.equals("EXIST")){
						showToast("您已经参加过了！", Toast.LENGTH_SHORT);
					}else{
						if(!obj.equals("NOTOK")){
							showToast("参加成功！", Toast.LENGTH_SHORT);
							// The shown count is updated locally. Splitting "人数：20      已参加的人数：3"
							// on the separator gives ["人数：20", "3"], and the text is rebuilt with
							// 4.
							String[] num = aq.id(R.id.num).getText().toString().split("      已参加的人数：");
							if(num.length>1){   //人数未读到（loadjoin未返回或失败）时没有可加的人数
								int c = (Integer.parseInt(num[1]))+1;
								aq.id(R.id.num).text(num[0]+"      已参加的人数："+c);
							}
						}else{
							showToast("参加失败！", Toast.LENGTH_SHORT);
						}
					}
				}else{
					showToast("未连接服务", Toast.LENGTH_SHORT);
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Const.isTalk is a shared flag. When it is set, comments are reloaded once and the flag
		// is cleared, so later resumes skip the reload.
		if(Const.isTalk){
			talk.loadTalk();
			Const.isTalk=false;
		}
	}

	
}
