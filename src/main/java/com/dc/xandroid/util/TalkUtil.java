/*
 * Loads the comment thread for one owner record from the server, places replies under the comment
 * they answer, and shows each comment as an inflated row inside the LinearLayout found by the
 * constructor's resource id. The url fragment is spliced into both the read and create endpoints
 * and into the form field names, and id is sent as the owner. loadTalk parses the response into
 * data, talkProcess reorders data in place, and changeTalk rebuilds the rows from it. Each row's
 * click listener keeps an index into that reordered list. A successful reply post reloads the
 * whole thread.
 */
package com.dc.xandroid.util;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dc.antu.R;
import com.dc.at.act.application.AntuApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TalkUtil {
	private AntuApplication antu;
	private Activity act;
	private AQuery aq;
	private LinearLayout contLayout;
	private String urlf,id;
	private List<Map<String,String>> data;

	public TalkUtil(Activity activity,String url,int rid,String id) {
		act=activity;
		antu=(AntuApplication)act.getApplication();
		aq=new AQuery(activity);
		data=new ArrayList<Map<String,String>>();
		contLayout=(LinearLayout)aq.id(rid).getView();
		urlf=url;
		this.id=id;
	}

	public void loadTalk(){
		data.clear();
		contLayout.removeAllViews(); // no row is left whose comment is no longer in data
		Map<String, String> map = new HashMap<String, String>();
		String url="http://203.0.113.10:1122/antu/p_"+urlf+"/p_"+urlf+"_readAntu"+urlf+"ByPage";
		map.put("cond['ownto']", id);
		map.put("pageNum", "1");
		// One page of this size is requested so the whole thread arrives at once; no further pages
		// are ever fetched.
		map.put("pageSize", "100000");
		aq.progress(Util.createLoadingDialog(act)).ajax(url, map, JSONArray.class,
				new AjaxCallback<JSONArray>() {
			@Override
			public void callback(String url, JSONArray json,
					AjaxStatus status) {
				if (json!= null) {
					try {
						// In the response array, element 0 is the total count shown in the header
						// and element 1 is the array of comment objects.
						int count=json.getInt(0);
						aq.id(R.id.tvTalk).text("评论（"+count+"）");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					JSONArray content=JSONUtil.getJAryFrom(json, 1);
					for(int i=0;i<content.length();i++){
						JSONObject jsonObj=JSONUtil.getJObjFrom(content, i);
						String id=JSONUtil.getAttrFromJson(jsonObj, "id");
						String name=JSONUtil.getAttrFromJson(jsonObj, "uname");
						String cont=JSONUtil.getAttrFromJson(jsonObj, "notes");
						String pid=JSONUtil.getAttrFromJson(jsonObj, "pid");
						String dates=JSONUtil.getAttrFromJson(jsonObj, "dates");
						String pidname=JSONUtil.getAttrFromJson(jsonObj, "pidname");
						String img=JSONUtil.getAttrFromJson(jsonObj, "uimg");
						// A non-empty avatar path becomes an absolute URL through ImageSrcUtil. A
						// null or empty path becomes "" so that changeTalk falls back to the
						// default drawable.
						if(img!=null&&!img.equals("")){
							img="http://203.0.113.10:1122/antu/"+ImageSrcUtil.getImgSrc(img, 0);
						}else{
							img="";
						}
						Map<String, String> map = new HashMap<String, String>();
						map.put("id", id);
						map.put("name", name);
						map.put("img", img);
						map.put("cont", cont);
						map.put("pid", pid);
						// The first 10 characters of dates are compared with
						// DateUtil.getCurrentDate(). A same-day value becomes 今日 followed by
						// everything after position 10, and any other value keeps only its first
						// 10 characters. A value shorter than 10 characters throws here.
						if (DateUtil.getCurrentDate().equals(dates.substring(0, 10))) {
							dates="今日 "+dates.substring(10, dates.length());
						}else {
							dates=dates.substring(0, 10);
						}
						map.put("date", dates);
						map.put("pidname", pidname);
						data.add(map);
					}
					// Reordering must finish before rendering, because the separator logic in
					// changeTalk and each row's click index depend on the final order.
					talkProcess();
					changeTalk();
				}
			}
		});
	}

	private void changeTalk(){
		contLayout.removeAllViews();
		for(int i=0;i<data.size();i++){
			View view=act.getLayoutInflater().inflate(R.layout.at_act_cyh_party_read_item, null);
			AQuery maq=new AQuery(view);
			String img=data.get(i).get("img").toString();
			String name=data.get(i).get("name").toString();
			String cont=data.get(i).get("cont").toString();
			// Top-level comments (empty pid) show their avatar in img and get the row click that
			// opens the reply form. Replies use the imgs slot instead and get no row click.
			if(data.get(i).get("pid").toString().equals("")){
				maq.id(R.id.img).visible();
				if(!"".equals(img)){
					maq.id(R.id.img).image(img,false,true);
				}else{
					maq.id(R.id.img).image(R.drawable.mrbean);
				}
				aq.id(view).clicked(new ItemClickListener(i));
				maq.id(R.id.tvback).visible();
				final String[] imgurls={img};
				maq.id(R.id.img).clicked(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						ImagesLookUtil image=new ImagesLookUtil(act);
						image.proWindow(view, imgurls, 0);
					}
				});
				maq.id(R.id.et).getEditText().setHint("回复 "+name);
			}else{
				maq.id(R.id.img).invisible();
				maq.id(R.id.imgs).visible();
				final String[] imgurls={img};
				maq.id(R.id.imgs).clicked(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						ImagesLookUtil image=new ImagesLookUtil(act);
						image.proWindow(view, imgurls, 0);
					}
				});
				if(!"".equals(img)){
					maq.id(R.id.imgs).image(img,false,true);
				}else{
					maq.id(R.id.imgs).image(R.drawable.mrbean);
				}
			}
			if(i==0){
				maq.id(R.id.top).visible();
			}
			// A row shows the full bottom separator instead of the thin line when the next row
			// starts a new top-level comment or when it is the last row. This makes each comment
			// and its replies read as one block.
			if(i<data.size()-1&&data.get(i+1).get("pid").equals("")){
				maq.id(R.id.bottomline).visible();
				maq.id(R.id.bottomline1).visible();
				maq.id(R.id.line).gone();
			}
			if(i==data.size()-1){
				maq.id(R.id.bottomline).visible();
				maq.id(R.id.bottomline1).visible();
				maq.id(R.id.line).gone();
			}
			maq.id(R.id.name).text(name);
			maq.id(R.id.cont).text(cont);
			maq.id(R.id.date).text(data.get(i).get("date").toString());
			contLayout.addView(view);
		}
	}

	private void talkProcess(){
		List<Map<String,String>> lord=new ArrayList<Map<String,String>>();
		List<Map<String,String>> vice=new ArrayList<Map<String,String>>();
		for(int i=0;i<data.size();i++){
			// While replies are split off, their name is relabelled as "name 回复 pidname".
			if(data.get(i).get("pid").equals("")){
				lord.add(data.get(i));
			}else{
				data.get(i).put("name", data.get(i).get("name")+" 回复 "+data.get(i).get("pidname"));
				vice.add(data.get(i));
			}
		}
		data.clear();
		// Each top-level comment is followed by the replies whose pid equals its id, and server
		// order is kept in both lists. A reply whose pid matches no top-level comment, including a
		// reply to another reply, is left out of data and never shown.
		for(int i=0;i<lord.size();i++){
			data.add(lord.get(i));
			for(int j=0;j<vice.size();j++){
				if(vice.get(j).get("pid").equals(lord.get(i).get("id"))){
					data.add(vice.get(j));
				}
			}
		}
	}

	private void uploadData(String ids,String cont){
		Map<String,String> map=new HashMap<String,String>();
		// Field names carry the url fragment as a prefix: a fragment X gives X.uid, X.pid, X.ownto
		// and X.notes. pid is the id of the comment being answered.
		String url="http://203.0.113.10:1122/antu/p_"+urlf+"/p_"+urlf+"_createAntu"+urlf;
		map.put(urlf+".uid", antu.id);
		map.put(urlf+".pid", ids);
		map.put(urlf+".ownto", id);
		map.put(urlf+".notes", cont);
		aq.progress(Util.createLoadingDialog(act)).ajax(url, map,String.class,
				new AjaxCallback<String>() {
			@Override
			public void callback(String url, String json, AjaxStatus status) {
				if (json != null) {
					// The literal body NOTOK means failure. Any other non-null body counts as
					// success and reloads the thread, and a null body is treated as no connection.
					if(!json.equals("NOTOK")){
						Toast.makeText(act, "评论成功", Toast.LENGTH_SHORT).show();
						loadTalk();
					}else{
						Toast.makeText(act, "评论失败", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(act, "未连接服务", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Opens the inline reply form on a top-level row. item is the row's position in data after
	 * talkProcess, so data must not be reordered between rendering and a send.
	 */
	private class ItemClickListener implements View.OnClickListener{
		private int item;
		public ItemClickListener(int i) {
			item=i;
		}
		@Override
		public void onClick(View v) {
			final AQuery maq=new AQuery(v);
			maq.id(R.id.llet).visible();
			maq.id(R.id.tvback).gone();
			maq.id(R.id.close).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					maq.id(R.id.llet).gone();
					maq.id(R.id.tvback).visible();
				}
			});
			final int i=item;
			maq.id(R.id.send).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The reply is posted with the clicked comment's id as pid. The form closes at
					// once, without waiting for the server's answer.
					String id=data.get(i).get("id").toString();
					String cont=maq.id(R.id.et).getText().toString();
					uploadData(id, cont);
					maq.id(R.id.llet).gone();
					maq.id(R.id.tvback).visible();
				}
			});
		}
	}
}
