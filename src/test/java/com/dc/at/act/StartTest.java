/*
 * Checks the app's start path without the shared test base. The splash screen hands off to the
 * home menu after a delay, and home launches the news screen. A location fix updates the antu
 * coordinates and the altitude label, and the back key asks before quitting. GaoDeGPSLocation
 * keeps a static instance across screens, so one test clears it first and another checks that a
 * second home screen still gets its own fix.
 */
package com.dc.at.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.dc.antu.R;
import com.dc.at.custom.GaoDeGPSLocation;

import java.lang.reflect.Field;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashEndsOnHomeMenu() {
		ActWelcome welcome = Robolectric.buildActivity(ActWelcome.class).setup().get();
		// Idling three seconds runs the splash screen's delayed start of home and its own finish.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(ActHome.class.getName(), next.getComponent().getClassName());
		assertTrue(welcome.isFinishing());

		ActHome home = Robolectric.buildActivity(ActHome.class, next).setup().get();
		assertEquals("新闻时讯", ((TextView) home.findViewById(R.id.home_btn_1)).getText().toString());
		home.findViewById(R.id.home_btn_1).performClick();
		assertEquals(ActJJNews.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void homeTakesTheLocationFix() throws Exception {
		Field single = GaoDeGPSLocation.class.getDeclaredField("gbsLocation"); // the first screen's instance lives on
		single.setAccessible(true);
		// Setting the static field to null makes this home screen create a fresh location
		// instance.
		single.set(null, null);
		ActHome home = Robolectric.buildActivity(ActHome.class).setup().get();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.25);
		fix.setLongitude(120.17);
		fix.setAltitude(12);
		shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		ShadowLooper.idleMainLooper();
		// The fix's coordinates land in the antu state, and the altitude label shows whole metres,
		// e.g. 12 gives "海拔 12m".
		assertEquals(30.25, home.antu.currentLatitude, 1e-9);
		assertEquals(120.17, home.antu.currentLontitude, 1e-9);
		assertEquals("海拔 12m", ((TextView) home.findViewById(R.id.altitude)).getText().toString());
	}

	@Test
	public void aSecondHomeScreenTakesTheFixItself() {
		ActHome first = Robolectric.buildActivity(ActHome.class).setup().get(); // makes the location instance
		ActHome second = Robolectric.buildActivity(ActHome.class).setup().get();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setAltitude(30);
		// The fix goes to the second screen's LocationManager, and that screen's own label
		// updates.
		shadowOf((LocationManager) second.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		ShadowLooper.idleMainLooper();
		assertEquals("海拔 30m", ((TextView) second.findViewById(R.id.altitude)).getText().toString());
	}

	@Test
	public void backKeyOnHomeAsksToQuit() {
		ActHome home = Robolectric.buildActivity(ActHome.class).setup().get();
		// Back opens the quit dialog but leaves the screen running.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dlg.isShowing());
		assertEquals("确定要退出吗?", shadowOf(dlg).getMessage().toString());
		assertTrue(!home.isFinishing());
	}
}
