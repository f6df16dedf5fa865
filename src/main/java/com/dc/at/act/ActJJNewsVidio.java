/*
 * Shows a paged list of videos fetched as JSON from the server, with pull-down to reload and
 * pull-up to append the next page. loadData requests page pageNum, turns each row's HTML cover and
 * video fields into absolute URLs, appends the rows to data and has addView rebuild the whole list
 * from data. The pull listeners set pageNum and state before calling loadData, and the callback
 * reads state to end the matching pull animation. Tapping a row hands its video URL to whatever
 * app can view it.
 */
package com.dc.at.act;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dc.antu.R;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;
import com.dc.xandroid.util.Util;
import com.miloisbadboy.view.PullToRefreshView;
import com.miloisbadboy.view.PullToRefreshView.OnFooterRefreshListener;
import com.miloisbadboy.view.PullToRefreshView.OnHeaderRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ActJJNewsVidio extends TemplateModuleHeaderMainFooter implements OnClickListener{
	private LinearLayout layout;
	private List<Map<String, Object>> data;
	private PullToRefreshView ptrvGv;
	/**
	 * 1-based page number sent to the server; a pull-up raises it and a failed pull-up lowers it
	 * again.
	 */
	private int pageNum = 1;
	private int pageSize = 15;
	/**
	 * 0 for the first load, 1 during a pull-down reload, 2 during a pull-up load; the callback
	 * uses it to end the right animation.
	 */
	private int state = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.loadMainUI(R.layout.at_act_news_vidio);
		aq.id(R.id.title_center).text("警视风云");
		doSth();
	}

	@Override
	public void doSth() {
		layout = (LinearLayout) aq.id(R.id.contLl).getView();
		data = new ArrayList<Map<String,Object>>();
		// This first load runs with state 0, so its callback ends no pull animation.
		loadData();
		loadHeadFooterListener();
	}

	private void loadData(){
		String url = "http://203.0.113.10:1122/antu/p_safevideo/p_safevideo_readAntusafevideoByPage";
		Map<String,String> params = new HashMap<String, String>();
		params.put("pageNum", pageNum+"");
		params.put("pageSize", pageSize+"");
		aq.progress(Util.createLoadingDialog(this)).ajax(url, params, JSONArray.class, new AjaxCallback<JSONArray>(){
			@Override
			public void callback(String url, JSONArray object, AjaxStatus status) {
				// A null object means no usable response; a failed pull-up undoes its pageNum++ so
				// the next pull asks for the same page again.
				if(object==null){
					if(state==1){
						ptrvGv.onHeaderRefreshComplete();
					}else if(state==2){
						pageNum--;
						ptrvGv.onFooterRefreshComplete();
					}
					state=0;
					showToast("未连接服务", Toast.LENGTH_SHORT);
				}else{
					JSONArray jsonArray;
					try {
						// The rows are read from the second element of the response array; element
						// 0 is not used.
						jsonArray = object.getJSONArray(1);
						for(int i=0;i < jsonArray.length();i++){
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							String id = jsonObject.getString("id");
							String title = jsonObject.getString("title");
							String pubdate = jsonObject.getString("pubdate");
							String video = jsonObject.getString("video");
							String cover = jsonObject.getString("cover");
							// cover holds HTML; only the src of its first img is used, and without
							// an img the raw text is kept.
							Document doc = Jsoup.parse(cover);
							Elements e = doc.getElementsByTag("img");
							Iterator<Element> ite = e.iterator();
							if(ite.hasNext()){
								cover = ite.next().attr("src");
								// Drops the first two characters (fewer if shorter) before the
								// server path is prepended, so src "./up/c.jpg" becomes
								// "up/c.jpg".
								cover = cover.substring(Math.min(2, cover.length()), cover.length());
								cover = "http://203.0.113.10:1122/antu/"+cover;
							}
							doc = Jsoup.parse(video);
							e = doc.getElementsByTag("a");
							ite = e.iterator();
							// Same for video: the first link's href loses its first three
							// characters, so "../up/v.mp4" becomes "up/v.mp4" before the server
							// path is prepended.
							if(ite.hasNext()){
								video = ite.next().attr("href");
								video = video.substring(3, video.length());
								video = "http://203.0.113.10:1122/antu/"+video;
							}
							Map<String,Object> map = new HashMap<String, Object>();
							map.put("id", id);
							map.put("title", title);
							map.put("pubdate", pubdate);
							Log.i("tag", video);
							map.put("video", video);
							map.put("cover", cover);
							data.add(map);
						}
						if(state==1){
							ptrvGv.onHeaderRefreshComplete();
							showToast("已刷新", Toast.LENGTH_SHORT);
						}else if(state==2){
							ptrvGv.onFooterRefreshComplete();
							showToast("已加载", Toast.LENGTH_SHORT);
						}
						// Rows are only ever appended, so addView redraws every row loaded so far,
						// not just the new page.
						addView();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	public void loadHeadFooterListener(){
		ptrvGv = (PullToRefreshView) findViewById(R.id.ptrvGv);
		ptrvGv.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// The work runs about 10 ms later on the UI thread; data and views are cleared
				// before the page-1 request so a reload replaces rows instead of duplicating them.
				ptrvGv.postDelayed(new Runnable() {
					@Override
					public void run() {
						pageNum = 1;
						state = 1;
						data.clear();
						layout.removeAllViews();
						loadData();
					}
				}, 10);
			}
		});
		ptrvGv.setOnFooterRefreshListener(new OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				ptrvGv.postDelayed(new Runnable() {
					@Override
					public void run() {
						pageNum++;
						state = 2;
						loadData();
					}
				}, 10);
			}
		});
	}
	
	private void addView(){
		layout.removeAllViews();
		for (int i = 0; i < data.size(); i++) {
			View v = getLayoutInflater().inflate(R.layout.at_act_news_vidio_item, null);
			AQuery maq = new AQuery(v);
			// AQuery loads the cover with the memory cache off and the file cache on.
			maq.id(R.id.news_vidio_item_iv).image(data.get(i).get("cover").toString(), false, true);
			maq.id(R.id.news_vidio_item_title).text(data.get(i).get("title").toString());
			maq.id(R.id.news_vidio_item_date).text(data.get(i).get("pubdate").toString());
			// Each listener keeps its row index, which matches data because addView rebuilds all
			// rows from data in order.
			v.setOnClickListener(new ItemClickListener(i));
			layout.addView(v);
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		default:
			break;
		}
	}
	private class ItemClickListener implements OnClickListener {
		private int position;
		public ItemClickListener(int position) {
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			String url = data.get(position).get("video").toString();
			// The MIME type comes from the URL's extension, e.g. "mp4" gives "video/mp4"; an
			// unknown extension leaves it null and the intent carries only the URI.
			String extension = MimeTypeMap.getFileExtensionFromUrl(url);
	        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
	        Intent mediaIntent = new Intent(Intent.ACTION_VIEW);
	        mediaIntent.setDataAndType(Uri.parse(url), mimeType);
	        startActivity(mediaIntent);
		}
	}
}
