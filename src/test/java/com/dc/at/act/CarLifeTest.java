/*
 * Walks the car-life screens reached from the home menu and ActLife. It covers map routes, the
 * repair, insurance, medical and driving-school lists, reading and reviewing a shop,
 * driving-school sign-up, and paging after failed pulls. Shops are easyman rows built by shop, and
 * location is stored as [longitude, latitude]. The types value picks the list a shop joins: 2 for
 * repair, 4 for insurance, 5 for medical, 6 for driving schools, and 7 for the repair screen's
 * second tab. Gazetteer holds the places the search finds and Const.citys the sign-up areas. Both
 * are static, so they are emptied after each test.
 */
package com.dc.at.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.search.Gazetteer;
import com.dc.AppTestBase;
import com.dc.antu.R;
import com.dc.at.custom.LoginAlert;
import com.dc.xandroid.util.Const;
import com.miloisbadboy.view.PullToRefreshView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class CarLifeTest extends AppTestBase {

	/**
	 * Static lists outlive a test, so each one is cleared here, or the next test would see extra
	 * places or areas.
	 */
	@After
	public void clearCityLists() {
		Gazetteer.clear();
		Const.citys.clear();
	}

	/** From the home menu: a route between two picked places, a repair shop read and reviewed, a driving-school sign-up. */
	@Test
	public void carLifeFromHome() throws Exception {
		// The repair shop is stored with two image files, which its reader later shows as two
		// pager pages.
		createWithFiles("easyman", new String[] { "front.png", "bay.png" }, PNG, shop("顺风汽修", "2", "[108.32,22.81]", "5"));
		create("easyman", shop("安达驾校", "6", "[108.33,22.80]", "4"));
		// Start and end places in 南宁市, given with latitude before longitude.
		Gazetteer.add("南宁市", "南宁站", "中华路", 22.82, 108.31);
		Gazetteer.add("南宁市", "民族广场", "民族大道", 22.81, 108.32);
		ActHome home = open(ActHome.class, new Intent());
		// The current city is set to the one the places were added under.
		antu.currentCity = "南宁市";
		home.findViewById(R.id.home_btn_4).performClick();
		ActLife life = next(home, ActLife.class);

		life.findViewById(R.id.znlife_btn_1).performClick();
		ActLifeNavigation nav = next(life, ActLifeNavigation.class);
		nav.findViewById(R.id.title_right_small_typeface).performClick();
		ActLifeMap map = next(nav, ActLifeMap.class);
		pickPlace(map, R.id.et1, "南宁站");
		pickPlace(map, R.id.et2, "民族广场");
		map.findViewById(R.id.go).performClick();
		ActLifeMapDetails route = next(map, ActLifeMapDetails.class);
		// Idling the main looper lets the route result arrive. A drawn route leaves at least one
		// overlay on the map.
		ShadowLooper.idleMainLooper();
		assertFalse(((MapView) route.findViewById(R.id.map)).getMap().getOverlays().isEmpty());

		life.findViewById(R.id.znlife_btn_2).performClick();
		ActLifeRepair repair = next(life, ActLifeRepair.class);
		LinearLayout shops = repair.findViewById(R.id.contLl1);
		// Only the type-2 shop is listed for repair; the type-6 school is not.
		waitUntil(() -> titles(shops).equals(List.of("顺风汽修")));
		shops.getChildAt(0).performClick();
		ActivityController<ActLifeRepairRead> readCtl = controller(repair, ActLifeRepairRead.class);
		ActLifeRepairRead read = readCtl.get();
		assertFalse(read.isFinishing());
		assertEquals(2, ((ViewPager) read.findViewById(R.id.pagers)).getAdapter().getCount()); // the shop's two photos
		waitUntil(() -> "点评（共0条）".equals(text(read, R.id.comment)));
		// Setting antu.id and nick directly counts as logged in, so the review button opens the
		// form rather than LoginAlert.
		antu.id = "7";
		antu.nick = "老王";
		read.findViewById(R.id.go).performClick();
		ActLiftIWillComment review = next(read, ActLiftIWillComment.class);
		review.findViewById(R.id.flavor_4).performClick();
		((EditText) review.findViewById(R.id.et)).setText("师傅很专业");
		review.findViewById(R.id.go).performClick();
		waitUntil(review::isFinishing);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		// Pausing and resuming the reader reloads its reviews, raising the count to 1.
		readCtl.pause().resume();
		LinearLayout reviews = read.findViewById(R.id.contLl);
		waitUntil(() -> "点评（共1条）".equals(text(read, R.id.comment)));
		// The review text appears in the row's adress view.
		assertEquals("师傅很专业", text(reviews.getChildAt(0), R.id.adress));
		reviews.getChildAt(0).performClick();
		ActLifeComment all = next(read, ActLifeComment.class);
		// ActLifeComment lists every review, titled by the reviewer's nick set above.
		waitUntil(() -> titles(all.findViewById(R.id.contLl)).equals(List.of("老王")));

		Const.citys.add("南宁市"); // the sign-up's area choices (the app's start would fill them)
		life.findViewById(R.id.znlife_btn_5).performClick();
		ActLifeJXQuery schools = next(life, ActLifeJXQuery.class);
		waitUntil(() -> titles(schools.findViewById(R.id.contLl)).equals(List.of("安达驾校")));
		((LinearLayout) schools.findViewById(R.id.contLl)).getChildAt(0).performClick();
		ActLifeJXQueryRead school = next(schools, ActLifeJXQueryRead.class);
		school.findViewById(R.id.bottomLayout).performClick();
		ActLifeIWillRegist signUp = next(school, ActLifeIWillRegist.class);
		// The sign-up is read back under ownto 2, the id of 安达驾校, the second shop created.
		fillSignUp(signUp, "13812345678", "zs@example.com");
		signUp.findViewById(R.id.go).performClick();
		waitUntil(() -> "上传成功 ".equals(ShadowToast.getTextOfLatestToast()));
		String joined = post("p_easymanschooljoin/p_easymanschooljoin_readAntueasymanschooljoinByPage", "cond['ownto']", "2");
		assertTrue(joined, joined.contains("\"name\":\"张三\"") && joined.contains("\"types\":\"B2\""));
	}

	/** Repair tabs, sorts and the nearby list; the insurance nearby tab (a bare row array) and ActLifeInsurance list. */
	@Test
	public void tabsSortsAndNearbyLists() {
		// The near shops sit at the user position set below, and the far ones about 0.1 degree
		// away in each axis. 远修 scores 5 for service and 近修 3, so the two sorts give opposite
		// orders.
		create("easyman", shop("远修", "2", "[108.40,22.90]", "5"));
		create("easyman", shop("近修", "2", "[108.31,22.82]", "3"));
		create("easyman", shop("养护店", "7", "[108.31,22.82]", "3"));
		create("easyman", shop("近保", "4", "[108.31,22.82]", "3"));
		create("easyman", shop("远保", "4", "[108.40,22.90]", "3"));
		ActLifeRepair repair = open(ActLifeRepair.class, new Intent());
		// Distances are taken from this position: 近修 at the same point lists before 远修.
		antu.currentLatitude = 22.82;
		antu.currentLontitude = 108.31;
		LinearLayout list = repair.findViewById(R.id.contLl1);
		waitUntil(() -> titles(list).equals(List.of("近修", "远修")));
		repair.findViewById(R.id.type2).performClick();
		// type2 sorts by service score, 5 before 3.
		waitUntil(() -> titles(list).equals(List.of("远修", "近修")));
		repair.findViewById(R.id.type1).performClick();
		waitUntil(() -> titles(list).equals(List.of("近修", "远修")));
		repair.findViewById(R.id.btn2).performClick();
		// btn2 switches to the type-7 shops.
		waitUntil(() -> titles(list).equals(List.of("养护店")));

		ActBaoXianXiangGuan insurance = open(ActBaoXianXiangGuan.class, new Intent());
		LinearLayout rows = insurance.findViewById(R.id.contLl1);
		// Insurance's first order puts 远保 first even though it was created after 近保; type1 then
		// sorts by distance.
		waitUntil(() -> titles(rows).equals(List.of("远保", "近保")));
		insurance.findViewById(R.id.type1).performClick();
		waitUntil(() -> titles(rows).equals(List.of("近保", "远保")));

		// ActLifeInsurance shows the same type-4 shops in the same first order.
		ActLifeInsurance other = open(ActLifeInsurance.class, new Intent());
		waitUntil(() -> titles(other.findViewById(R.id.contLl1)).equals(List.of("远保", "近保")));
	}

	/** Insurance reviews page on (no repeated rows) and a pull ends its refreshing, so the next pull reloads. */
	@Test
	public void insuranceReviewsPageAndRefresh() {
		// Sixteen reviews of shop 1 give a first page of 15 and a total of 16.
		for (int i = 1; i <= 16; i++) create("easymancomment", review("1", "点评" + i));
		ActBaoXianXiangGuanComment screen = open(ActBaoXianXiangGuanComment.class, new Intent().putExtra("id", "1"));
		LinearLayout list = screen.findViewById(R.id.contLl);
		PullToRefreshView ptrv = screen.findViewById(R.id.ptrvGv);
		waitUntil(() -> list.getChildCount() == 15 && "点评（共16条）".equals(text(screen, R.id.comment)));
		ptrv.footerRefreshing();
		ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS); // the pull's postDelayed
		// The page pulled up adds only the sixteenth row, 点评1, so no row is repeated.
		waitUntil(() -> list.getChildCount() == 16);
		assertEquals("点评1", text(list.getChildAt(15), R.id.adress));
		// A new review followed by a pull down reloads the first page: 15 rows, a total of 17 and
		// the newest on top.
		create("easymancomment", review("1", "点评17"));
		ptrv.headerRefreshing();
		ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
		waitUntil(() -> list.getChildCount() == 15 && "点评（共17条）".equals(text(screen, R.id.comment)));
		assertEquals("点评17", text(list.getChildAt(0), R.id.adress));
	}

	/** Reviewing needs a login and a text; the sign-up refuses a phone or an e-mail in the wrong form. Nothing is stored. */
	@Test
	public void reviewAndSignUpChecks() {
		// Minimal reader extras, with no images and a location.
		Bundle b = new Bundle();
		b.putString("id", "1");
		b.putString("imgs", "");
		b.putString("location", "[108.3,22.8]");
		ActLifeRepairRead read = open(ActLifeRepairRead.class, new Intent().putExtras(b));
		// With antu.id not set, the review button shows LoginAlert.
		read.findViewById(R.id.go).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof LoginAlert);

		ActLiftIWillComment review = open(ActLiftIWillComment.class, new Intent().putExtra("id", "1"));
		// An empty review is refused before sending.
		review.findViewById(R.id.go).performClick();
		assertEquals("请输入您的评价", ShadowToast.getTextOfLatestToast());

		Const.citys.add("南宁市");
		ActLifeIWillRegist signUp = open(ActLifeIWillRegist.class, new Intent().putExtra("id", "1"));
		// A number starting 12 fails the phone check while 13 and 17 pass. The address without an
		// @ fails the e-mail check.
		fillSignUp(signUp, "12012345678", "zs@example.com");
		signUp.findViewById(R.id.go).performClick();
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		fillSignUp(signUp, "17712345678", "zs.example.com");
		signUp.findViewById(R.id.go).performClick();
		assertEquals("请输入正确的邮箱地址", ShadowToast.getTextOfLatestToast());
		// The looper is idled so any request would have finished; [0,[]] means zero rows in both
		// tables.
		ShadowLooper.idleMainLooper();
		assertEquals("[0,[]]", post("p_easymancomment/p_easymancomment_readAntueasymancommentByPage"));
		assertEquals("[0,[]]", post("p_easymanschooljoin/p_easymanschooljoin_readAntueasymanschooljoinByPage"));
	}

	/** The sign-up takes an e-mail with a dot before the @ and a hyphen in its domain, and goes to the school opened. */
	@Test
	public void signUpTakesACommonEmail() {
		Const.citys.add("南宁市");
		ActLifeIWillRegist signUp = open(ActLifeIWillRegist.class, new Intent().putExtra("id", "2"));
		fillSignUp(signUp, "13812345678", "zhang.san@my-site.com");
		signUp.findViewById(R.id.go).performClick();
		waitUntil(() -> "上传成功 ".equals(ShadowToast.getTextOfLatestToast()));
		// The row is stored under ownto 2, the id passed in the intent.
		String joined = post("p_easymanschooljoin/p_easymanschooljoin_readAntueasymanschooljoinByPage", "cond['ownto']", "2");
		assertTrue(joined, joined.contains("zhang.san@my-site.com"));
	}

	/** A pull that fails ends its refresh: a pull up then loads the page it missed; a failed pull down leaves no row to tap. */
	@Test
	public void listsEndAFailedPull() throws Exception {
		for (int i = 1; i <= 16; i++) {
			// Each of types 2, 4, 5 and 6 gets 16 shops, and shop 1 gets 16 reviews: one more than
			// a page of 15 on every list.
			for (String types : new String[] { "2", "4", "5", "6" }) create("easyman", shop("店" + types + "-" + i, types, "[108.31,22.82]", "3"));
			create("easymancomment", "uid", "7", "ownto", "1", "uname", "老王", "notes", "点评" + i, "scoreqa", "4", "scoreserv", "4",
					"scoreenv", "4", "scoretaste", "4");
		}
		// Repair and insurance lists use contLl1 as their container; the others use contLl.
		pagesOnAfterFailedPulls(open(ActLifeRepair.class, new Intent()), R.id.contLl1, 15, 16, true);
		pagesOnAfterFailedPulls(open(ActBaoXianXiangGuan.class, new Intent()), R.id.contLl1, 15, 16, true);
		pagesOnAfterFailedPulls(open(ActLifeInsurance.class, new Intent()), R.id.contLl1, 15, 16, true);
		pagesOnAfterFailedPulls(open(ActLifeMedicalCare.class, new Intent()), R.id.contLl, 15, 16, true);
		pagesOnAfterFailedPulls(open(ActLifeJXQuery.class, new Intent()), R.id.contLl, 15, 16, true);
		pagesOnAfterFailedPulls(open(ActBaoXianXiangGuanComment.class, new Intent().putExtra("id", "1")), R.id.contLl, 15, 16, false);
		pagesOnAfterFailedPulls(open(ActLifeComment.class, new Intent().putExtra("id", "1")), R.id.contLl, 15, 16, false);
	}

	/** A shop whose photo field holds an img src too short to name a file is still listed. */
	@Test
	public void shopsWithAShortImageSourceAreListed() {
		for (String types : new String[] { "2", "4", "5" }) {
			// The array is copied into an ArrayList because List.of gives a fixed list, and imgs
			// is then appended with an src too short to name a file.
			List<String> row = new java.util.ArrayList<>(List.of(shop("店" + types, types, "[108.31,22.82]", "3")));
			row.addAll(List.of("imgs", "<img src=\"a\"/>"));
			create("easyman", row.toArray(new String[0]));
		}
		ActLifeRepair repair = open(ActLifeRepair.class, new Intent());
		waitUntil(() -> titles(repair.findViewById(R.id.contLl1)).equals(List.of("店2")));
		ActBaoXianXiangGuan insurance = open(ActBaoXianXiangGuan.class, new Intent());
		waitUntil(() -> titles(insurance.findViewById(R.id.contLl1)).equals(List.of("店4")));
		ActLifeInsurance other = open(ActLifeInsurance.class, new Intent());
		waitUntil(() -> titles(other.findViewById(R.id.contLl1)).equals(List.of("店4")));
		ActLifeMedicalCare care = open(ActLifeMedicalCare.class, new Intent());
		waitUntil(() -> care.findViewById(R.id.title) != null); // its list first holds the layout's empty contLl1
		assertEquals(List.of("店5"), titles(care.findViewById(R.id.contLl)));
	}

	/** A place search still running when the navigation screen closes is dropped with the screen. */
	@Test
	public void navigationReleasesItsSearchWhenClosed() {
		ActLife life = open(ActLife.class, new Intent());
		life.findViewById(R.id.znlife_btn_1).performClick();
		ActivityController<ActLifeNavigation> ctl = controller(life, ActLifeNavigation.class);
		type(ctl.get(), R.id.keyWord, "无此地");
		// Toasts are reset so that a null latest toast means none was shown after the search.
		ShadowToast.reset();
		click(ctl.get(), R.id.search);
		// The screen is destroyed before the looper runs, so any search result would arrive after
		// destruction; no toast may follow.
		ctl.pause().stop().destroy();
		ShadowLooper.idleMainLooper();
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Field-name and value pairs for an easyman row. The name is reused for address, body and
	 * shortcut, and the three other scores are fixed at 3.
	 */
	private static String[] shop(String name, String types, String location, String scoreserv) {
		return new String[] { "name", name, "types", types, "addr", name + "路1号", "location", location, "phone", "07715550001",
				"scoreenv", "3", "scoreserv", scoreserv, "scoretaste", "3", "scoreqa", "3", "cont", "<p>" + name + "</p>",
				"shortcut", name };
	}

	/**
	 * Pairs for a review by user 7 of the shop given as ownto.
	 */
	private static String[] review(String ownto, String notes) {
		return new String[] { "uid", "7", "ownto", ownto, "uname", "老王", "notes", notes, "scoreqa", "4", "scoreserv", "4",
				"scoreenv", "4" };
	}

	/** Opens the place picker from a field, types the place's name, taps the suggestion and hands the result back. */
	private static void pickPlace(ActLifeMap map, int field, String place) {
		map.findViewById(field).performClick();
		// Robolectric does not start the requested activity, so its intent is replayed into a
		// picker opened here.
		ShadowActivity.IntentForResult asked = shadowOf(map).getNextStartedActivityForResult();
		ActLifeMapKeyWord picker = open(ActLifeMapKeyWord.class, asked.intent);
		((EditText) picker.findViewById(R.id.map_keyword)).setText(place);
		ShadowLooper.idleMainLooper();
		ListView lv = picker.findViewById(R.id.map_keyword_lv);
		// The first suggestion's row view is built from the adapter and clicked, which finishes
		// the picker with its result.
		lv.getAdapter().getView(0, null, lv).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(picker.isFinishing());
		// The picker's result code and intent are handed back to the map, which fills the field
		// with the place name.
		shadowOf(map).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals(place, text(map, field));
	}

	private static void fillSignUp(ActLifeIWillRegist form, String phone, String email) {
		((EditText) form.findViewById(R.id.et1)).setText("张三");
		choose(form, R.id.selectll2, 4); // B2
		((EditText) form.findViewById(R.id.et4)).setText(phone);
		choose(form, R.id.selectll3, 0);
		((EditText) form.findViewById(R.id.et6)).setText(email);
		((EditText) form.findViewById(R.id.et7)).setText("民族大道1号");
		((EditText) form.findViewById(R.id.person_id)).setText("450102199001011234");
	}

	/** Taps a select row and the item at position in the list it pops up. */
	private static void choose(Activity act, int selectId, int position) {
		act.findViewById(selectId).performClick();
		// The select row pops a PopupWindow. Its ListView is found there, and the chosen item's
		// view is clicked with position used as both position and id.
		PopupWindow win = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView lv = win.getContentView().findViewById(R.id.select_lv);
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
	}
}
