package com.dc.at.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.dc.antu.R;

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
	public void backKeyOnHomeAsksToQuit() {
		ActHome home = Robolectric.buildActivity(ActHome.class).setup().get();
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dlg.isShowing());
		assertEquals("确定要退出吗?", shadowOf(dlg).getMessage().toString());
		assertTrue(!home.isFinishing());
	}
}
