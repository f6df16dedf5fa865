/*
 * Tests the public-service menu (ActToAlarm) and the traffic secretary menu (ActJTSecretary). Each
 * test seeds guide, fee, phone, vehicle or licence records with create, sets antu's id and ID card
 * for a signed-in user, then clicks through with next. It waits for asynchronously filled rows in
 * contLl before reading them. Stored results are read back through post, which returns [count,
 * rows]. The suggestion path mounts storage and registers MediaScanner so a camera photo can be
 * written and uploaded.
 */
package com.dc.at.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dc.AppTestBase;
import com.dc.antu.R;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Public service (ActToAlarm and its four screens) and the traffic secretary (ActJTSecretary and its screens). */
public class PublicServiceTest extends AppTestBase {

	/**
	 * Ties the signed-in user (antu.idcard) to the vehicle and licence records they own.
	 */
	private static final String IDCARD = "330102199001011234";

	/**
	 * Every list screen here puts its rows in contLl.
	 */
	private static ViewGroup rows(Activity a) {
		return a.findViewById(R.id.contLl);
	}

	private static ActToAlarm openPublicService() {
		ActHome home = open(ActHome.class, new Intent());
		home.findViewById(R.id.home_btn_5).performClick();
		return next(home, ActToAlarm.class);
	}

	@Test
	public void suggestionGuideFeesAndPhonesFromHome() throws Exception {
		create("guide", "title", "驾驶证补领", "cont", "<p>携带<span style=\"color:#ff0000\">身份证</span>到车管所办理</p>");
		create("feestandard", "title", "机动车行驶证", "fee", "15");
		create("watchphone", "title", "支队督察", "phone", "0571-87654321");
		// A non-empty id opens the mailbox. An empty one sends the user to login (see
		// suggestionNeedsLoginAndText).
		antu.id = "1";
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		ActToAlarm menu = openPublicService();
		assertEquals("公众服务", text(menu, R.id.title_center));

		// a suggestion with a photo taken through go1
		menu.findViewById(R.id.btn1).performClick();
		ActMailbox mailbox = next(menu, ActMailbox.class);
		assertEquals("交通建议", text(mailbox, R.id.title_center));
		mailbox.findViewById(R.id.go1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.llDialogTake1).performClick();
		// The camera intent names the file through EXTRA_OUTPUT. A 40 by 30 JPEG is written there
		// as the photo before RESULT_OK is returned.
		IntentForResult camera = shadowOf(mailbox).getNextStartedActivityForResult();
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", new File(out.getPath()));
		shadowOf(mailbox).receiveResult(camera.intent, Activity.RESULT_OK, null);
		((EditText) mailbox.findViewById(R.id.et1)).setText("路口红灯时间太短");
		mailbox.findViewById(R.id.go2).performClick();
		// The success toast ends with a space, so the comparison keeps it.
		waitUntil(() -> "上传成功 ".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject suggestion = new JSONArray(post("p_suggest/p_suggest_readAntusuggestByPage")).getJSONArray(1).getJSONObject(0);
		assertEquals("路口红灯时间太短", suggestion.getString("cont"));
		// The stored imgs is exactly one img tag under ../assets/up/suggest/, named dc followed by
		// digits and .jpg.
		assertTrue(suggestion.getString("imgs"), suggestion.getString("imgs").matches("<img src=\"\\.\\./assets/up/suggest/dc\\d+\\.jpg\"/>"));

		// the office guide and one guide's text
		menu.findViewById(R.id.btn2).performClick();
		ActLawGuide guides = next(menu, ActLawGuide.class);
		waitUntil(() -> rows(guides).getChildCount() == 1);
		rows(guides).getChildAt(0).performClick();
		ActLawGuideInfo guide = next(guides, ActLawGuideInfo.class);
		assertEquals("驾驶证补领", text(guide, R.id.title));
		ViewGroup body = guide.findViewById(R.id.contLayout);
		// The colour markup is dropped from the text, leaving one plain sentence.
		assertEquals("携带身份证到车管所办理", ((TextView) body.getChildAt(0)).getText().toString().trim());

		// fee standards
		menu.findViewById(R.id.btn3).performClick();
		ActToll toll = next(menu, ActToll.class);
		waitUntil(() -> rows(toll).getChildCount() == 1);
		assertEquals("机动车行驶证", text(toll, R.id.tv));
		// The stored fee 15 is shown with " 元" appended.
		assertEquals("15 元", text(toll, R.id.tv1));

		// supervision phones: a tap dials
		menu.findViewById(R.id.btn4).performClick();
		ActCallPhone phones = next(menu, ActCallPhone.class);
		waitUntil(() -> rows(phones).getChildCount() == 1);
		assertEquals("支队督察", text(phones, R.id.tv));
		rows(phones).getChildAt(0).performClick();
		// Tapping a row opens the dialer with a tel: Uri; it does not start a call.
		Intent dial = shadowOf(phones).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0571-87654321", dial.getDataString());
	}

	/** A guide's span with only a font size, and one coloured "color: #ff0000", show. */
	@Test
	public void guideShowsSpansWithoutColourAndWithSpacedColour() {
		Intent it = new Intent().putExtra("title", "驾驶证补领").putExtra("pubdate", "2024-05-01").putExtra("cont",
				"<p>携带<span style=\"font-size: 14px;\">身份证</span>到<span style=\"color: #ff0000;\">车管所</span>办理</p>");
		ViewGroup body = open(ActLawGuideInfo.class, it).findViewById(R.id.contLayout);
		// One paragraph gives one child view.
		assertEquals(1, body.getChildCount());
		Spanned t = (Spanned) ((TextView) body.getChildAt(0)).getText();
		assertEquals("携带身份证到车管所办理", t.toString().trim());
		ForegroundColorSpan[] c = t.getSpans(0, t.length(), ForegroundColorSpan.class);
		// Only the colour span yields a ForegroundColorSpan. Its value written with a space after
		// the colon is still read as #ff0000.
		assertEquals(1, c.length);
		assertEquals("车管所", t.subSequence(t.getSpanStart(c[0]), t.getSpanEnd(c[0])).toString());
		assertEquals(0xFFFF0000, c[0].getForegroundColor());
	}

	/** Supervision phones, guides and fees: each ends a failed pull and then loads the page it missed. */
	@Test
	public void listsLoadTheNextPageAfterAFailedOne() throws Exception {
		for (int i = 1; i <= 16; i++) {
			// Phones stop at 11 because their page holds 10, so 10 rows come first and 11 after
			// the next page. Guides and fees page at 15, with 16 records.
			if (i <= 11) create("watchphone", "title", "督察" + i, "phone", "0571-" + i);
			create("guide", "title", "指南" + i, "cont", "<p>" + i + "</p>");
			create("feestandard", "title", "收费" + i, "fee", String.valueOf(i));
		}
		ActToAlarm menu = openPublicService();
		menu.findViewById(R.id.btn4).performClick();
		pagesOnAfterFailedPulls(next(menu, ActCallPhone.class), R.id.contLl, 10, 11, false);
		menu.findViewById(R.id.btn2).performClick();
		pagesOnAfterFailedPulls(next(menu, ActLawGuide.class), R.id.contLl, 15, 16, false);
		menu.findViewById(R.id.btn3).performClick();
		pagesOnAfterFailedPulls(next(menu, ActToll.class), R.id.contLl, 15, 16, false);
	}

	@Test
	public void suggestionNeedsLoginAndText() {
		antu.id = "";
		ActToAlarm menu = openPublicService();
		menu.findViewById(R.id.btn1).performClick();
		// With no id, btn1 starts ActLogin instead of the mailbox.
		assertEquals(ActLogin.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

		antu.id = "1";
		menu.findViewById(R.id.btn1).performClick();
		ActMailbox mailbox = next(menu, ActMailbox.class);
		mailbox.findViewById(R.id.go2).performClick();
		// An empty suggestion is refused before upload.
		assertEquals("内容不能为空！", ShadowToast.getTextOfLatestToast());
		// A count of 0 and no rows: nothing was stored.
		assertEquals("[0,[]]", post("p_suggest/p_suggest_readAntusuggestByPage"));
	}

	@Test
	public void secretaryShowsMyVehicleAndLicence() {
		create("carinfo", "idcard", IDCARD, "style", "大众朗逸", "name", "王五", "phone", "13912345678", "addr", "杭州市文一路",
				"livetype", "1", "zipcode", "310000", "ownerno", "A001", "no", "浙A12345", "carcolor", "白", "frameno", "LSV123",
				"engineno", "E456", "regdate", "2012-03-01", "way", "10", "nature", "3",
				"img", "<img src=\"../assets/up/carinfo/car.jpg\"/>");
		// A car belonging to another ID card must not appear in the user's list, which holds
		// exactly one row.
		create("carinfo", "idcard", "330102198001015678", "style", "别人的车", "livetype", "2", "way", "11", "nature", "4");
		create("cardinfo", "idcard", IDCARD, "name", "王五", "sex", "男", "birth", "1990-01-01", "no", IDCARD,
				"country", "中国", "carstyle", "C1", "firstdate", "2010-05-01", "startdate", "2016-05-01", "yearcount", "6",
				"addr", "杭州市文一路", "img", "<img src=\"../assets/up/cardinfo/card.jpg\"/>");
		antu.id = "1";
		antu.idcard = IDCARD;
		ActHome home = open(ActHome.class, new Intent());
		home.findViewById(R.id.home_btn_7).performClick();
		ActJTSecretary menu = next(home, ActJTSecretary.class);

		menu.findViewById(R.id.btn1).performClick();
		ActSecretarySearch mine = next(menu, ActSecretarySearch.class);
		waitUntil(() -> rows(mine).getChildCount() == 1);
		assertEquals("大众朗逸", text(mine, R.id.tv));
		rows(mine).getChildAt(0).performClick();
		ActCarInfo car = next(mine, ActCarInfo.class);
		// Details fill asynchronously, so the test waits for the plate line before reading the
		// others.
		waitUntil(() -> text(car, R.id.tvCarInfo8).equals("车牌号：浙A12345"));
		assertEquals("车主名称：王五", text(car, R.id.tvCarInfo1));
		// Codes become words: livetype 1 is shown as 常住人口, way 10 as 购买, and nature 3 as 非营运.
		assertEquals("居住类型：常住人口", text(car, R.id.tvCarInfo5));
		assertEquals("获得方式：购买", text(car, R.id.tvCarInfo14));
		assertEquals("使用性质：非营运", text(car, R.id.tvCarInfo15));

		menu.findViewById(R.id.btn2).performClick();
		ActCardInfo card = next(menu, ActCardInfo.class);
		waitUntil(() -> text(card, R.id.tvCarInfo1).equals("姓名：王五"));
		assertEquals("准驾车型：C1", text(card, R.id.tvCarInfo6));
		// yearcount 6 is shown as 6年.
		assertEquals("有效期限：6年", text(card, R.id.tvCarInfo9));

		menu.findViewById(R.id.btn4).performClick();
		// btn4 launches an activity in the calendar package.
		assertEquals("com.android.calendar", shadowOf(menu).getNextStartedActivity().getComponent().getPackageName());
		menu.findViewById(R.id.btn5).performClick();
		assertEquals("单位车辆管理", text(next(menu, ActVehicleManagement.class), R.id.title_center));
	}

	@Test
	public void calendarMissingIsToldNotCrashed() {
		// With checkActivities on, Robolectric throws when no activity resolves an intent, so the
		// calendar cannot open. The screen must answer with a toast instead of crashing.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ActJTSecretary menu = open(ActJTSecretary.class, new Intent());
		menu.findViewById(R.id.btn4).performClick();
		assertEquals("未找到日历应用", ShadowToast.getTextOfLatestToast());
	}
}
