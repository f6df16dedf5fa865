/*
 * Shows a paged list of either news articles or video items fetched from a server, with two tab
 * buttons choosing the feed. onCreate sets up the screen and calls doSth, which wires the tabs,
 * starts the first load and attaches the pull listeners. Each load posts pageNum, pageSize and a
 * pubdate condition, parses element 1 of the JSON reply into maps appended to data, then rebuilds
 * the whole container from data. Tab switches and header pulls restart at page 1 with data
 * cleared, footer pulls append the next page, and state tells the reply which pull indicator to
 * end.
 */
package com.dc.at.act;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dc.antu.R;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;
import com.dc.xandroid.util.DateUtil;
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

public class ActJJNews extends TemplateModuleHeaderMainFooter implements
		OnClickListener {

	/**
	 * Holds one inflated row per entry in data; it is emptied and refilled in full on every
	 * render.
	 */
	private LinearLayout layout;
	/**
	 * Rows accumulated across pages, one map per item; its keys depend on type, so the render and
	 * click code used must match the type that filled it.
	 */
	private List<Map<String, Object>> data;

	/**
	 * 1-based page to request next: reset to 1 on tab switch or header pull, incremented on footer
	 * pull, and decremented again if that load fails.
	 */
	private int pageNum = 1;
	private int pageSize = 15;
	private PullToRefreshView ptrvGv;
	private int state = 0;// 0-初始化1-刷新2-加载

	/**
	 * Selects the request URL, the parser and the row renderer used by loadData.
	 */
	private int type = 0;// 0新闻 1视讯

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rightGone();
		aq.id(R.id.title_center)
				.text(getString(R.string.home_text_1));
		// Must run before doSth, whose view lookups need this layout in place.
		loadMainUI(R.layout.at_act_news);
		doSth();
	}

	@Override
	public void doSth() {
		layout = (LinearLayout) aq.id(R.id.contLl).getView();
		data = new ArrayList<Map<String, Object>>();

		aq.id(R.id.news_btn1).clicked(this);
		aq.id(R.id.news_btn2).clicked(this);
		getAd("新闻时讯");
		loadData();
		// Attached after the first load is started; that load runs with state 0, so its reply
		// never touches ptrvGv.
		loadHeadFooterListener();
	}

	@Override
	public void onClick(View v) {
		// Only the two tab buttons register this listener, so the else branch handles the second
		// tab.
		if (v.getId() == R.id.news_btn1) {
			aq.id(R.id.img1).visible();
			aq.id(R.id.img2).gone();
			aq.id(R.id.news_btn1).backgroundColor(Color
					.parseColor("#DE743A"));
			aq.id(R.id.news_btn2).backgroundColor(Color
					.parseColor("#9D9FA2"));
			type = 0;
		} else {
			aq.id(R.id.img1).gone();
			aq.id(R.id.img2).visible();
			aq.id(R.id.news_btn2).backgroundColor(Color
					.parseColor("#DE743A"));
			aq.id(R.id.news_btn1).backgroundColor(Color
					.parseColor("#9D9FA2"));
			type = 1;
		}
		// The list restarts empty at page 1 because maps from the other feed carry different keys;
		// state 0 means no pull indicator is ended when the reply arrives.
		pageNum = 1;
		state = 0;
		data.clear();
		layout.removeAllViews();
		loadData();
	}

	/** 读取数据 */
	private void loadData() {
		String url = "http://203.0.113.1:1122/antu/p_news/p_news_readAntunewsByPage";
		if (type == 1)
			url = "http://203.0.113.1:1122/antu/p_safevideo/p_safevideo_readAntusafevideoByPage";
		Map<String, String> params = new HashMap<String, String>();
		params.put("pageNum", pageNum + "");
		params.put("pageSize", pageSize + "");
		// Asks only for items whose pubdate is on or before today, sent as "<=" followed by
		// DateUtil's current date.
		params.put("cond['pubdate']", "<=" + DateUtil.getCurrentDate());
		aq.progress(Util.createLoadingDialog(this)).ajax(url, params,
				JSONArray.class, new AjaxCallback<JSONArray>() {
					@Override
					public void callback(String url, JSONArray object,
							AjaxStatus status) {
						// object is null when the request or its JSON conversion fails. In that
						// case the pull is ended and a failed load-more keeps its page.
						if (object == null) {
							if (state == 1) {
								ptrvGv.onHeaderRefreshComplete();
							} else if (state == 2) {
								pageNum--;
								ptrvGv.onFooterRefreshComplete();
							}
							state = 0;
							showToast("未连接服务", Toast.LENGTH_SHORT);
						} else {
							try {
								// 解析
								if (type == 0)
									analyticalNewsJSON(object);
								else
									analyticalVidioJSON(object);

								// The pull indicator matching state is ended only after parsing
								// succeeds.
								if (state == 1) {
									ptrvGv.onHeaderRefreshComplete();
									showToast("已刷新", Toast.LENGTH_SHORT);
								} else if (state == 2) {
									ptrvGv.onFooterRefreshComplete();
									showToast("已加载", Toast.LENGTH_SHORT);
								}

								if (type == 0)
									addNewsToView();
								else
									addVidioToView();
							} catch (JSONException e) {
								// On a parse error only the stack trace is printed; items parsed
								// before the error stay in data.
								e.printStackTrace();
							}
						}
					}
				});
	}

	// 新闻解析
	private void analyticalNewsJSON(JSONArray object) throws JSONException {
		JSONArray jsonArray;
		// The item list is the element at index 1 of the top-level array; index 0 is not read, and
		// a missing or non-array element throws JSONException.
		jsonArray = object.getJSONArray(1);

		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			String id = jsonObject.getString("id");
			String title = jsonObject.getString("title");
			String cont = jsonObject.getString("cont");
			String date = jsonObject.getString("dates");
			String shortcut = jsonObject.getString("shortcut");
			String pubdate = jsonObject.getString("pubdate");
			int commentcount = jsonObject.getInt("commentcount");
			int viewcount = jsonObject.getInt("viewcount");

			// The first img tag inside the article HTML supplies the thumbnail; with none, img
			// stays "" and the renderer shows a bundled drawable.
			Document doc = Jsoup.parse(cont);
			Elements e = doc.getElementsByTag("img");
			String img = "";
			Iterator<Element> iterator = e.iterator();
			if (iterator.hasNext()) {
				Element ele = iterator.next();
				String tag = ele.attr("src");
				// Drops the first two characters of src, so "./up/a.jpg" becomes "up/a.jpg". A src
				// shorter than two characters leaves nothing.
				tag = tag.substring(Math.min(2, tag.length()), tag.length());
				img = "http://203.0.113.1:1122/antu/" + tag;
				// The last dot-suffix is found and a triple copy collapsed, e.g. "…/a.jpg.jpg.jpg"
				// gives suffix ".jpg" and becomes "…/a.jpg".
				String suffix = img.substring(img.lastIndexOf("."),
						img.length());
				img = img.replace(
						suffix + suffix + suffix, suffix);
			}

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", id);
			map.put("title", title);
			map.put("cont", cont);
			map.put("img", img);
			map.put("date", date);
			map.put("pubdate", pubdate);
			map.put("shortcut", shortcut);
			map.put("commentcount", commentcount);
			map.put("viewcount", viewcount);

			// Appended, not replaced, so each footer pull adds its page below the earlier ones.
			data.add(map);
		}
		addNewsToView();
	}

	// 新闻添加到视图
	private void addNewsToView() {
		// Every render re-inflates a row for each item in data, so the work grows with the number
		// of pages loaded.
		layout.removeAllViews();
		for (int i = 0; i < data.size(); i++) {
			View convertView = getLayoutInflater().inflate(
					R.layout.at_act_news_img_item, null);

			String imgUrl = data.get(i).get("img").toString();
			String title = data.get(i).get("title").toString();
			String pubdate = data.get(i).get("pubdate").toString();
			String commentcount = data.get(i).get("commentcount").toString();
			String viewcount = data.get(i).get("viewcount").toString();

			AQuery maq = new AQuery(convertView);
			maq.id(R.id.news_img_item_tv1).text(title);
			maq.id(R.id.news_img_item_tv3).text(pubdate);
			maq.id(R.id.news_img_item_tv4).text(viewcount);
			maq.id(R.id.news_img_item_tv5).text(commentcount);

			if ("".equals(imgUrl)) {
				maq.id(R.id.news_img_item_iv)
						.image(R.drawable.at_testimg1);
			} else {
				// AQuery image(url, memCache, fileCache): the picture is cached on file but not in
				// memory.
				maq.id(R.id.news_img_item_iv).image(imgUrl, false,
						true);
			}
			// The listener keeps only the index into data, so it reads whatever data holds at that
			// index when tapped.
			convertView.setOnClickListener(new NewsItemClickListener(i));

			layout.addView(convertView);
		}
	}

	/** 点击事件 */
	private class NewsItemClickListener implements OnClickListener {

		private int position;

		public NewsItemClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Ignores a tap whose index no longer lies within data.
			if (data.size() > position) {
				Bundle b = new Bundle();
				b.putString("id", data.get(position).get("id").toString());
				b.putString("title", data.get(position).get("title").toString());
				b.putString("cont", data.get(position).get("cont").toString());
				b.putString("pubdate", data.get(position).get("pubdate")
						.toString());
				b.putString("img", data.get(position).get("img").toString());
				skipPage(ActJJNewsImgRead.class, b);
			}
		}
	}

	// 视讯解析
	private void analyticalVidioJSON(JSONArray object) throws JSONException {
		JSONArray jsonArray;
		// Same reply shape as the news feed: items sit at index 1.
		jsonArray = object.getJSONArray(1);

		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			String id = jsonObject.getString("id");
			String title = jsonObject.getString("title");
			String cont = jsonObject.getString("cont");
			String pubdate = jsonObject.getString("pubdate");
			String video = jsonObject.getString("video");
			String cover = jsonObject.getString("cover");
			int commentcount = jsonObject.getInt("commentcount");
			int viewcount = jsonObject.getInt("viewcount");

			// The first img src in the cover HTML replaces cover with a full URL; with no img tag,
			// cover keeps the raw string.
			Document doc = Jsoup.parse(cover);
			Elements e = doc.getElementsByTag("img");
			Iterator<Element> iterator = e.iterator();
			if (iterator.hasNext()) {
				Element ele = iterator.next();
				String tag = ele.attr("src");
				tag = tag.substring(Math.min(2, tag.length()), tag.length());
				cover = "http://203.0.113.1:1122/antu/" + tag;
			}

			doc = Jsoup.parse(video);
			e = doc.getElementsByTag("a");
			iterator = e.iterator();
			if (iterator.hasNext()) {
				Element ele = iterator.next();
				String tag = ele.attr("href");
				// The first anchor's href loses three characters, e.g. "../v/a.mp4" becomes
				// "v/a.mp4", before the server prefix is added.
				tag = tag.substring(3, tag.length());
				video = "http://203.0.113.1:1122/antu/" + tag;
			}
			Log.i("tag", video);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", id);
			map.put("title", title);
			map.put("cont", cont);
			map.put("pubdate", pubdate);
			map.put("video", video);
			map.put("cover", cover);
			map.put("commentcount", commentcount);
			map.put("viewcount", viewcount);

			// Unlike analyticalNewsJSON, nothing is rendered here; the callback renders after
			// ending the pull.
			data.add(map);
		}
	}

	/** 添加控件 */
	private void addVidioToView() {
		layout.removeAllViews();
		for (int i = 0; i < data.size(); i++) {
			View v = getLayoutInflater().inflate(R.layout.at_act_news_vidio_item,
					null);
			AQuery maq = new AQuery(v);
			// The cover is always loaded as a URL; there is no fallback drawable as in the news
			// rows.
			maq.id(R.id.news_vidio_item_iv).image(data.get(i)
					.get("cover").toString(), false, true);
			maq.id(R.id.news_vidio_item_title).text(data.get(i)
					.get("title").toString());
			maq.id(R.id.news_vidio_item_date).text(data.get(i)
					.get("pubdate").toString());
			maq.id(R.id.news_vidio_item_viewcount).text(data.get(i)
					.get("viewcount").toString());
			maq.id(R.id.news_vidio_item_commentcount).text(data
					.get(i).get("commentcount").toString());

			v.setOnClickListener(new VidioItemClickListener(i));

			layout.addView(v);
		}
	}

	private class VidioItemClickListener implements OnClickListener {

		private int position;

		public VidioItemClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			Bundle b = new Bundle();
			b.putString("id", data.get(position).get("id").toString());
			// The detail screen receives the video URL under the key "url".
			b.putString("url", data.get(position).get("video").toString());
			b.putString("title", data.get(position).get("title").toString());
			b.putString("cont", data.get(position).get("cont").toString());
			b.putString("cover", data.get(position).get("cover").toString());
			b.putString("pubdate", data.get(position).get("pubdate").toString());
			skipPage(ActVideoDetailed.class, b);
		}
	}

	/** 加载上下刷新,拖动事件监听器 */
	public void loadHeadFooterListener() {
		// ptrvGv is only assigned here, so the load callback can end a pull only after this method
		// has run.
		ptrvGv = (PullToRefreshView) findViewById(R.id.ptrvGv);
		ptrvGv.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// The reset runs 10 ms later from the view's message queue, not inside the
				// listener call.
				ptrvGv.postDelayed(new Runnable() {
					@Override
					public void run() {
						// state 1 makes the reply end the header indicator; data is cleared so
						// page 1 replaces everything.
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
						// pageNum is advanced before the request; a failed request rolls it back.
						pageNum++;
						// state 2 makes the reply end the footer indicator and, on failure, undo
						// the pageNum increment; data is kept so the new page is appended.
						state = 2;
						loadData();
					}
				}, 10);
			}
		});
	}
}
