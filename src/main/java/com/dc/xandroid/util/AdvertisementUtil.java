/*
 * Drives an auto-scrolling image banner inside the given activity, using that activity's pager,
 * indicator row and title view. loadAdData fetches records with AQuery and turns each into a map
 * in data. initAdExistData then builds one ImageView page and one indicator TextView per map,
 * while initAd does the same from a plain array of image URLs without filling data. A
 * PagerScrollThread advances currentIndex every five seconds and posts to handler, which moves the
 * pager on the main thread. MyOnPageChangeListener writes the selected page back into currentIndex
 * and recolours the indicators, and tapping a page opens ActAdRead or ActJJNewsImgRead.
 */
package com.dc.xandroid.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dc.antu.R;
import com.dc.at.act.ActAdRead;
import com.dc.at.act.ActJJNewsImgRead;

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

public class AdvertisementUtil {
	
	private Activity act;
	private LayoutInflater inflater;
	private AQuery aq;
	/**
	 * After initAdExistData, data, viewList and indicView share indexes, so entry i's page,
	 * indicator and click target line up.
	 */
	private List<Map<String, Object>> data;
	private List<ImageView> viewList;
	private List<TextView> indicView;
	private ViewPager viewPager;
	private LinearLayout indicLayout;
	/**
	 * Written both by the scroll thread and by the page-change listener on the UI thread.
	 */
	private int currentIndex = 0;
	private TextView titleView;
	private ADPagerAdapter pagerAdapter;
	/**
	 * Cleared by destroy and never set back to true, so a destroyed instance cannot scroll again.
	 */
	private boolean isRun = true;
	/** The one scroll thread that runs; an earlier one ends when a new one starts. */
	private volatile PagerScrollThread scrollThread;
	
	public AdvertisementUtil(Activity act) {
		super();
		this.act = act;
		this.aq = new AQuery(act);
		this.inflater = LayoutInflater.from(act);
		data = new ArrayList<Map<String,Object>>();
		viewList = new ArrayList<ImageView>();
		indicView = new ArrayList<TextView>();
		// The views are looked up once here, so the activity's layout must already be set when
		// this object is constructed.
		viewPager = (ViewPager)act.findViewById(R.id.pagers);
		indicLayout = (LinearLayout)act.findViewById(R.id.indicLayout);
		titleView = (TextView)act.findViewById(R.id.at_ad_title);
	}

	public void loadAdData(String pos) {
		if (titleView != null) {
			titleView.setText("");
		}
		// Old pages and lists are cleared before the request so a reload does not append to the
		// previous banner.
		for (ImageView v : viewList) {
			viewPager.removeView(v);
		}
		data.clear();
		viewList.clear();
		indicView.clear();
		String url = "http://203.0.113.10:1122/antu/p_adv/p_adv_phoneReadAntuadvByPage";
		Map<String, String> params = new HashMap<String, String>();
        params.put("pageNum", "1");
        // Integer.MAX_VALUE as the page size asks for all records in a single page.
        params.put("pageSize", "2147483647");
        // Each condition value carries its comparison operator as a prefix, such as "<=" followed
        // by the current date.
        params.put("cond['startdate']", "<="+DateUtil.getCurrentDate());
        params.put("cond['enddate']", ">="+DateUtil.getCurrentDate());
        params.put("cond['pos']", pos);
        params.put("cond['cityid']", Const.cityid);
        aq.ajax(url, params, JSONArray.class, new AjaxCallback<JSONArray>() {
            @Override
            public void callback(String url, JSONArray json, AjaxStatus status) {
                // A null json, as from a failed request, leaves the banner empty.
                if(json != null){
                    // A missing key in any record throws and ends the loop, so initAdExistData is
                    // skipped and no pages are built, even for records already added.
                    try {
                        for (int i = 0; i < json.length(); i++) {
                            JSONObject jsonObject = json.getJSONObject(i);
                            // Records without an istop value are handled as ads, and records with
                            // one as news items.
                            if (jsonObject.isNull("istop")) {
                            	String id = jsonObject.getString("id");
                                String title = jsonObject.getString("title");
                                String img = jsonObject.getString("img");
                                String imgsStr = "";
                                // The img field is HTML. Every img src has its first two
                                // characters dropped and the server base prepended, so
                                // "./up/a.jpg" becomes the base plus "up/a.jpg". Sources shorter
                                // than two characters are skipped, and img ends up holding the
                                // last URL found.
                                Document doc = Jsoup.parse(img);
                                Elements eles = doc.getElementsByTag("img");
                                for (Element ele : eles) {
                                	String imgPath = ele.attr("src");
                                	if (imgPath.length() < 2) continue;
                                	imgPath = imgPath.substring(2, imgPath.length());
                                	img = "http://203.0.113.10:1122/antu/"+imgPath;
                                	imgsStr = imgsStr + img +",";
                                }
                                // An ad with no usable image is dropped. Splitting the
                                // comma-joined list discards the trailing empty piece.
                                if (imgsStr.length() != 0) {
                                	String[] imgs = imgsStr.split(",");
                                	String adPos = jsonObject.getString("pos");
                                	String seq = jsonObject.getString("seq");
                                    // The value is not kept, but a missing key still throws. The
                                    // stored link is always "ad", which the click listener uses to
                                    // choose ActAdRead.
                                    jsonObject.getString("link");
                                    String startdate = jsonObject.getString("startdate");
                                    String cont = jsonObject.getString("cont");
                                    String enddate = jsonObject.getString("enddate");
                                    boolean isshow = jsonObject.getBoolean("isshow");
                                    String ctact = jsonObject.getString("ctact");
                                    Map<String, Object> tmp = new HashMap<String, Object>();
                                    tmp.put("id", id);
                                    tmp.put("title", title);
                                    tmp.put("imgs", imgs);
                                    tmp.put("img", img);
                                    tmp.put("pos", adPos);
                                    tmp.put("seq", seq);
                                    tmp.put("link", "ad");
                                    tmp.put("startdate", startdate);
                                    tmp.put("enddate", enddate);
                                    tmp.put("isshow", isshow);
                                    tmp.put("ctact", ctact);
                                    tmp.put("cont", cont);
                                    data.add(tmp);
								}
							}else {
								String id = jsonObject.getString("id");
								String title = jsonObject.getString("title");
								String cont = jsonObject.getString("cont");
								String pubdate = jsonObject.getString("pubdate");
                                Map<String, Object> tmp = new HashMap<String, Object>();
                                tmp.put("id", id);
                                tmp.put("title", title);
                                // News items take their image from ImageSrcUtil on cont with index
                                // 0. They get link "new" and the requested pos, and are always
                                // marked shown.
                                String img = "http://203.0.113.10:1122/antu/"+ImageSrcUtil.getImgSrc(cont, 0);
                                tmp.put("img", img);
                                tmp.put("pos", pos);
                                tmp.put("link", "new");
                                tmp.put("pubdate",pubdate);
                                tmp.put("cont", cont);
                                tmp.put("isshow", true);
                                data.add(tmp);
							}
                            
                            
                        }
                        initAdExistData();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
		
	}
	
	public void initAdExistData() {
		
		// Only the indicator row is cleared here; viewList is appended to, so this relies on
		// loadAdData having emptied it.
		indicLayout.removeAllViews();
		for (int i = 0; i < data.size(); i++) {
			ImageView imgView = (ImageView)act.getLayoutInflater().inflate(R.layout.yy_homepager_item, null);
			aq.id(imgView).image(data.get(i).get("img").toString());
			Log.i("tag", data.get(i).get("img").toString());
			Log.d("data", data.get(i).get("img").toString());
			viewList.add(i, imgView);
			
			TextView indicTv = (TextView)act.getLayoutInflater().inflate(R.layout.yy_home_indic, null);
			// The first page starts highlighted in blue and supplies the initial title.
			if (i == 0) {
				indicTv.setTextColor(Color.BLUE);
				titleView.setText(data.get(i).get("title").toString());
			}
			// Each listener keeps its own fixed index into data.
			aq.id(imgView).clicked(new AdItemClickListenerImpl(i));
			indicLayout.addView(indicTv, i);
			
			indicView.add(i,indicTv);
			
		}
		pagerAdapter = new ADPagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		if (indicView.size()>0) {
			viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
			// With every page kept off-screen, pages are built once and rarely destroyed.
			viewPager.setOffscreenPageLimit(indicView.size());
			viewPager.setCurrentItem(currentIndex);
			pagerAdapter.notifyDataSetChanged();
			// The new thread must be stored in scrollThread before it runs, or its own loop check
			// would fail at once.
			scrollThread = new PagerScrollThread();
			scrollThread.start();
		}
	}

	/**
	 * Builds pages from bare URLs, skipping empty strings. It adds nothing to data and attaches no
	 * click listeners.
	 */
	public void initAd(String[] imgs){
		for (int i = 0; i < imgs.length; i++) {
			if (!"".equals(imgs[i])) {
				ImageView imgView = (ImageView)act.getLayoutInflater().inflate(R.layout.yy_homepager_item, null);
				AQuery imgAq = new AQuery(imgView);
				imgAq.image(imgs[i]);
				Log.i("tag", imgs[i]);
				viewList.add(imgView);
				
				TextView indicTv = (TextView)act.getLayoutInflater().inflate(R.layout.yy_home_indic, null);
				// Empty entries are skipped, so the first shown image is the first one added.
				if (indicView.isEmpty()) {
					indicTv.setTextColor(Color.BLUE);
				}
				indicLayout.addView(indicTv);
				
				indicView.add(indicTv);
				
			}
			
		}
		
		pagerAdapter = new ADPagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		if (indicView.size()>0) {
			viewPager.setAdapter(pagerAdapter);
			viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
			viewPager.setOffscreenPageLimit(indicView.size());
			viewPager.setCurrentItem(currentIndex);
			scrollThread = new PagerScrollThread();
			scrollThread.start();
		}
		
		// A single image needs no indicator row.
		if (indicView.size() == 1) {
			indicLayout.setVisibility(View.GONE);
		}
		
	}
	
	public void destroy() {
		isRun = false;
	}

	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int position) {
			// Storing the selected page lets auto-scroll continue from wherever the user swiped
			// to.
			currentIndex = position;
			for (int i = 0; i < indicView.size(); i++) {
				if (i == position) {
					Animation anim = AnimationUtils.loadAnimation(act, R.anim.indic_anim);
					// Indicators are read from indicLayout's children, which were added in the
					// same order as indicView.
					TextView tv = (TextView) indicLayout.getChildAt(position);
					tv.setTextColor(Color.BLUE);
					tv.setAnimation(anim);
					if (data != null) {
						if (data.size() != 0) {
							// The title follows the page only when data is non-empty.
							titleView.setText(data.get(i).get("title").toString());
						}
						
					}
					
				}else {
					TextView tv = (TextView) indicLayout.getChildAt(i);
					tv.setTextColor(Color.WHITE);
					
				}
			}
		}
		
	}
	
	private class PagerScrollThread extends Thread{
		@Override
		public void run() {
			// isRun is checked only here, so destroy takes effect after the current five-second
			// sleep.
			while (isRun && scrollThread == this) {
				// Wraps before posting: with three pages the pager shows 0, 1 and 2, then
				// currentIndex reaches 3 and is reset to 0.
				if (currentIndex >= viewList.size()) {
					currentIndex = 0;
				}
				
				Message msg = new Message();
				// A move is posted at once and the index advanced only after the sleep, so the
				// first move happens as soon as the thread starts.
				handler.sendMessage(msg);
				
				try {
					sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				currentIndex = currentIndex + 1;
			}
			
		}
	}

	/**
	 * Created with no Looper argument, so it binds to the thread that constructs this object,
	 * which must be the main thread for setCurrentItem to be allowed.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			viewPager.setCurrentItem(currentIndex);
		};
	};
	
	private class AdItemClickListenerImpl implements View.OnClickListener {

		private int index;
		
		public AdItemClickListenerImpl(int index) {
			super();
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			// An empty link does nothing. "new" opens ActJJNewsImgRead with pubdate and img added,
			// and any other value opens ActAdRead with id, title and cont.
			String link = data.get(index).get("link").toString();
    		if (!("").equals(link)) {
    			if(!"new".equals(link)){
    				try {
        				Intent intent = new Intent(act, ActAdRead.class);
        				Bundle bd = new Bundle();
        				bd.putString("id", data.get(index).get("id").toString());
        				bd.putString("title", data.get(index).get("title").toString());
        				bd.putString("cont", data.get(index).get("cont").toString());
        				intent.putExtras(bd);
        				act.startActivity(intent);
        			} catch (Exception e) {
        				// A failure to start ActAdRead shows a toast instead of ending the app.
        				Toast.makeText(act, "连接出错", Toast.LENGTH_SHORT).show();
        			}
    			}else {
    				Bundle extras = new Bundle();
    				extras.putString("id", data.get(index).get("id").toString());
    				extras.putString("title", data.get(index).get("title").toString());
    				extras.putString("cont", data.get(index).get("cont").toString()); 
    				extras.putString("pubdate", data.get(index).get("pubdate").toString());
    				extras.putString("img", data.get(index).get("img").toString());
    				Intent intent = new Intent(act,
    						ActJJNewsImgRead.class);
    				intent.putExtras(extras);
    				act.startActivity(intent);
				}
			
			}
			
		}
		
	}

	private class ADPagerAdapter extends PagerAdapter{

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are the ImageViews themselves, so each view is its own key.
			return view == object;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			container.removeView(viewList.get(position));
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Insertion index 0 is fine because ViewPager positions children by their page, not by
			// child order.
			container.addView(viewList.get(position), 0);
			return viewList.get(position);
		}

		@Override
		public int getCount() {
			return viewList.size();
		}
	}
	
}
