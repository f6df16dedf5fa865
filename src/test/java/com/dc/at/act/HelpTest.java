/*
 * Drives the help menu's screens end to end: law firms and their lawyers, hospitals, towing,
 * insurers' phones and the emergency numbers. Each test seeds server rows through place() or
 * create(), then opens a screen and walks from it with tap(), firstRow() and next(), waiting on
 * list rows because every list fills asynchronously from the server. The user's position is fixed
 * before each test, so distance sorts and drawn routes start from a known point. Stored locations
 * are "[longitude,latitude]", while routes and markers are read back as "latitude,longitude"
 * through at().
 */
package com.dc.at.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.dc.AppTestBase;
import com.dc.antu.R;
import com.dc.xandroid.util.Const;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The help menu's phones, legal advice, medical aid and towing, with reviews, maps and routes. */
public class HelpTest extends AppTestBase {

	/**
	 * Fixes the user at 23.13, 113.26 before each test; routes drawn later begin at this point
	 * ("23.13,113.26"), and distance tabs measure from it.
	 */
	@Before
	public void here() {
		antu.currentLatitude = 23.13;
		antu.currentLontitude = 113.26;
		antu.currentCity = "广州市";
	}

	@Test
	public void lawyerReviewedAndPlacesRouted() throws Exception {
		// The firm is a types 0 row, so it shows on the law list; the lawyer below is a types 2
		// row tied to it through pid 1, so it appears only under the firm's team screen.
		place("lawhelp", "明理律师事务所", "[113.27,23.14]", "types", "0", "scoreprof", "5", "scoreserv", "4", "scorepromise", "3");
		place("lawhelp", "王律师", "[113.27,23.14]", "types", "2", "pid", "1", // the firm is the first row stored
				"scoreprof", "4", "scoreserv", "4", "scorepromise", "5");
		place("hospital", "市第一人民医院", "[113.30,23.10]", "scoreenv", "4", "scoreserv", "5");
		place("dragcar", "速达拖车", "[113.20,23.20]", "scoreqa", "3", "scoreserv", "4", "scoreprice", "5");
		login("falv01", "nick", "falv01");

		ActHome home = open(ActHome.class, new Intent());
		ActAlarm alarm = tap(home, R.id.home_btn_8, ActAlarm.class);
		ActFaLvZiXun law = tap(alarm, R.id.btn3, ActFaLvZiXun.class);
		// The firm's team list is the lawyer screen's entry point; the firm's own detail keeps its
		// team button visible, unlike the lawyer's.
		ActFaLvZiXunDetails firm = next(firstRow(law, R.id.contLl1), ActFaLvZiXunDetails.class);
		ActLvShiTuanDui team = tap(firm, R.id.lvshituanduiBtn, ActLvShiTuanDui.class);
		// The lawyer's controller is kept so the screen can be paused and resumed after a review
		// is posted, which makes it reload its comment count and list.
		ActivityController<ActFaLvZiXunDetails> lc = controller(firstRow(team, R.id.contLl1), ActFaLvZiXunDetails.class);
		ActFaLvZiXunDetails lawyer = lc.get();
		assertEquals("王律师", text(lawyer, R.id.title));
		// The rating is the mean of the three scores: (4 + 4 + 5) / 3 = 4.33, so 4.3 passes within
		// the 0.05 tolerance.
		assertEquals(4.3f, ((RatingBar) lawyer.findViewById(R.id.rating1)).getRating(), 0.05f);
		assertEquals(View.GONE, lawyer.findViewById(R.id.lvshituanduiBtn).getVisibility());

		ActFaLvZiXunIWillComment form = tap(lawyer, R.id.go, ActFaLvZiXunIWillComment.class);
		((EditText) form.findViewById(R.id.et)).setText("专业又耐心");
		// A score choice on the form; together with the form's other scores the stored review's
		// three scores sum to 14, checked below as 14 / 3.
		form.findViewById(R.id.flavor_4).performClick();
		form.findViewById(R.id.go).performClick();
		// The form closes itself only after the server accepted the review, so waiting for
		// isFinishing also waits for the save.
		waitUntil(form::isFinishing);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		// Without this pause and resume the lawyer screen would still show the count and rows it
		// loaded before the review existed.
		lc.pause().resume();
		// Waits for the lawyer's first review row, taps it and opens the full review list.
		ActFaLvZiXunComment all = next(firstRow(lawyer, R.id.contLl), ActFaLvZiXunComment.class);
		assertEquals("点评（共1条）", text(lawyer, R.id.comment));
		View review = row(all, R.id.contLl);
		assertEquals("falv01", text(review, R.id.title));
		assertEquals("专业又耐心", text(review, R.id.adress));
		assertEquals(14 / 3f, ((RatingBar) review.findViewById(R.id.rating)).getRating(), 0.05f);

		ActYiLiaoJiuZhu hospitals = tap(alarm, R.id.btn4, ActYiLiaoJiuZhu.class);
		ActYiLiaoJiuZhuDetials hospital = next(firstRow(hospitals, R.id.contLl1), ActYiLiaoJiuZhuDetials.class);
		// Hospitals show two scores, service before environment, each separated by three spaces.
		assertEquals("服务：5   环境：4", text(hospital, R.id.score));
		// The route runs from the fixed position to the hospital's stored "[113.30,23.10]"; the
		// coordinates swap order, and doubles print without trailing zeros, giving "23.1,113.3".
		assertEquals(List.of("23.13,113.26", "23.1,113.3"), route(tap(hospital, R.id.btn2, ActRouteMap.class)));
		ViewGroup spot = tap(hospital, R.id.addr, ActLocationMap.class).findViewById(R.id.mapLl);
		// The location screen puts a map as the first child of mapLl; its first overlay is the
		// marker on the hospital.
		assertEquals("23.1,113.3", at(((Marker) ((MapView) spot.getChildAt(0)).getMap().getOverlays().get(0)).getPosition()));

		ActTuoCheFuWu tows = tap(alarm, R.id.btn5, ActTuoCheFuWu.class);
		ActTuoCheFuWuDetails tow = next(firstRow(tows, R.id.contLl1), ActTuoCheFuWuDetails.class);
		// Towing shows three scores in quality, service, price order.
		assertEquals("质量：3   服务：4   最实惠：5", text(tow, R.id.score));
		assertEquals(List.of("23.13,113.26", "23.2,113.2"), route(tap(tow, R.id.btn3, ActRouteMap.class)));
	}

	@Test
	public void lawListsByTabCategorySortAndDistance() throws Exception {
		// All three firms score 9 in total but differ per score and in distance, so each tab's
		// order shows which field it sorts by.
		place("lawhelp", "甲所", "[113.50,23.40]", "types", "0", "cates", "劳动纠纷", "scoreserv", "5", "scoreprof", "1", "scorepromise", "3");
		place("lawhelp", "乙所", "[113.26,23.13]", "types", "0", "cates", "婚姻家庭", "scoreserv", "1", "scoreprof", "5", "scorepromise", "3");
		place("lawhelp", "丙所", "[114.50,24.40]", "types", "0", "cates", "婚姻家庭", "scoreserv", "3", "scoreprof", "3", "scorepromise", "3");
		place("lawhelp", "丁所", "[113.26,23.13]", "types", "1", "cates", "婚姻家庭", "scoreserv", "3", "scoreprof", "3", "scorepromise", "3");
		ActFaLvZiXun law = open(ActFaLvZiXun.class, new Intent());
		ViewGroup rows = law.findViewById(R.id.contLl1);
		waitUntil(() -> rows.getChildCount() == 3);
		// The default order is newest first: the rows were stored 甲, 乙, 丙, so they list 丙, 乙, 甲,
		// and 丁 is missing because it is types 1.
		assertEquals(List.of("丙所", "乙所", "甲所"), names(rows));
		// Sorted by service descending: 甲 5, 丙 3, 乙 1.
		assertEquals(List.of("甲所", "丙所", "乙所"), tap(law, R.id.type3, 3));
		// Sorted by the professional score descending: 乙 5, 丙 3, 甲 1.
		assertEquals(List.of("乙所", "丙所", "甲所"), tap(law, R.id.type4, 3));
		// Sorted by distance: 乙 sits on the user's position, 甲 about 0.3 degrees away, 丙 more than
		// a degree away.
		assertEquals(List.of("乙所", "甲所", "丙所"), tap(law, R.id.type2, 3));
		// The second list holds only types 1 rows, which here is 丁 alone.
		assertEquals(List.of("丁所"), tap(law, R.id.btn2, 1));

		// Returns to the types 0 list before filtering, so the category filter works on the three
		// firms.
		tap(law, R.id.btn1, 3);
		law.findViewById(R.id.type1).performClick();
		// The category chooser is a popup window, so its list is reached through the application's
		// latest popup rather than through the activity.
		ListView cates = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.select_lv);
		// Picks the second entry, which the label check below shows to be 婚姻家庭.
		cates.performItemClick(null, 1, 0);
		// Waiting on the row count alone could stop on a list still being replaced, so the first
		// name is checked too.
		waitUntil(() -> rows.getChildCount() == 2 && names(rows).get(0).equals("丙所"));
		assertEquals(List.of("丙所", "乙所"), names(rows));
		assertEquals("婚姻家庭", text(law, R.id.type1));

		// nearby answers a bare row list; "全部" goes back to the paged list that the other tabs read
		place("hospital", "远医院", "[114.00,24.00]", "scoreenv", "3", "scoreserv", "3");
		// Stored between the far and the new hospital so the distance order and the newest-first
		// order differ.
		place("hospital", "近医院", "[113.26,23.13]", "scoreenv", "3", "scoreserv", "3");
		place("hospital", "新医院", "[113.60,23.50]", "scoreenv", "3", "scoreserv", "3");
		ActYiLiaoJiuZhu hospitals = open(ActYiLiaoJiuZhu.class, new Intent());
		// Nearest first: 近 lies on the user, 新 about half a degree away, 远 about a degree.
		assertEquals(List.of("近医院", "新医院", "远医院"), tap(hospitals, R.id.type1, 3));
		// Newest first by storage order: 新 was stored last, 远 first.
		assertEquals(List.of("新医院", "近医院", "远医院"), tap(hospitals, R.id.type4, 3));
	}

	@Test
	public void reviewNeedsLoginAndText() throws Exception {
		// Opens the towing detail straight from its extras, with nobody logged in.
		Intent it = new Intent().putExtra("id", "7").putExtra("name", "速达拖车").putExtra("imgs", "")
				.putExtra("location", "[113.20,23.20]").putExtra("addres", "机场路1号");
		ActTuoCheFuWuDetails tow = open(ActTuoCheFuWuDetails.class, it);
		tow.findViewById(R.id.go).performClick();
		// Reviewing without a login shows a dialog and starts no form.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(tow).getNextStartedActivity());

		login("yl01", "nick", "yl01");
		ActYiLiaoJiuZhuIWillComment form = open(ActYiLiaoJiuZhuIWillComment.class, new Intent().putExtra("id", "9"));
		// The hospital form hides the first score row, leaving the environment and service scores
		// only.
		assertEquals(View.GONE, form.findViewById(R.id.scorell1).getVisibility());
		form.findViewById(R.id.go).performClick();
		// Empty text is refused before anything is sent.
		assertEquals("请输入您的评价", ShadowToast.getTextOfLatestToast());
		form.findViewById(R.id.env_2).performClick();
		assertEquals("差", text(form, R.id.env_tv));
		// A second tap on the same star lowers the score again, from "差" to "很差", which is stored
		// as 1 below.
		form.findViewById(R.id.env_2).performClick();
		assertEquals("很差", text(form, R.id.env_tv));
		// The overall rating is the mean of environment 1 and service 5: (1 + 5) / 2 = 3.
		assertEquals(3f, ((RatingBar) form.findViewById(R.id.rating)).getRating(), 0f);
		((EditText) form.findViewById(R.id.et)).setText("排队太久");
		form.findViewById(R.id.go).performClick();
		waitUntil(form::isFinishing);
		// The server answers [count, rows]; index 1 is the row array, and its first row is the
		// review just saved.
		JSONObject stored = new JSONArray(post("p_hospitalcomment/p_hospitalcomment_readAntuhospitalcommentByPage",
				"cond['ownto']", "9")).getJSONArray(1).getJSONObject(0);
		assertEquals("排队太久", stored.getString("notes"));
		assertEquals("yl01", stored.getString("uname"));
		assertEquals(1, stored.getInt("scoreenv"));
		// Service was never touched on the form, so its starting score of 5 is stored.
		assertEquals(5, stored.getInt("scoreserv"));
	}

	@Test
	public void listsPageAndPullAgain() throws Exception {
		// Seven reviews against a page of five, so one pull up adds the last two.
		for (int i = 1; i <= 7; i++) create("hospitalcomment", "uid", "u" + i, "ownto", "9", "uname", "用户" + i, "notes", "第" + i + "条", "scoreenv", "4", "scoreserv", "4");
		ActYiLiaoJiuZhuComment hc = open(ActYiLiaoJiuZhuComment.class, new Intent().putExtra("id", "9"));
		ViewGroup rows = hc.findViewById(R.id.contLl);
		// Only the first page is shown, while the header counts all seven.
		waitUntil(() -> rows.getChildCount() == 5);
		assertEquals("点评（共7条）", text(hc, R.id.comment));
		pull(hc, false);
		waitUntil(() -> rows.getChildCount() == 7);
		// Rows run newest first, so the oldest review, 第1条, ends up last.
		assertEquals("第1条", text(rows.getChildAt(6), R.id.adress));
		// A pull down reloads from the first page and drops the rows added by the pull up.
		pull(hc, true);
		waitUntil(() -> rows.getChildCount() == 5);

		// Twelve insurers against a page of ten.
		for (int i = 1; i <= 12; i++) create("insurance", "name", "保险公司" + i, "phone", "9551" + i);
		ActTheStationMaillBox claims = open(ActTheStationMaillBox.class, new Intent());
		ViewGroup lines = claims.findViewById(R.id.contLl);
		waitUntil(() -> lines.getChildCount() == 10);
		pull(claims, false);
		waitUntil(() -> lines.getChildCount() == 12);
		assertEquals("保险公司1", text(lines.getChildAt(11), R.id.tv));
		// Tapping an insurer dials its phone through a tel: intent.
		lines.getChildAt(11).performClick();
		assertEquals("tel:95511", shadowOf(claims).getNextStartedActivity().getData().toString());

		ActCall call = open(ActCall.class, new Intent());
		((ViewGroup) call.findViewById(R.id.contLl)).getChildAt(2).performClick();
		assertEquals("tel:122", shadowOf(call).getNextStartedActivity().getData().toString());
	}

	@Test
	public void placeListsEndAFailedPullAndKeepTheirPage() throws Exception {
		for (int i = 1; i <= 16; i++) {
			// Every row has types 0 and pid 1, so the same sixteen rows fill both the firm list
			// and the team list of row 1; sixteen is one more than a page of fifteen.
			place("lawhelp", "所" + i, "[113.27,23.14]", "types", "0", "pid", "1", "scoreprof", "3", "scoreserv", "3", "scorepromise", "3");
			place("hospital", "医院" + i, "[113.30,23.10]", "scoreenv", "3", "scoreserv", "3");
			place("dragcar", "拖车" + i, "[113.20,23.20]", "scoreqa", "3", "scoreserv", "3", "scoreprice", "3");
		}
		for (Class<? extends Activity> c : List.of(ActFaLvZiXun.class, ActLvShiTuanDui.class, ActYiLiaoJiuZhu.class, ActTuoCheFuWu.class)) {
			// the firm whose lawyers are listed
			pagesOnAfterFailedPulls(open(c, new Intent().putExtra("id", "1")), R.id.contLl1, 15, 16, true);
		}
	}

	@Test
	public void reviewListsEndAFailedPullAndKeepTheirPage() throws Exception {
		// Each table gets exactly one row more than its list's first page, so a second page of one
		// row exists.
		for (int i = 1; i <= 16; i++) { // one row more than each list's first page
			create("lawhelpcomment", "uid", "u" + i, "ownto", "9", "uname", "用户" + i, "notes", "第" + i + "条", "scoreprof", "4", "scoreserv", "4", "scorepromise", "4");
			if (i <= 6) create("dragcarcomment", "uid", "u" + i, "ownto", "9", "uname", "用户" + i, "notes", "第" + i + "条", "scoreqa", "4", "scoreserv", "4", "scoreprice", "4");
			if (i <= 6) create("hospitalcomment", "uid", "u" + i, "ownto", "9", "uname", "用户" + i, "notes", "第" + i + "条", "scoreenv", "4", "scoreserv", "4");
			if (i <= 11) create("insurance", "name", "保险公司" + i, "phone", "9551" + i);
		}
		// Page sizes in the order of the screens below: lawyer reviews 15, towing reviews 5,
		// hospital reviews 5, insurers 10.
		int[] pageSizes = { 15, 5, 5, 10 };
		int k = 0;
		for (Class<? extends Activity> c : List.of(ActFaLvZiXunComment.class, ActTuoCheFuWuComment.class,
				ActYiLiaoJiuZhuComment.class, ActTheStationMaillBox.class)) {
			int n = pageSizes[k++];
			// Each screen gets n + 1 rows, matching the counts seeded above.
			pagesOnAfterFailedPulls(open(c, new Intent().putExtra("id", "9")), R.id.contLl, n, n + 1, false);
		}
	}

	private static void place(String table, String name, String location, String... more) {
		// Columns every place row needs; the city id is taken from Const so it matches what the
		// app sends, and the test's own columns follow in more.
		List<String> kv = new ArrayList<>(List.of("name", name, "addr", name + "地址", "location", location, "phone",
				"020-8888", "cont", name + "简介", "shortcut", name, "cityid", Const.cityid));
		kv.addAll(List.of(more));
		create(table, kv.toArray(new String[0]));
	}

	/** Taps a tab and waits for its n rows; answers their names. */
	private static List<String> tap(Activity a, int id, int n) {
		// Names are read only once the list holds exactly n rows, so a wait that stops early
		// cannot read a half-filled list.
		a.findViewById(id).performClick();
		ViewGroup rows = a.findViewById(R.id.contLl1);
		waitUntil(() -> rows.getChildCount() == n);
		return names(rows);
	}

	private static List<String> names(ViewGroup rows) {
		List<String> names = new ArrayList<>();
		// Row order is kept, so sort orders can be compared with a plain list.
		for (int i = 0; i < rows.getChildCount(); i++) names.add(text(rows.getChildAt(i), R.id.title));
		return names;
	}

	/** The route drawn: the points of its line, once the search has answered. */
	private static List<String> route(ActRouteMap a) {
		// Runs the pending main-thread work, which includes drawing the answered route search.
		ShadowLooper.idleMainLooper();
		for (Overlay o : ((MapView) a.findViewById(R.id.map)).getMap().getOverlays()) {
			// Only the first Polyline among the overlays is read; markers and other overlays are
			// skipped.
			if (o instanceof Polyline) return ((Polyline) o).getPoints().stream().map(HelpTest::at).toList();
		}
		throw new AssertionError("no route drawn");
	}

	private static String at(LatLng p) {
		// Uses Double's own string form, so 23.10 prints as 23.1.
		return p.latitude + "," + p.longitude;
	}

	/** Taps a view and opens the screen it starts. */
	private static <T extends Activity> T tap(Activity a, int id, Class<T> cls) {
		// The screen is opened from the intent the tapped activity started.
		a.findViewById(id).performClick();
		return next(a, cls);
	}

	/** Waits for a list's first row and taps it; answers the screen that holds it. */
	private static Activity firstRow(Activity a, int listId) {
		// Returns the tapped screen, not the new one, because next() reads the intent that screen
		// started.
		row(a, listId).performClick();
		return a;
	}

	private static View row(Activity a, int listId) {
		ViewGroup rows = a.findViewById(listId);
		// Lists fill after the server answers, so the first row is read only once one exists.
		waitUntil(() -> rows.getChildCount() > 0);
		return rows.getChildAt(0);
	}
}
