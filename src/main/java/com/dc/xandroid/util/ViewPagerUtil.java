/*
 * Drives an image carousel in a ViewPager that advances on its own. getViewPager must run first,
 * because it stores the activity and the inflater that initPageData uses to inflate guideSize
 * copies of tpl_act_image. initPageData also shows the first title and attaches the adapter and
 * page listener to the ivMainImg pager. timing starts a single background thread that advances
 * currenItem every five seconds and posts to handler, which moves the pager. currenItem is shared
 * by that thread, the page listener and the handler.
 */
package com.dc.xandroid.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dc.antu.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 轮播图
 */
public class ViewPagerUtil {
	private List<View> pageViews;
	private String[] images;
	private String[] title;
	private int currenItem;// 设置显示哪张轮播图
	/**
	 * Sets how many pages initPageData inflates; only above 1 do swipes update currenItem.
	 */
	private int guideSize;
	
	private LayoutInflater vpflater;
	private ViewPager vpIndicators;
	private Activity activity;
	private TextView tvTitles;
	
	private ScheduledExecutorService ses;
	/**
	 * Built with the constructing thread's Looper, so the pager update from the timer thread runs
	 * there. The message carries nothing; the item is read from currenItem when the message is
	 * handled.
	 */
	private Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			vpIndicators.setCurrentItem(currenItem);
		};
	};

	// 保存Activity、布局加载器和当前页
	public void getViewPager(Activity a, List<String[]> data, int currentitem) {
		this.activity=a;
		this.vpflater=LayoutInflater.from(a);
		this.currenItem=currentitem;
	}
	
	// 初始化图片资源,轮播的图片
	private void initPageData(List<String[]> data, List<String[]> ids, int currenitem) {
		// A fresh list on each call; the adapter reads this field, so it must be filled before
		// setAdapter below. title must have at least one entry because title[0] is shown.
		pageViews = new ArrayList<View>();
		
		for (int i = 0; i < guideSize; i++) {
			View v = null;
			
			v = vpflater.inflate(R.layout.tpl_act_image, null);
			AQuery aq = new AQuery(v);
			pageViews.add(v);
		}
		
		tvTitles = (TextView) activity.findViewById(R.id.tvPageTitle);
		tvTitles.setText(title[0]);
		vpIndicators = (ViewPager) activity.findViewById(R.id.ivMainImg);
		vpIndicators.setAdapter(new GuidePageAdapter());
		vpIndicators.setOnPageChangeListener(new GuidePageChangeListener());
		vpIndicators.setCurrentItem(currenitem);
	}
	
	//定时器
	private void timing() {
		// Runs on its own thread. The first advance comes five seconds after start, and each later
		// one comes five seconds after the previous one ends.
		ses = Executors.newSingleThreadScheduledExecutor();
		ses.scheduleWithFixedDelay(new ViewPagerTask(), 5, 5, TimeUnit.SECONDS);
	}
	
	class GuidePageAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			return pageViews.size();
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key is the view itself, as returned by instantiateItem, so an identity
			// check matches them.
			return view == object;
		}
		
		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
		
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
		}
		
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews.get(position));
			// Pages are inflated once up front; this only attaches the stored view for position
			// and returns it as its key.
			return pageViews.get(position);
		}
		
		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}
		
	}
	
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int currenitem) {
			// With one page or none, swipes leave currenItem unchanged.
			if (guideSize > 1) {
				currenItem = currenitem;
			}
		}
	}
	
	private class ViewPagerTask implements Runnable{

		@Override
		public void run() {
			// Wraps past the last image; for example, with 3 images, item 2 goes back to 0.
			currenItem = (currenItem + 1) % images.length;
			handler.obtainMessage().sendToTarget();
		}
	}
}
