/*
 * Covers the job board's three kinds of post, from seekers, employers and operators: each form's
 * field checks, sending with photos, and how a post stays off the board until its status fields
 * are set on the server. Tests walk home, life and board screens, send forms through
 * post(Activity), and then flip statuses with direct server calls before reading the tabs again.
 * Forms and tabs report progress only through toasts, so the helpers wait for a given toast and
 * then reset the toasts, keeping a stale message from ending the next wait early.
 */
package com.dc.at.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dc.AppTestBase;
import com.dc.antu.R;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class JobsTest extends AppTestBase {

	/**
	 * The toast every form shows once the server has taken a post; post(Activity) waits for it.
	 */
	private static final String POSTED = "操作成功,请等待审核";

	/**
	 * Marks external storage as mounted before each test, for the photo picks the forms make.
	 */
	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** A seeker's, an employer's and an operator's post with their photos: listed once reviewed, one opened. */
	@Test
	public void postsOfEachKindListedOnceReviewed() throws Exception {
		ActHome home = open(ActHome.class, new Intent());
		home.findViewById(R.id.home_btn_4).performClick();
		ActLife life = next(home, ActLife.class);
		life.findViewById(R.id.znlife_btn_4).performClick();
		ActQiuZhiZhaoPin board = next(life, ActQiuZhiZhaoPin.class);
		// The same publish button opens a different form depending on the board's current tab.
		View publish = board.findViewById(R.id.title_right_small_typeface);

		publish.performClick();
		ActWoYaoQiuZhi seeker = next(board, ActWoYaoQiuZhi.class);
		type(seeker, "李师傅", "17712345678", "450102199001011234", "桂A12345", "驾龄十年，熟悉南宁各条线路，持A2驾照。");
		pickPhoto(seeker, R.id.img1);
		pickPhoto(seeker, R.id.img2);
		post(seeker);

		tab(board, R.id.menu2);
		publish.performClick();
		ActDanWeiZhaoPin employer = next(board, ActDanWeiZhaoPin.class);
		type(employer, "顺达物流", "07715550002", "招聘货车司机两名，要求有B2驾照，待遇从优。");
		pickPhoto(employer, R.id.img1);
		pickPhoto(employer, R.id.img2);
		pickPhoto(employer, R.id.img3);
		post(employer);

		tab(board, R.id.menu3);
		publish.performClick();
		ActYunYingZhaoPin operator = next(board, ActYunYingZhaoPin.class);
		type(operator, "快运公司", "07715550003", "招聘营运车辆驾驶员，有营运资格证者优先录用。");
		pickPhoto(operator, R.id.img1);
		pickPhoto(operator, R.id.img2);
		post(operator);

		LinearLayout list = board.findViewById(R.id.contLl);
		tab(board, R.id.menu1);
		// The seeker tab is empty because none of the three posts has been reviewed yet.
		assertEquals(0, list.getChildCount()); // awaiting review

		String job = AppTestBase.post("p_easymanjob/p_easymanjob_readAntueasymanjobByPage");
		// The seeker's photos are stored as img tags inside the idcardimg text.
		assertTrue(job, job.contains("\"car\":\"桂A12345\"") && job.contains("idcardimg\":\"<img"));
		// Ids 1, 2 and 3 are those the three posts received, in the order they were sent; each
		// table has its own status fields, and all must be 1 to show the post.
		AppTestBase.post("p_easymanjob/p_easymanjob_updateAntueasymanjob", "easymanjob.id", "1", "easymanjob.status", "1");
		AppTestBase.post("p_easymanjobdept/p_easymanjobdept_updateAntueasymanjobdept", "easymanjobdept.id", "2",
				"easymanjobdept.bizstatus", "1", "easymanjobdept.taxstatus", "1", "easymanjobdept.orgstatus", "1");
		AppTestBase.post("p_easymanjobexec/p_easymanjobexec_updateAntueasymanjobexec", "easymanjobexec.id", "3",
				"easymanjobexec.bizstatus", "1", "easymanjobexec.idcardstatus", "1");

		tab(board, R.id.menu1);
		assertEquals(List.of("姓名：李师傅"), titles(list));
		tab(board, R.id.menu3);
		assertEquals(List.of("公司：快运公司"), titles(list));
		tab(board, R.id.menu2);
		assertEquals(List.of("公司：顺达物流"), titles(list));
		list.getChildAt(0).performClick();
		ActQiuZhiZhaoPinDetailed detail = next(board, ActQiuZhiZhaoPinDetailed.class);
		assertEquals("07715550002", text(detail.getWindow().getDecorView(), R.id.tv2));
		// Each of the employer's three status fields set to 1 above shows as verified here.
		assertEquals("营业执照已验证   税务登记证已验证   机构代码证已验证", text(detail.getWindow().getDecorView(), R.id.tv3));
	}

	/** The forms' checks: empty fields, a phone or ID number in the wrong form, a short text, missing photos. */
	@Test
	public void formsCheckTheirFields() {
		ActWoYaoQiuZhi seeker = open(ActWoYaoQiuZhi.class, new Intent());
		View go = seeker.findViewById(R.id.go);
		go.performClick();
		assertEquals("姓名、手机、身份证、车牌号都不能为空", ShadowToast.getTextOfLatestToast());
		// 12012345678 has eleven digits yet is refused, while 139... passes in the next attempt,
		// so the phone check looks at more than length.
		type(seeker, "李师傅", "12012345678", "450102199001011234", "桂A12345", "驾龄十年，熟悉南宁市区各条线路。");
		go.performClick();
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		// A ten-digit ID number fails the ID check that runs after the phone check.
		type(seeker, "李师傅", "13912345678", "4501021990", "桂A12345", "驾龄十年，熟悉南宁市区各条线路。");
		go.performClick();
		assertEquals("请输入正确的身份证号码", ShadowToast.getTextOfLatestToast());
		// "驾龄十年" has only four characters, under the fifteen the description needs.
		type(seeker, "李师傅", "13912345678", "450102199001011234", "桂A12345", "驾龄十年");
		go.performClick();
		assertEquals("求职说明不能少于15个字符", ShadowToast.getTextOfLatestToast());
		type(seeker, "李师傅", "13912345678", "450102199001011234", "桂A12345", "驾龄十年，熟悉南宁市区各条线路。");
		go.performClick();
		// With every text valid, the missing photos are the last check left.
		assertEquals("身份证照片、驾驶证照片都不能为空", ShadowToast.getTextOfLatestToast());

		ActDanWeiZhaoPin employer = open(ActDanWeiZhaoPin.class, new Intent().putExtra("type", "1"));
		// An empty phone fails the employer's required-field check before its photos are checked.
		type(employer, "顺达物流", "", "招聘货车司机两名，待遇从优，欢迎来电。");
		employer.findViewById(R.id.go).performClick();
		assertEquals("公司名称、电话号码都不能为空", ShadowToast.getTextOfLatestToast());
		type(employer, "顺达物流", "07715550002", "招聘货车司机两名，待遇从优，欢迎来电。");
		employer.findViewById(R.id.go).performClick();
		assertEquals("营业执照照片、税务登记照片、组织结构代码照片都不能为空", ShadowToast.getTextOfLatestToast());

		ActYunYingZhaoPin operator = open(ActYunYingZhaoPin.class, new Intent().putExtra("type", "2"));
		// The operator's description is checked for length too.
		type(operator, "快运公司", "07715550003", "招聘");
		operator.findViewById(R.id.go).performClick();
		assertEquals("求职说明不能少于15个字符", ShadowToast.getTextOfLatestToast());
		// None of the refused forms reached the server: each table reads back as zero rows.
		for (String t : new String[] { "easymanjob", "easymanjobdept", "easymanjobexec" }) {
			assertEquals("[0,[]]", AppTestBase.post("p_" + t + "/p_" + t + "_readAntu" + t + "ByPage"));
		}
	}

	/** A pull on the board that fails ends its refresh: a pull up then loads the page it missed; one down leaves no row to tap. */
	@Test
	public void boardEndsAFailedPull() throws Exception {
		// Sixteen reviewed seekers are one more than the board's page of fifteen.
		for (int i = 1; i <= 16; i++) seeker("司机" + i, "");
		pagesOnAfterFailedPulls(open(ActQiuZhiZhaoPin.class, new Intent()), R.id.contLl, 15, 16, true);
	}

	/** A seeker whose photo holds an img src too short to name a file is still listed. */
	@Test
	public void seekerWithAShortImageSourceIsListed() {
		// Only the tiny image source differs from an ordinary seeker; the wait fails if that row
		// is dropped or breaks the list.
		seeker("李师傅", "<img src=\"a\"/>");
		ActQiuZhiZhaoPin board = open(ActQiuZhiZhaoPin.class, new Intent());
		waitUntil(() -> titles(board.findViewById(R.id.contLl)).equals(List.of("姓名：李师傅")));
	}

	/** Stores a reviewed seeker's post with that user photo field. */
	private static void seeker(String name, String uimg) {
		// Status 1 is the reviewed state the first test sets, so this row is listed at once; the
		// photo fields stay empty.
		create("easymanjob", "uid", "7", "uimg", uimg, "status", "1", "name", name, "phone", "13912345678", "idcard",
				"450102199001011234", "car", "桂A12345", "desc", "驾龄十年，熟悉南宁各条线路。", "idcardimg", "", "carimg", "", "cityid", "");
	}

	/** Types the texts into et1, et2, ... of the form. */
	private static void type(Activity form, String... texts) {
		// Texts go to et1, et2 and so on, in order; a form needs at least as many of those fields
		// as texts given, and later fields keep their text.
		for (int i = 0; i < texts.length; i++) {
			// Ids are looked up by name so the one helper serves forms with three or five fields.
			int id = form.getResources().getIdentifier("et" + (i + 1), "id", form.getPackageName());
			((EditText) form.findViewById(id)).setText(texts[i]);
		}
	}

	/** Sends the form and waits for its answer. */
	private static void post(Activity form) {
		form.findViewById(R.id.go).performClick();
		waitUntil(() -> POSTED.equals(ShadowToast.getTextOfLatestToast()));
		// Cleared so the next post's wait cannot end on this toast.
		ShadowToast.reset();
	}

	/** Taps a tab of the board and waits for its list. */
	private static void tab(ActQiuZhiZhaoPin board, int menu) {
		board.findViewById(menu).performClick();
		// The board toasts "已刷新" once a tab's list has loaded; the reset keeps the next tab's wait
		// from ending on this one.
		waitUntil(() -> "已刷新".equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}
}
