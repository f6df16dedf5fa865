/*
 * Shared base of the module screens. onCreate prepares aq, antu and pfUtil, then sets the template
 * layout that holds the header, maincont and footer. A subclass fills maincont and drives the
 * header through title, share, initTop and rightGone. At most one AdvertisementUtil is held at a
 * time: each getAd destroys the one before it, and onDestroy destroys the last. cityChooseCallback
 * and measurementCallBack are empty hooks for subclasses to override.
 */
package com.dc.xandroid.act.template;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.dc.antu.R;
import com.dc.at.act.ActHome;
import com.dc.at.act.application.AntuApplication;
import com.dc.xandroid.comp.SelectWindow;
import com.dc.xandroid.pageflow.PageFlowUtil;
import com.dc.xandroid.util.ActivityApplication;
import com.dc.xandroid.util.AdvertisementUtil;
import com.dc.xandroid.util.Const;
import com.dc.xandroid.util.YMShareUtil;

/**
 * 模块页模板: header (back, title, right button), main content (maincont) and footer (home).
 * Subclasses load their content with loadMainUI (or their own setContentView) and call doSth() themselves.
 */
public abstract class TemplateModuleHeaderMainFooter extends Activity {

	public AQuery aq;
	public AntuApplication antu;
	public PageFlowUtil pfUtil;
	private AdvertisementUtil adUtil;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aq = new AQuery(this);
		antu = (AntuApplication) getApplication();
		pfUtil = PageFlowUtil.getInstance(this);
		// setContentView fires onContentChanged, so back and home are bound before a subclass's
		// onCreate goes on. loadMainUI needs this layout in place, because it looks up maincont in
		// it.
		setContentView(R.layout.tpl_act_module_header_main_footer);
		ActivityApplication.getInstance().addActivity(this);
	}

	public abstract void doSth();

	/** Header and footer buttons, bound again after each setContentView. */
	@Override
	public void onContentChanged() {
		super.onContentChanged();
		View back = findViewById(R.id.ivBack);
		// A subclass that sets its own layout may have no ivBack or llGoHome, so each binding is
		// skipped when the view is absent.
		if (back != null) {
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		View home = findViewById(R.id.llGoHome);
		if (home != null) {
			home.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With CLEAR_TOP, if ActHome is already in the task the activities above it
					// are finished and it comes to the front, instead of a second copy being
					// stacked.
					startActivity(new Intent(getAct(), ActHome.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				}
			});
		}
	}

	public void loadMainUI(int layoutResId) {
		ViewGroup cont = (ViewGroup) findViewById(R.id.maincont);
		// attachToRoot is true, so the inflated views go straight into maincont. A second call
		// adds its layout after the first one rather than replacing it.
		LayoutInflater.from(this).inflate(layoutResId, cont, true);
	}

	public void title(String title) {
		aq.id(R.id.title_center).text(title);
	}

	public void setTitleText(String title) {
		title(title);
	}

	public void rightGone() {
		aq.id(R.id.rightLl).gone();
	}

	/** Shows the share button; its default click shares the page's title. */
	public void share() {
		aq.id(R.id.rightLl).visible();
		aq.id(R.id.title_right).gone();
		aq.id(R.id.title_right_icon).visible().image(R.drawable.share_icon);
		aq.id(R.id.rightLl).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				YMShareUtil share = new YMShareUtil(getAct());
				// The title is read when the button is clicked, not when share() runs, so a later
				// title() call changes what gets shared.
				share.title = aq.id(R.id.title_center).getText().toString();
				share.cont = share.title;
				share.showShare();
			}
		});
	}

	/** City chooser in the header's left slot; a city is known by its name (Const.cityid). */
	public void initTop() {
		aq.id(R.id.title_left).visible().text(Const.cityid);
		aq.id(R.id.title_left).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectWindow sw = new SelectWindow(getAct());
				sw.setOnWinSelectedListener(new SelectWindow.OnWinSelectedListener() {
					@Override
					public void callback(String item) {
						// Const.cityid is updated before the hook runs, so both hook arguments
						// receive the same chosen item.
						Const.cityid = item;
						cityChooseCallback(Const.cityid, item);
					}
				});
				// The list is built from Const.citys on every click, so changes to it show the
				// next time the chooser opens.
				sw.showSelect(Const.citys.toArray(new String[0]), Const.cityid, R.id.title_left, R.id.title_left,
						ViewGroup.LayoutParams.WRAP_CONTENT);
			}
		});
	}

	protected void cityChooseCallback(String city_id, String city_name) {
	}

	public void getAd(String pos) {
		if (adUtil != null) {
			adUtil.destroy(); // the earlier ads stop scrolling
		}
		adUtil = new AdvertisementUtil(this);
		adUtil.loadAdData(pos);
	}

	public void getAd(String[] imgs) {
		if (adUtil != null) {
			adUtil.destroy(); // the earlier ads stop scrolling
		}
		adUtil = new AdvertisementUtil(this);
		adUtil.initAd(imgs);
	}

	/** Calls measurementCallBack once with the view's laid-out size, or its wanted size while it is gone. */
	public void measurement(final View v) {
		// post defers the read until after pending layout, when the view usually has its real
		// size.
		v.post(new Runnable() {
			@Override
			public void run() {
				int w = v.getWidth(), h = v.getHeight();
				// A zero in either size (a view that is gone, for example) leads to an unspecified
				// measure, which reports the size the view would like.
				if (w == 0 || h == 0) {
					v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
					w = v.getMeasuredWidth();
					h = v.getMeasuredHeight();
				}
				measurementCallBack(v, w, h);
			}
		});
	}

	protected void measurementCallBack(View v, int width, int height) {
	}

	public void showToast(String msg) {
		showToast(msg, Toast.LENGTH_SHORT);
	}

	public void showToast(String msg, int duration) {
		Toast.makeText(this, msg, duration).show();
	}

	public void skipPage(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	public void skipPage(Class<?> cls, Bundle b) {
		startActivity(new Intent(this, cls).putExtras(b));
	}

	public void skipPage(Class<?> cls, String key, String value) {
		startActivity(new Intent(this, cls).putExtra(key, value));
	}

	public void skipPage(Class<?> cls, String[] keys, String[] values) {
		Intent it = new Intent(this, cls);
		// As in the other overload, values must be at least as long as keys.
		for (int i = 0; i < keys.length; i++) {
			it.putExtra(keys[i], values[i]);
		}
		startActivity(it);
	}

	public Activity getAct() {
		return this;
	}

	public String getClsName() {
		return getClass().getName();
	}

	public int getScreenWidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}

	@Override
	protected void onDestroy() {
		// Destroyed before super.onDestroy so the ads stop together with the activity.
		if (adUtil != null) {
			adUtil.destroy();
		}
		super.onDestroy();
	}
}
