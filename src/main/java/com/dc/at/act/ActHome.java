/*
 * doSth sends sixteen layout buttons and the buttons made from MORE to one onClick. That handler
 * either opens the class stored in a button's tag or works out a MENU index from the button's
 * resource name. The location callback writes into the shared antu fields and into Const.citys and
 * Const.cityid, so other screens see these values only after the first fix has arrived.
 */
package com.dc.at.act;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dc.antu.R;
import com.dc.at.custom.GaoDeGPSLocation;
import com.dc.xandroid.act.template.TemplateModuleHeaderMainFooter;
import com.dc.xandroid.util.CheckVersionUtil;
import com.dc.xandroid.util.Const;
import com.dc.xandroid.util.Util;

import java.util.List;
import java.util.Locale;

/**
 * 首页: the menu of the app's modules, and the location fix that every screen reads from antu.current*.
 */
public class ActHome extends TemplateModuleHeaderMainFooter implements View.OnClickListener {

	/** home_btn_1..12, then home_bottom_btn1..4. */
	private static final Class<?>[] MENU = { ActJJNews.class, ActJJPalm.class, ActBMService.class, ActLife.class,
			ActToAlarm.class, ActCyh.class, ActJTSecretary.class, ActAlarm.class, ActLKShootList.class,
			ActXSLife.class, ActZNCatalog.class, ActYingYongTuiJian.class,
			ActUserInfo.class, ActSetting.class, ActOnlineAskList.class, ActJMInteraction.class };

	/** Further modules, one button each in contLl: label, screen. */
	private static final Object[][] MORE = {
			{ "实时路况", ActLKQueryRead.class },
			{ "所在位置", ActLKPosition.class },
			{ "实名认证", ActUserInfoAuthentication.class },
			{ "手电筒", ActLight.class },
			{ "指南针", ActZnz.class },
			{ "相册", ActAlbum.class },
			{ "信息变更", ActInfoUpdate.class },
			{ "保险服务", ActLifeInsurance.class },
			{ "医疗救助", ActLifeMedicalCare.class },
			{ "餐饮住宿", ActLifeCatering.class },
			{ "图文快报", ActJJNewsImg.class },
			{ "警视风云", ActJJNewsVidio.class },
			{ "景区介绍", ActZJPlayIntroduction.class },
			{ "线路攻略", ActZJPlayLine.class },
			{ "自驾活动", ActZJPlayActivity.class },
			{ "车友聚会", ActChyParty.class },
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tpl_act_home);
		doSth();
	}

	@Override
	public void doSth() {
		for (int i = 1; i <= 12; i++) {
			// The buttons are looked up by name so the loop can number them. The numbering order
			// has to match the order of MENU.
			aq.id(getResources().getIdentifier("home_btn_" + i, "id", getPackageName())).clicked(this);
		}
		for (int i = 1; i <= 4; i++) {
			aq.id(getResources().getIdentifier("home_bottom_btn" + i, "id", getPackageName())).clicked(this);
		}
		LinearLayout more = (LinearLayout) aq.id(R.id.contLl).getView();
		for (Object[] entry : MORE) {
			Button b = new Button(this);
			b.setText((String) entry[0]);
			// The tag holds the target screen class, and onClick checks it before anything else.
			b.setTag(entry[1]);
			b.setOnClickListener(this);
			more.addView(b);
		}
		locate();
		new CheckVersionUtil().checkVersion(this);
	}

	/** Fills antu.current* from the first fix; city and address come from the platform's geocoder. */
	private void locate() {
		GaoDeGPSLocation.getInstance(this, new GaoDeGPSLocation.OnGaoDeGPSLocationListener() {
			@Override
			public void onStart(GaoDeGPSLocation g) {
			}

			@Override
			public void onError(GaoDeGPSLocation g) {
			}

			@Override
			public void onSuccess(Location l, GaoDeGPSLocation g) {
				// The helper is destroyed on the first success, so later fixes never overwrite
				// these values.
				g.destroy();
				antu.currentLatitude = l.getLatitude();
				antu.currentLontitude = l.getLongitude();
				antu.currentAltitude = l.getAltitude();
				antu.currentRadius = l.getAccuracy();
				// currentPoi puts the longitude before the latitude.
				antu.currentPoi = l.getLongitude() + "," + l.getLatitude();
				aq.id(R.id.altitude).text("海拔 " + (int) l.getAltitude() + "m");
				try {
					List<Address> found = new Geocoder(ActHome.this, Locale.CHINA).getFromLocation(l.getLatitude(),
							l.getLongitude(), 1);
					if (found != null && !found.isEmpty()) {
						Address a = found.get(0);
						antu.currentCity = a.getLocality() == null ? "" : a.getLocality();
						// When the address has no lines, getMaxAddressLineIndex returns -1 and the
						// city is used as the address.
						antu.currentAddres = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : antu.currentCity;
						// The located city joins the city chooser and becomes the city the lists are for.
						if (!"".equals(antu.currentCity)) {
							if (!Const.citys.contains(antu.currentCity)) {
								Const.citys.add(antu.currentCity);
							}
							Const.cityid = antu.currentCity;
						}
					}
				} catch (Exception e) {
				}
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		if (v.getTag() instanceof Class) {
			skipPage((Class<?>) v.getTag());
			return;
		}
		String name = getResources().getResourceEntryName(v.getId());
		// All non-digits are stripped to get the button number. home_btn_12 gives 12, which
		// becomes MENU[11]; home_bottom_btn3 gives 3, which becomes 11+3 = MENU[14].
		int n = Integer.parseInt(name.replaceAll("\\D+", ""));
		// An empty antu.id means no one is logged in, so the first bottom button sends the user to
		// the login screen instead.
		if (v.getId() == R.id.home_bottom_btn1 && antu.id.equals(""))
			skipPage(ActLogin.class);
		else
			skipPage(MENU[name.startsWith("home_bottom") ? 11 + n : n - 1]);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the quit dialog and consumes the key, so this screen is never simply
		// finished.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Util.showQuitDlg(this, true);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
