/*
 * Tests the settings screen's push controls through NotificationUtil, which posts or withholds a
 * notification for a JSON push according to the "set_config" preferences: a master switch, sound,
 * and an all-day or custom time window that may cross midnight. It also checks that settings
 * persist when reopened, that a missing ringtone screen is reported, the version check and its
 * failed download, the album and flashlight tools, and the owner and driver forms. Notifications
 * are read back through Robolectric's shadow NotificationManager, and each step cancels earlier
 * ones so counts start from zero.
 */
package com.dc.at.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Environment;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.callback.AbstractAjaxCallback;
import com.dc.AppTestBase;
import com.dc.antu.R;
import com.dc.xandroid.util.CheckVersionUtil;
import com.dc.xandroid.util.CommHelper;
import com.dc.xandroid.util.NotificationUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Settings and push, tools, owner and driver details (the static pages open in MenuTest). */
public class SettingsToolsTest extends AppTestBase {

	/**
	 * uid becomes the tap intent's "id" extra and cont becomes the notification's text.
	 */
	private static final String PUSH = "{\"custom_content\":{\"uid\":\"5\",\"cont\":\"您有一条新的站内信\"}}";

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static NotificationManager manager() {
		return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static ShadowNotificationManager notifications() {
		return shadowOf(manager());
	}

	/** Sets a time through the setting screen's time picker. */
	private static void pick(ActSetting s, int row, int hour, int minute) {
		s.findViewById(row).performClick();
		// The latest dialog is the picker that the row just opened; updateTime followed by the
		// positive button sets the time as a user would.
		TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
		d.updateTime(hour, minute);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void pushIsShownOrHeldBackAsSettingsAllow() {
		ActHome home = open(ActHome.class, new Intent());
		home.findViewById(R.id.home_bottom_btn2).performClick();
		ActSetting setting = next(home, ActSetting.class);
		assertEquals("系统设置", text(setting, R.id.title_center));
		// All-day is on by default, so a push is shown whatever the hour.
		assertTrue(((CompoundButton) setting.findViewById(R.id.tbAllday)).isChecked());

		// Constructing NotificationUtil is enough to post the notification; no other call is made.
		new NotificationUtil(app(), PUSH);
		assertEquals(1, notifications().size());
		Notification n = notifications().getAllNotifications().get(0);
		// contentView is a RemoteViews, so it is inflated into a throwaway parent to read the
		// shown text.
		View shown = n.contentView.apply(app(), new FrameLayout(app()));
		assertEquals("您有一条新的站内信", ((TextView) shown.findViewById(R.id.cont)).getText().toString());
		assertTrue((n.defaults & Notification.DEFAULT_SOUND) != 0);
		// Tapping opens ActZNInbox, with the payload's uid "5" as the id.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(ActZNInbox.class.getName(), tap.getComponent().getClassName());
		assertEquals("5", tap.getStringExtra("id"));

		manager().cancelAll();
		// Switching off stores "switch" as false, and then a push posts nothing.
		setting.findViewById(R.id.tbSwitch).performClick();
		assertFalse(setting.getSharedPreferences("set_config", Context.MODE_PRIVATE).getBoolean("switch", true));
		new NotificationUtil(app(), PUSH);
		assertEquals(0, notifications().size());

		setting.findViewById(R.id.tbSwitch).performClick();
		// With the switch back on and sound off, the next push is posted without DEFAULT_SOUND;
		// get(0) is that push because earlier ones were cancelled.
		setting.findViewById(R.id.tbSound).performClick();
		new NotificationUtil(app(), PUSH);
		assertEquals(0, notifications().getAllNotifications().get(0).defaults & Notification.DEFAULT_SOUND);
	}

	@Test
	public void customWindowAcrossMidnight() {
		ActSetting s = open(ActSetting.class, new Intent());
		SharedPreferences sp = s.getSharedPreferences("set_config", Context.MODE_PRIVATE);
		// Choosing a custom window unchecks all-day.
		s.findViewById(R.id.tbCust).performClick();
		assertFalse(((CompoundButton) s.findViewById(R.id.tbAllday)).isChecked());
		pick(s, R.id.time1, 22, 0);
		pick(s, R.id.time2, 6, 0);
		// With an end before the start, 22:00 to 06:00, the end is shown as next day. The stored
		// "end" takes the form "6:0:30" here, against "23:30:00" for the same-day end below.
		assertEquals("22:00 PM", text(s, R.id.tvTime1));
		assertEquals("第二日 06:00 AM", text(s, R.id.tvTime2));
		assertEquals("6:0:30", sp.getString("end", ""));
		// Moving the start to 23:00 still leaves 06:00 before it, so the end stays marked next
		// day; an end of 23:30 after 23:00 is shown as same day.
		pick(s, R.id.time1, 23, 0);
		assertEquals("第二日 06:00 AM", text(s, R.id.tvTime2));
		pick(s, R.id.time2, 23, 30);
		assertEquals("23:30 PM", text(s, R.id.tvTime2));
		assertEquals("23:30:00", sp.getString("end", ""));

		// windows an hour either side of the clock: one across midnight that holds now, one that does not
		Calendar now = Calendar.getInstance();
		// Worked example at 10:15: the first window, 12:15 to 11:15, crosses midnight and holds
		// 10:15, so a push shows. The second, 11:15 to 09:15, leaves out 09:15–11:15, so none
		// shows. The % 24 keeps hours valid near midnight.
		int h = now.get(Calendar.HOUR_OF_DAY), m = now.get(Calendar.MINUTE);
		pick(s, R.id.time1, (h + 2) % 24, m);
		pick(s, R.id.time2, (h + 1) % 24, m);
		new NotificationUtil(app(), PUSH);
		assertEquals(1, notifications().size());
		manager().cancelAll();
		pick(s, R.id.time1, (h + 1) % 24, m);
		pick(s, R.id.time2, (h + 23) % 24, m);
		new NotificationUtil(app(), PUSH);
		assertEquals(0, notifications().size());
	}

	@Test
	public void settingsSwitchedOffStayOffWhenReopened() {
		ActSetting s = open(ActSetting.class, new Intent());
		// With the switch off, the reopened screen greys the sound label to #a6a6a6, and clicking
		// the sound toggle leaves "sound" reading true.
		s.findViewById(R.id.tbSwitch).performClick();
		ActSetting again = open(ActSetting.class, new Intent());
		assertEquals(Color.parseColor("#a6a6a6"), ((TextView) again.findViewById(R.id.tvSound)).getCurrentTextColor());
		again.findViewById(R.id.tbSound).performClick();
		assertTrue(again.getSharedPreferences("set_config", Context.MODE_PRIVATE).getBoolean("sound", true));
	}

	@Test
	public void ringtoneSettingsMissingIsToldNotCrashed() {
		// checkActivities(true) makes starting an activity that nothing resolves throw, so the
		// beep row must catch the failure and show its toast.
		shadowOf(app()).checkActivities(true);
		ActSetting s = open(ActSetting.class, new Intent());
		s.findViewById(R.id.beep).performClick();
		assertEquals("未找到铃声设置", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void versionCheckTellsWhetherAnUpdateExists() throws Exception {
		ActSetting s = open(ActSetting.class, new Intent());
		AtomicBoolean answered = new AtomicBoolean();
		AbstractAjaxCallback.setNetworkLimit(1); // one network thread: a task queued after the check runs after it
		try {
			for (String ver : new String[] { "1.0", "1.2.3" }) { // as old as the app; one that doesn't parse
				create("version", "ver", ver);
				answered.set(false);
				new CheckVersionUtil().checkVersion(s);
				// A task queued behind the check runs only after the check's request is done, so
				// no dialog by then means none for an equal or unparsable version.
				AbstractAjaxCallback.execute(() -> answered.set(true));
				waitUntil(answered::get);
				assertNull(ShadowDialog.getLatestDialog());
			}
		} finally {
			// The network limit is restored in finally so later tests don't run on one thread.
			AbstractAjaxCallback.setNetworkLimit(4);
		}
		// Version 2.0 comes with a file, so the check offers an update; accepting it downloads
		// those bytes.
		createWithFiles("version", new String[] { "antu.apk" }, "not an apk".getBytes(), "ver", "2.0");
		new CheckVersionUtil().checkVersion(s);
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("当前有新版本，是否升级?", shadowOf(update).getMessage().toString());
		update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitToast("下载失败，请检查网络"); // the file arrives but is no APK signed like the app
		// The download lands in external storage as antu_ plus the current date plus .apk, holding
		// exactly the served bytes.
		File apk = new File(Environment.getExternalStorageDirectory(), "antu_" + CommHelper.getFormedCurDateNoline() + ".apk");
		assertEquals("not an apk", new String(Files.readAllBytes(apk.toPath())));
	}

	@Test
	public void albumShowsCardImagesAndFlashlightToggles() throws Exception {
		// Three JPEGs in DCIM/Camera on mounted storage give the album grid three entries, and
		// overburdenLayout stays hidden.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		dcim.mkdirs();
		for (int i = 0; i < 3; i++) {
			ImageIO.write(new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB), "jpg", new File(dcim, "p" + i + ".jpg"));
		}
		ActHome home = open(ActHome.class, new Intent());
		more(home, "相册").performClick();
		ActAlbum album = next(home, ActAlbum.class);
		GridView grid = album.findViewById(R.id.gridView);
		waitUntil(() -> grid.getAdapter().getCount() == 3);
		assertEquals(View.GONE, album.findViewById(R.id.overburdenLayout).getVisibility());

		FeatureInfo flash = new FeatureInfo();
		flash.name = PackageManager.FEATURE_CAMERA_FLASH;
		// The flash feature is declared before the light screen opens, and the screen's private
		// camera is read by reflection.
		shadowOf(app().getPackageManager()).addSystemAvailableFeature(flash);
		more(home, "手电筒").performClick();
		ActLight light = next(home, ActLight.class);
		Camera camera = ReflectionHelpers.getField(light, "camera");
		// Each tap toggles: first torch mode with preview running, then flash off with preview
		// stopped.
		light.findViewById(R.id.lightLayout).performClick();
		assertEquals("torch", camera.getParameters().getFlashMode());
		assertTrue(shadowOf(camera).isPreviewing());
		light.findViewById(R.id.lightLayout).performClick();
		assertEquals("off", camera.getParameters().getFlashMode());
		assertFalse(shadowOf(camera).isPreviewing());
	}

	@Test
	public void ownerAndDriverDetailsAreSent() throws Exception {
		ActHome home = open(ActHome.class, new Intent());
		more(home, "信息变更").performClick();
		ActInfoUpdate menu = next(home, ActInfoUpdate.class);
		menu.findViewById(R.id.inf_btn_1).performClick();
		ActInfoUudateAll owner = next(menu, ActInfoUudateAll.class);
		assertEquals("机动车所有人信息变更", text(owner, R.id.title_center));
		owner.findViewById(R.id.selectll1).performClick();
		// Types come from a popup list; the item at position 1 fills the type field.
		ListView types = shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.select_lv);
		types.performItemClick(types.getAdapter().getView(1, null, types), 1, 0);
		assertEquals("小型汽车", text(owner, R.id.tv));
		String[] values = { "浙A12345", "杭州市文一路1号", "310000", "0571-88888888", "13912345678" };
		for (int i = 0; i < values.length; i++) {
			((EditText) owner.findViewById(owner.getResources().getIdentifier("et" + (i + 1), "id", owner.getPackageName()))).setText(values[i]);
		}
		owner.findViewById(R.id.go).performClick();
		waitUntil(() -> "信息变更成功".equals(ShadowToast.getTextOfLatestToast()));
		// The server's reply is an array whose element 1 holds the rows, and the first row carries
		// the plate and the phone sent.
		JSONObject row = new JSONArray(post("p_ownerinfo/p_ownerinfo_readAntuownerinfoByPage")).getJSONArray(1).getJSONObject(0);
		assertEquals("浙A12345", row.getString("no"));
		assertEquals("13912345678", row.getString("phone"));

		// the driver's form refuses an empty ID card and sends nothing
		menu.findViewById(R.id.inf_btn_2).performClick();
		ActInfoUudateOne driver = next(menu, ActInfoUudateOne.class);
		assertEquals("驾驶人信息变更", text(driver, R.id.title_center));
		driver.findViewById(R.id.go).performClick();
		assertEquals("请输入您的身份证号码", ShadowToast.getTextOfLatestToast());
		// "[0,[]]" shows that no driver record was sent.
		assertEquals("[0,[]]", post("p_driverinfo/p_driverinfo_readAntudriverinfoByPage"));
	}

	@Test
	public void ownerDetailsTakeEveryMobilePrefix() throws Exception {
		ActInfoUudateAll owner = open(ActInfoUudateAll.class, new Intent().putExtra("name", "机动车所有人信息变更"));
		// "18,12345678" holds a comma, so the phone check rejects it before anything is sent.
		String[] values = { "小型汽车", "浙A12345", "杭州市文一路1号", "310000", "0571-88888888", "18,12345678" };
		int[] ids = { R.id.tv, R.id.et1, R.id.et2, R.id.et3, R.id.et4, R.id.et5 };
		for (int i = 0; i < ids.length; i++) ((TextView) owner.findViewById(ids[i])).setText(values[i]);
		owner.findViewById(R.id.go).performClick();
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		// Phones starting 147, 177 and 182 are each accepted; resetting toasts first lets
		// waitToast see only this round's result.
		for (String phone : new String[] { "14712345678", "17712345678", "18212345678" }) {
			((EditText) owner.findViewById(R.id.et5)).setText(phone);
			ShadowToast.reset();
			owner.findViewById(R.id.go).performClick();
			waitToast("信息变更成功");
		}
	}

	@Test
	public void driverDetailsTakeEveryMobilePrefix() throws Exception {
		ActInfoUudateOne driver = open(ActInfoUudateOne.class, new Intent().putExtra("name", "驾驶人信息变更"));
		String[] values = { "330102199001011234", "杭州市文一路1号", "310000", "0571-88888888" };
		int[] ids = { R.id.et1, R.id.et2, R.id.et3, R.id.et4 };
		for (int i = 0; i < ids.length; i++) ((EditText) driver.findViewById(ids[i])).setText(values[i]);
		for (String phone : new String[] { "14712345678", "17712345678", "18312345678" }) {
			((EditText) driver.findViewById(R.id.et5)).setText(phone);
			ShadowToast.reset();
			driver.findViewById(R.id.go).performClick();
			// No toast straight after the click means the checks passed on the spot, and success
			// arrives later from the server.
			assertNull(ShadowToast.getTextOfLatestToast());
			waitToast("信息变更成功");
		}
	}
}
