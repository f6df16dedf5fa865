/*
 * Exercises screens for account registration, login and password change, plus the library's local
 * tables, media unzipping and lyric parsing, form building from an asset, server-filled and
 * grouped lists, speech, location, pull-to-refresh, side menu and text selection. Most tests build
 * a bare Activity and drive one library class directly, the way its callers do. Login state lives
 * in static Const fields shared by all tests, so each test starts logged out, and ParentView's
 * static menu flag is restored after use. Files are written into a temporary folder that JUnit
 * deletes after each test.
 */
package com.dc.at.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dc.AppTestBase;
import com.dc.antu.R;
import com.dc.at.act.dao.MediaDao;
import com.dc.at.act.dao.SmenvocabularyDao;
import com.dc.at.act.dao.StrangeWordDao;
import com.dc.at.act.db.DBOpenHelper;
import com.dc.at.act.entity.Media;
import com.dc.at.act.entity.Smenvocabulary;
import com.dc.at.act.entity.Subtitle;
import com.dc.xandroid.comp.XListView;
import com.dc.xandroid.util.Const;
import com.dc.xandroid.util.CreateWidgetUtil;
import com.dc.xandroid.util.LrcResolve;
import com.dc.xandroid.util.MZipUtil;
import com.dc.xandroid.util.StickyListHeadersUtil;
import com.dc.xandroid.util.TTSUtil;
import com.dc.xandroid.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The screens kept from an older app, and the library classes as their callers use them. */
public class LibraryTest extends AppTestBase {

	/**
	 * A per-test folder for the zip, media and lyric files; JUnit removes it afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Const.id and Const.account are static and survive between tests, so each test starts with
	 * nobody logged in.
	 */
	@Before
	public void loggedOut() {
		Const.id = "";
		Const.account = "";
	}

	@Test
	public void oldScreensRegisterLogInAndChangePassword() {
		ActReg reg = open(ActReg.class, new Intent());
		fill(reg, R.id.etInputPhone, "13900000000", R.id.etInputName, "zhang", R.id.etInputPsw, "123456");
		reg.findViewById(R.id.ivRegSubmit).performClick();
		waitUntil(reg::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());

		ActSet set = open(ActSet.class, new Intent());
		ListView menu = set.findViewById(R.id.lv);
		// The settings menu has five entries; the tests use position 0 and position 4.
		assertEquals(5, menu.getAdapter().getCount());
		// Logged out, the first entry opens the login dialog rather than another screen.
		menu.performItemClick(null, 0, 0);
		AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) login.findViewById(R.id.etDialogLoginText1)).setText("13900000000");
		((EditText) login.findViewById(R.id.etDialogLoginText2)).setText("123456");
		login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> "登录成功！".equals(ShadowToast.getTextOfLatestToast()));
		// A successful login stores the account name, not the phone, in Const.account.
		assertEquals("zhang", Const.account);

		// Once logged in, the same first entry opens the password screen.
		menu.performItemClick(null, 0, 0);
		ActSetPassword psw = next(set, ActSetPassword.class);
		fill(psw, R.id.etSetOldPsw, "123456", R.id.etSetNewPsw, "654321", R.id.etSetNewPswAgain, "654321");
		psw.findViewById(R.id.llUpdatePswSumbit).performClick();
		waitUntil(psw::isFinishing);
		assertEquals("密码修改成功！", ShadowToast.getTextOfLatestToast());
		// Logging in with the new password returns a JSON array, proving the change reached the
		// server.
		assertTrue(post("login", "users.uphone", "13900000000", "users.upsw", "654321").startsWith("["));

		menu.performItemClick(null, 4, 4);
		ActSetAbout about = next(set, ActSetAbout.class);
		assertEquals("1.0", ((TextView) about.findViewById(R.id.tvAboutVersions)).getText().toString());
	}

	@Test
	public void oldRegisterAndPasswordFormsCheckTheirFields() {
		// Registers li beforehand, so the last register attempt below collides with it.
		post("reg", "users.uname", "li", "users.upsw", "123456", "users.uphone", "13900000001");
		ActReg reg = open(ActReg.class, new Intent());
		// Checks run in order: blanks first, then phone format, then password length, then the
		// server's duplicate check.
		reg.findViewById(R.id.ivRegSubmit).performClick();
		assertEquals("亲，请认真填写手机号、您的真实姓名和密码！", ShadowToast.getTextOfLatestToast());
		fill(reg, R.id.etInputPhone, "1390000", R.id.etInputName, "li", R.id.etInputPsw, "123456");
		reg.findViewById(R.id.ivRegSubmit).performClick();
		assertEquals("手机号码格式不正确！", ShadowToast.getTextOfLatestToast());
		// Only the listed fields change; the name keeps "li" from the previous fill.
		fill(reg, R.id.etInputPhone, "13900000001", R.id.etInputPsw, "12345");
		reg.findViewById(R.id.ivRegSubmit).performClick();
		assertEquals("密码长度错误", ShadowToast.getTextOfLatestToast());
		fill(reg, R.id.etInputPsw, "123456");
		reg.findViewById(R.id.ivRegSubmit).performClick();
		waitUntil(() -> "用户名或手机号码已存在！".equals(ShadowToast.getTextOfLatestToast()));

		Const.account = "li";
		ActSetPassword psw = open(ActSetPassword.class, new Intent());
		fill(psw, R.id.etSetOldPsw, "123456", R.id.etSetNewPsw, "654321", R.id.etSetNewPswAgain, "654322");
		psw.findViewById(R.id.llUpdatePswSumbit).performClick();
		// The mismatch is caught on the phone, so the toast is already there without waiting.
		assertEquals("两次输入的密码不一致！", ShadowToast.getTextOfLatestToast());
		fill(psw, R.id.etSetOldPsw, "000000", R.id.etSetNewPswAgain, "654321");
		psw.findViewById(R.id.llUpdatePswSumbit).performClick();
		// The wrong old password is only found by the server, hence the wait, and the screen stays
		// open afterwards.
		waitUntil(() -> "旧密码有误！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(psw.isFinishing());
	}

	@Test
	public void emptyNewPasswordIsRefused() {
		post("reg", "users.uname", "zhao", "users.upsw", "123456", "users.uphone", "13900000002");
		Const.account = "zhao";
		ActSetPassword psw = open(ActSetPassword.class, new Intent());
		// Only the old password is filled, leaving both new fields empty.
		fill(psw, R.id.etSetOldPsw, "123456");
		psw.findViewById(R.id.llUpdatePswSumbit).performClick();
		assertEquals("密码至少6位", ShadowToast.getTextOfLatestToast());
		// The old password still logs in, so nothing was changed.
		assertTrue(post("login", "users.uphone", "13900000002", "users.upsw", "123456").startsWith("["));
	}

	@Test
	public void daosStoreReadUpdateDeleteAndUpgradeEmptiesTables() {
		Activity ctx = Robolectric.setupActivity(Activity.class);
		SmenvocabularyDao words = new SmenvocabularyDao(ctx);
		for (String w : new String[] { "apple", "banana", "cherry" }) assertTrue(words.insert(word(w, "u1")));
		assertEquals(3, words.count("u1"));
		// Three rows in, getPageOne(u1, 2, 1) lands on the second, banana, and getPageData(u1, 2,
		// 2) yields a last page of one row.
		assertEquals("banana", words.getPageOne("u1", 2, 1).getName());
		assertEquals(1, words.getPageData("u1", 2, 2).size());
		Smenvocabulary changed = word("apple", "u1");
		changed.setCont("苹果（水果）");
		// The row is found through its vocid, "v-apple".
		assertTrue(words.update(changed, "v-apple"));
		assertEquals("苹果（水果）", words.readAll("u1").get(0).getCont());
		// Deleting the volume removes all its words, so reading it back gives null.
		assertTrue(words.delVol("u1"));
		assertNull(words.read("u1"));

		StrangeWordDao strange = new StrangeWordDao(ctx);
		strange.insert(word("pear", "u2"));
		strange.insert(word("peach", "u2"));
		// The fuzzy query matches both pear and peach on their shared prefix.
		assertEquals(2, strange.fuzzyQuery("pea").size());
		assertTrue(strange.delete("v-pear"));
		assertFalse(strange.existData("v-pear"));
		// With pear deleted, peach is the only row on the first page of ten.
		assertEquals("peach", strange.getPageData(1, 10).get(0).get("name"));

		MediaDao media = new MediaDao(ctx);
		media.insert(media("lesson1", "mp4"));
		media.insert(media("lesson2", "mp4"));
		// Version and renew flag are changed separately, each matched by name and type.
		assertTrue(media.updateVer("2", "lesson1"));
		assertTrue(media.updateRenew("1", "mp4", "lesson1"));
		Media read = media.read("mp4", "lesson1");
		assertEquals("2", read.getVer());
		assertEquals("1", read.getRenew());
		assertTrue(media.delete("lesson2", "mp4"));
		assertEquals(1, media.readAll("mp4").size());
		assertTrue(media.delAllData());
		assertEquals(0, media.readAll("mp4").size());

		// Rows are stored in two tables before the upgrade to show that it empties both.
		media.insert(media("lesson3", "mp3"));
		strange.insert(word("plum", "u3"));
		DBOpenHelper helper = new DBOpenHelper(ctx);
		// Upgrading from version 2 to 3 drops the stored data of these tables.
		helper.onUpgrade(helper.getWritableDatabase(), 2, 3);
		assertEquals(0, media.readAll("mp3").size());
		assertEquals(0, strange.getPageData(1, 10).size());
	}

	@Test
	public void mediaZipUnpacksBesideItselfAndItsLyricsParse() throws Exception {
		File zip = tmp.newFile("lesson.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// The entry's name and upper-case extension differ from the media name, so the check
			// below shows the unpacked file is renamed to lesson.mp4.
			out.putNextEntry(new ZipEntry("v.MP4"));
			out.write(new byte[] { 0, 0, 0, 24 });
			out.putNextEntry(new ZipEntry("v.lrc"));
			// The lyrics are GBK-encoded; each line is "[mm:ss.xx]Chinese]English", and the [ti:]
			// tag line yields no subtitle.
			out.write("[ti:Lesson]\r\n[00:01.50]你好]Hello\r\n[01:02.05]再见]Goodbye\r\n".getBytes(Charset.forName("GBK")));
		}
		Media m = media("lesson", "mp4");
		List<Object[]> done = new ArrayList<>();
		MZipUtil unzip = new MZipUtil();
		unzip.setZipCallBack(new MZipUtil.MZipCallBack() {
			public void callback(File f, String name, Media med) { done.add(new Object[] { f, name, med }); }
			public void start() {}
			public void error() {}
		});
		unzip.decompressionZip(zip.getPath(), m, Robolectric.setupActivity(Activity.class));
		// Unzipping finishes off the calling thread, so the test waits for the callback.
		waitUntil(() -> !done.isEmpty());
		File video = (File) done.get(0)[0];
		assertEquals("lesson.mp4", done.get(0)[1]);
		assertEquals(new File(tmp.getRoot(), "lesson.mp4"), video);
		// The file lands beside the zip, and the zip is deleted afterwards.
		assertTrue(video.exists() && !zip.exists());

		// The lyrics are found from the video's path, using the same base name with .lrc.
		List<Subtitle> subs = new LrcResolve().resolve(video.getPath());
		assertEquals(2, subs.size());
		// "00:01.50" gives 1 s plus 50 hundredths = 1500 ms; "01:02.05" gives 62 s plus 5
		// hundredths = 62050 ms.
		assertEquals(1500, subs.get(0).getTime());
		assertEquals("你好", subs.get(0).getCnword());
		assertEquals("Goodbye", subs.get(1).getEnword());
		assertEquals(62050, subs.get(1).getTime());

		File song = tmp.newFile("song.mp3");
		// This lyric file is UTF-8 with a byte-order mark, unlike the GBK file above, and still
		// parses to the Chinese text.
		Files.write(new File(tmp.getRoot(), "song.lrc").toPath(),
				"\uFEFF[00:02.00]早上好]Good morning\n".getBytes("UTF-8"));
		assertEquals("早上好", new LrcResolve().resolve(song.getPath()).get(0).getCnword());
	}

	@Test
	public void formRowsBuiltFromAnAssetInRowAndSeqOrder() {
		Activity a = Robolectric.setupActivity(Activity.class);
		LinearLayout root = new LinearLayout(a);
		root.setId(R.id.contLl);
		a.setContentView(root);
		// Rows are built from the asset widget_reg.txt into the container with id contLl.
		CreateWidgetUtil.createWidget(a, R.id.contLl, "widget_reg.txt");
		// The built rows sit in one group added as the container's first child.
		ViewGroup rows = (ViewGroup) root.getChildAt(0);
		assertEquals(3, rows.getChildCount());
		ViewGroup row1 = (ViewGroup) rows.getChildAt(0), row2 = (ViewGroup) rows.getChildAt(1);
		assertEquals("姓名", ((TextView) row1.getChildAt(0)).getText().toString());
		assertEquals("请输入姓名", ((EditText) row1.getChildAt(1)).getHint().toString());
		assertEquals("性别", ((TextView) row2.getChildAt(0)).getText().toString());
		assertEquals(2, ((RadioGroup) row2.getChildAt(1)).getChildCount());
		// The agreement checkbox sits two levels deeper inside its row.
		CheckBox agree = (CheckBox) ((ViewGroup) ((ViewGroup) rows.getChildAt(2)).getChildAt(0)).getChildAt(0);
		assertEquals("同意用户协议", agree.getText().toString());
		// Built inputs are also kept in CreateWidgetUtil.comp under their field names.
		assertTrue(CreateWidgetUtil.comp.get("name") instanceof EditText);
	}

	@Test
	public void listsFilledFromTheServerAndGroupedUnderHeaders() {
		create("news", "title", "第一条", "name", "");
		// Only this row has a name; the first row's name is empty.
		create("news", "title", "第二条", "name", "要闻");
		Activity a = Robolectric.setupActivity(Activity.class);
		XListView xlv = new XListView(a);
		List<Map<String, Object>> data = new ArrayList<>();
		// The key "name|title" takes the name when it is set and falls back to the title
		// otherwise.
		BaseAdapter adapter = new SimpleAdapter(a, data, R.layout.at_act_guide_item, new String[] { "name|title" },
				new int[] { R.id.tv });
		Map<String, String> params = new HashMap<>();
		params.put("pageNum", "1");
		Util.genLvData(new AQuery(a), HOST + "p_news/p_news_readAntunewsByPage", params, 1,
				new String[] { "id", "name|title" }, data, xlv, adapter, true);
		// The server rows arrive newest first: 要闻 comes from the second row's name, and 第一条 is the
		// first row's title, because its name is empty.
		waitUntil(() -> data.size() == 2);
		assertEquals("要闻", data.get(0).get("name|title"));
		assertEquals("第一条", data.get(1).get("name|title"));
		assertTrue(xlv.getAdapter() != null);
		// Filling the list also stamps the pull header's refresh time.
		assertTrue(((TextView) xlv.findViewById(R.id.xlistview_header_time)).getText().length() > 0);

		// Each word is grouped under its first letter, and a header shows only on the first row of
		// each group.
		ListView sticky = StickyListHeadersUtil.createStickList(a, new String[] { "Apple", "Avocado", "Banana" });
		sticky.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		// Laying out at 480 by 800 makes the list build its visible rows.
		sticky.layout(0, 0, 480, 800);
		assertEquals(3, sticky.getChildCount());
		assertEquals(List.of("A", "Apple"), shownTexts(sticky.getChildAt(0)));
		assertEquals(List.of("Avocado"), shownTexts(sticky.getChildAt(1)));
		assertEquals(List.of("B", "Banana"), shownTexts(sticky.getChildAt(2)));
	}

	/** The texts of a row's TextViews, top to bottom. */
	private static List<String> shownTexts(View row) {
		// Walks the tree depth first, parent before children, so a header's letter comes before
		// its row's word.
		List<String> texts = new ArrayList<>();
		if (row instanceof TextView) texts.add(((TextView) row).getText().toString());
		for (int i = 0; row instanceof ViewGroup && i < ((ViewGroup) row).getChildCount(); i++) {
			texts.addAll(shownTexts(((ViewGroup) row).getChildAt(i)));
		}
		return texts;
	}

	@Test
	public void speechChecksForVoiceDataAndOffersHelpWhenMissing() {
		Activity a = Robolectric.setupActivity(Activity.class);
		TTSUtil tts = new TTSUtil(a);
		// Before speaking, the helper starts the check for installed voice data, expecting a
		// result back.
		tts.speakWords("hello");
		Intent check = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.getAction());
		// The missing-data result leads to a dialog with that title instead of speaking.
		tts.onActResult(0, TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_DATA, null);
		assertEquals("TTS初始化失败", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
	}

	@Test
	public void speechTakesUsEnglishWhenTheEngineHasIt() {
		// The engine reports US English available before the helper picks its language.
		org.robolectric.shadows.ShadowTextToSpeech.addLanguageAvailability(java.util.Locale.US);
		Activity a = Robolectric.setupActivity(Activity.class);
		// A passed check makes the helper create the engine.
		new TTSUtil(a).onActResult(0, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
		TextToSpeech engine = org.robolectric.shadows.ShadowTextToSpeech.getLastTextToSpeechInstance();
		// The language is set only once the engine reports ready.
		shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS); // the engine is ready
		assertEquals(java.util.Locale.US, shadowOf(engine).getCurrentLanguage());
	}

	@Test
	public void locationStartedTwiceReportsItsFixOnceAndNoLateError() {
		Activity a = Robolectric.setupActivity(Activity.class);
		List<String> calls = new ArrayList<>();
		com.dc.at.custom.GaoDeGPSLocation gps = new com.dc.at.custom.GaoDeGPSLocation(a,
				new com.dc.at.custom.GaoDeGPSLocation.OnGaoDeGPSLocationListener() {
					public void onStart(com.dc.at.custom.GaoDeGPSLocation g) { calls.add("start"); }
					public void onError(com.dc.at.custom.GaoDeGPSLocation g) { calls.add("error"); }
					public void onSuccess(android.location.Location l, com.dc.at.custom.GaoDeGPSLocation g) { calls.add("fix"); }
				});
		// The first start; twenty seconds pass with no fix.
		gps.start();
		org.robolectric.shadows.ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.SECONDS);
		// The restart comes before the first start's thirty seconds are up.
		gps.start();
		org.robolectric.shadows.ShadowLooper.idleMainLooper(15, java.util.concurrent.TimeUnit.SECONDS); // the first 30 s are over
		// One fix after both starts must be reported once, and the sixty seconds that follow must
		// bring no error from either start.
		shadowOf((android.location.LocationManager) a.getSystemService(android.content.Context.LOCATION_SERVICE))
				.simulateLocation(new android.location.Location(android.location.LocationManager.GPS_PROVIDER));
		org.robolectric.shadows.ShadowLooper.idleMainLooper(60, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals(List.of("start", "start", "fix"), calls);
	}

	@Test
	public void failedListAndGridRequestsEndTheirRefresh() throws Exception {
		Activity a = Robolectric.setupActivity(Activity.class);
		com.miloisbadboy.view.PullToRefreshView ptrv = new com.miloisbadboy.view.PullToRefreshView(a);
		// The pull view gets the id ptrvGv so it can be found in the activity by that id.
		ptrv.setId(R.id.ptrvGv);
		android.widget.GridView gv = new android.widget.GridView(a);
		ptrv.addView(gv);
		a.setContentView(ptrv);
		XListView xlv = new XListView(a);
		List<Map<String, Object>> data = new ArrayList<>();
		BaseAdapter adapter = new SimpleAdapter(a, data, R.layout.at_act_guide_item, new String[] { "title" },
				new int[] { R.id.tv });
		String url = HOST + "p_news/p_news_readAntunewsByPage";
		// A header pull runs both list helpers, the XListView one and the grid one, while a footer
		// pull runs only the grid one, asking for page 1 in more mode.
		ptrv.setOnHeaderRefreshListener(p -> {
			Util.genLvData(new AQuery(a), url, new HashMap<>(), 1, new String[] { "title" }, data, xlv, adapter, true);
			Util.genLvData(new AQuery(a), url, new HashMap<>(), 1, new String[] { "title" }, data, ptrv, gv, adapter, true, 0, null);
		});
		ptrv.setOnFooterRefreshListener(p -> Util.genLvData(new AQuery(a), url, new HashMap<>(), 1,
				new String[] { "title" }, data, ptrv, gv, adapter, false, 1, null));
		// Both pulls run without a network; the helpers must end their refresh even though the
		// request fails.
		pullOffline(a, true);
		pullOffline(a, false);
		// No row is added by a failed request.
		assertEquals(0, data.size());
	}

	@Test
	public void fileNamesTakenFromUpperCaseExtensionsAndBareSources() throws Exception {
		File song = tmp.newFile("song.MP3");
		// The extension is upper case yet song.lrc is still found beside it.
		Files.write(song.toPath(), new byte[] { 'I', 'D', '3', 4, 0 });
		// This lyric file is GBK-encoded with no byte-order mark.
		Files.write(new File(tmp.getRoot(), "song.lrc").toPath(), "[00:02.00]早上好]Good morning\n".getBytes("GBK"));
		List<Subtitle> subs = new LrcResolve().resolve(song.getPath());
		assertEquals(1, subs.size());
		assertEquals("早上好", subs.get(0).getCnword());

		// The first img src becomes the file name under the prefix "p/".
		assertEquals("p/c.jpg", Util.get1stImgTag("<p><img src=\"c.jpg\"></p>", "p/", "d.jpg"));
		// Only the last path segment of the source is kept, so "/a/b/c.jpg" gives c.jpg.
		assertEquals("p/c.jpg", Util.get1stImgTag("<img src=\"/a/b/c.jpg\">", "p/", "d.jpg"));
		// With no src, the default file name is used under the prefix.
		assertEquals("p/d.jpg", Util.get1stImgTag("<img alt=\"x\">", "p/", "d.jpg"));
	}

	@Test
	public void sideMenuTakesTheRealWidthAndOpensOnlyOnASwipe() {
		Activity a = Robolectric.setupActivity(Activity.class);
		com.dc.xandroid.comp.ParentView side = new com.dc.xandroid.comp.ParentView(a);
		// On a 720 by 1280 screen the menu child takes 240 and the content keeps the full 720.
		side.setScreen(720, 1280);
		assertEquals(240, side.getChildAt(0).getLayoutParams().width);
		assertEquals(720, side.getChildAt(1).getLayoutParams().width);
		com.dc.xandroid.comp.CustListView list = new com.dc.xandroid.comp.CustListView(a);
		list.setParentView(side);
		try {
			for (View v : new View[] { side, list }) {
				// A press at x 100 and a release at 300 is a swipe right of 200.
				v.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 100, 10, 0));
				v.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 300, 10, 0));
				assertTrue(com.dc.xandroid.comp.ParentView.isMeuuOpen); // swiped right
				// A press alone, at x 500, leaves the menu as it was.
				v.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 500, 10, 0));
				assertTrue(com.dc.xandroid.comp.ParentView.isMeuuOpen); // a touch alone changes nothing
				// Releasing at 300 after pressing at 500 is a swipe left of 200.
				v.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 300, 10, 0));
				assertFalse(com.dc.xandroid.comp.ParentView.isMeuuOpen); // swiped left
			}
		} finally {
			// The menu flag is static, so it is reset here even if an assertion fails.
			com.dc.xandroid.comp.ParentView.isMeuuOpen = false;
		}
	}

	@Test
	public void chooseTextMenuOpensWithABackwardOrNoSelection() throws Exception {
		Activity a = Robolectric.setupActivity(Activity.class);
		com.dc.xandroid.comp.CustChooseTextView tv = new com.dc.xandroid.comp.CustChooseTextView(a);
		org.robolectric.fakes.RoboMenu items = new org.robolectric.fakes.RoboMenu(a);
		// Menu calls are passed to the RoboMenu; any other ContextMenu call returns the proxy
		// itself, so chained calls keep working.
		android.view.ContextMenu menu = (android.view.ContextMenu) java.lang.reflect.Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { android.view.ContextMenu.class },
				(proxy, m, args) -> m.getDeclaringClass() == android.view.Menu.class ? m.invoke(items, args) : proxy);
		// The menu method is not public, so it is called by reflection.
		java.lang.reflect.Method open = com.dc.xandroid.comp.CustChooseTextView.class
				.getDeclaredMethod("onCreateContextMenu", android.view.ContextMenu.class);
		open.setAccessible(true);
		tv.setText("apple pie");
		// The first call runs with no selection at all and must not throw.
		android.text.Selection.removeSelection(tv.getText());
		open.invoke(tv, menu);
		// The anchor at 5 and the end at 0 make a backward selection.
		tv.setSelection(5, 0); // selected from right to left
		open.invoke(tv, menu);
		// Both calls add to the same RoboMenu; the first item is checked.
		assertEquals("翻译", items.getItem(0).getTitle().toString());
	}

	@Test
	public void adapterRowsAndAdsShowTheirPictures() {
		Activity a = Robolectric.setupActivity(Activity.class);
		List<Map<String, Object>> rows = new ArrayList<>();
		Map<String, Object> row = new HashMap<>();
		row.put("img", HOST + "upload/a.png");
		row.put("title", "标题");
		rows.add(row);
		com.dc.xandroid.comp.CustBasePPwinAdapter adapter = new com.dc.xandroid.comp.CustBasePPwinAdapter(a, rows,
				R.layout.at_act_news_img_item, new String[] { "img", "title" },
				new int[] { R.id.news_img_item_iv, R.id.news_img_item_tv1 });
		View shown = adapter.getView(0, null, null);
		// The image view is tagged with the picture's URL, which AQuery uses when it loads the
		// image.
		assertEquals(HOST + "upload/a.png", shown.findViewById(R.id.news_img_item_iv).getTag(AQuery.TAG_URL));

		android.os.Bundle b = new android.os.Bundle();
		b.putString("id", "1");
		b.putString("imgs", "");
		b.putString("location", "[108.3,22.8]");
		ActLifeRepairRead read = open(ActLifeRepairRead.class, new Intent().putExtras(b));
		// The empty address is skipped, so only one page is made.
		read.getAd(new String[] { "", HOST + "upload/b.png" });
		assertEquals(1, ((android.support.v4.view.ViewPager) read.findViewById(R.id.pagers)).getAdapter().getCount());
		// An empty list of addresses must not throw.
		read.getAd(new String[0]);
	}

	private static Smenvocabulary word(String name, String volid) {
		Smenvocabulary w = new Smenvocabulary();
		// The vocid "v-" plus the word is what update, delete and existData are given in the
		// tests.
		w.setVocid("v-" + name);
		w.setVolid(volid);
		w.setName(name);
		w.setCont(name + "的释义");
		return w;
	}

	private static Media media(String name, String type) {
		Media m = new Media();
		m.setName(name);
		m.setType(type);
		// Version 1 and renew 0 are the starting values the updates in the DAO test change to 2
		// and 1.
		m.setVer("1");
		m.setRenew("0");
		return m;
	}

	/** Types into the EditTexts: id, text, id, text... */
	private static void fill(Activity a, Object... idText) {
		// Pairs are read two at a time, id then text; an odd count would leave a last id without
		// text.
		for (int i = 0; i < idText.length; i += 2) {
			((EditText) a.findViewById((Integer) idText[i])).setText((String) idText[i + 1]);
		}
	}
}
