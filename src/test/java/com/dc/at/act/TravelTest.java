package com.dc.at.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dc.AppTestBase;
import com.dc.antu.R;
import com.miloisbadboy.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Self-drive travel (spots, routes, activities) and parties: published, joined and commented. */
public class TravelTest extends AppTestBase {

	@Test
	public void activityAndPartyPublishedJoinedAndCommentedSpotAndRouteRead() throws Exception {
		create("bbsview", "name", "青秀山", "addr", "青秀区凤岭南路", "phone", "0771-5566778", "cont", "<p>南宁绿肺</p>");
		create("bbsline", "name", "环湖一日游", "cont", "<p>沿湖骑行一圈</p>");
		antu.phone = login("zj01", "nick", "驴友老陈", "phone", "13800000001").getString("phone");
		ActHome home = open(ActHome.class, new Intent());

		// an activity published from 自驾活动, with the contact phone typed on the form
		more(home, "自驾活动").performClick();
		ActivityController<ActZJPlayActivity> ac = controller(home, ActZJPlayActivity.class);
		ac.get().findViewById(R.id.rightLl).performClick();
		ActZJActivityUpload up = next(ac.get(), ActZJActivityUpload.class);
		fill(up, "自驾北海", "2014-06-01 08:00", "北海银滩", "8", "两天一夜");
		type(up, R.id.et5, "13900000000");
		up.findViewById(R.id.go2).performClick();
		waitUntil(up::isFinishing);
		ac.pause().resume();
		waitUntil(() -> children(ac.get(), R.id.contLl) == 1);
		ActivityController<ActZJPlayActivityRead> rc = read(ac.get(), ActZJPlayActivityRead.class);
		ActZJPlayActivityRead act = rc.get();
		waitUntil(() -> text(act, R.id.num).endsWith("已参加的人数：0"));
		act.findViewById(R.id.go1).performClick();
		waitUntil(() -> text(act, R.id.num).endsWith("已参加的人数：1"));
		assertEquals("参加成功！", ShadowToast.getTextOfLatestToast());
		act.findViewById(R.id.phone).performClick();
		ActJoinPhone joined = next(act, ActJoinPhone.class);
		assertEquals("13900000000", text(joined, R.id.tv4));
		waitUntil(() -> children(joined, R.id.contLl) == 1);
		View row = ((ViewGroup) joined.findViewById(R.id.contLl)).getChildAt(0);
		assertEquals("驴友老陈", ((TextView) row.findViewById(R.id.tv)).getText().toString());
		assertEquals("13800000001", ((TextView) row.findViewById(R.id.tv1)).getText().toString());
		comment(rc, "一起去");

		// a party published with a photo, then joined
		more(home, "车友聚会").performClick();
		ActivityController<ActChyParty> pc = controller(home, ActChyParty.class);
		pc.get().findViewById(R.id.rightLl).performClick();
		ActChyPartyUpload pu = next(pc.get(), ActChyPartyUpload.class);
		fill(pu, "周末烧烤", "2014-06-07 17:00", "邕江边", "20", "自带食材");
		pickPhoto(pu, R.id.go1);
		pu.findViewById(R.id.go2).performClick();
		waitUntil(pu::isFinishing);
		pc.pause().resume();
		waitUntil(() -> children(pc.get(), R.id.contLl) == 1);
		ActChyPartyRead party = read(pc.get(), ActChyPartyRead.class).get();
		waitUntil(() -> text(party, R.id.num).endsWith("已参加的人数：0"));
		assertEquals("地点：邕江边", text(party, R.id.adress));
		party.findViewById(R.id.go1).performClick();
		waitUntil(() -> text(party, R.id.num).endsWith("已参加的人数：1"));

		// 旅游攻略 from 车友汇: spots, routes and activities in its three tabs
		home.findViewById(R.id.home_btn_6).performClick();
		ActCyh cyh = next(home, ActCyh.class);
		cyh.findViewById(R.id.btn2).performClick();
		ActZJPlay play = next(cyh, ActZJPlay.class);
		waitUntil(() -> children(play, R.id.contLl) == 1 && "青秀山".equals(text(play, R.id.title)));
		play.findViewById(R.id.btn2).performClick();
		waitUntil(() -> children(play, R.id.contLl) == 1 && "环湖一日游".equals(text(play, R.id.tv)));
		play.findViewById(R.id.btn3).performClick();
		waitUntil(() -> children(play, R.id.contLl) == 1 && "自驾北海".equals(text(play, R.id.title)));

		// a spot read and commented from 景区介绍, a route read from 线路攻略
		more(home, "景区介绍").performClick();
		ActZJPlayIntroduction spots = next(home, ActZJPlayIntroduction.class);
		waitUntil(() -> children(spots, R.id.contLl) == 1);
		ActivityController<ActZJPlayIntroductionRead> sc = read(spots, ActZJPlayIntroductionRead.class);
		waitUntil(() -> "青秀山".equals(text(sc.get(), R.id.tvJqText1)));
		assertEquals("0771-5566778", text(sc.get(), R.id.tvJqText3));
		comment(sc, "风景不错");
		more(home, "线路攻略").performClick();
		ActZJPlayLine lines = next(home, ActZJPlayLine.class);
		waitUntil(() -> children(lines, R.id.contLl) == 1);
		ActZJPlayLineRead line = read(lines, ActZJPlayLineRead.class).get();
		waitUntil(() -> children(line, R.id.llPlayCont) == 1);
		assertEquals("沿湖骑行一圈", ((TextView) ((ViewGroup) line.findViewById(R.id.llPlayCont)).getChildAt(0)).getText().toString().trim());
	}

	@Test
	public void joiningNeedsLoginAndCountsEachUserOnce() throws Exception {
		create("bbsparty", "name", "夜骑", "pubdate", "2014-06-08 20:00", "mancount", "10", "phone", "13700000000");
		String id = firstId("bbsparty");
		create("bbspartyjoin", "uid", "99", "ownto", id, "uname", "先到的", "phone", "13600000000");
		ActChyPartyRead party = open(ActChyPartyRead.class, new Intent().putExtra("id", id).putExtra("title", "夜骑"));
		waitUntil(() -> text(party, R.id.num).endsWith("已参加的人数：1"));
		party.findViewById(R.id.go1).performClick();
		assertEquals(ActLogin.class.getName(), shadowOf(party).getNextStartedActivity().getComponent().getClassName());

		antu.phone = login("zj02", "nick", "小周", "phone", "13500000000").getString("phone");
		party.findViewById(R.id.go1).performClick();
		waitUntil(() -> text(party, R.id.num).endsWith("已参加的人数：2"));
		party.findViewById(R.id.go1).performClick();
		waitUntil(() -> "您已经参加过了！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(text(party, R.id.num).endsWith("已参加的人数：2"));
	}

	@Test
	public void listsPageOnAndStartOverOnReturn() throws Exception {
		for (int i = 1; i <= 12; i++) create("bbsact", "name", "活动" + i, "pubdate", "2014-06-01", "mancount", "5");
		ActivityController<ActZJPlayActivity> ac = Robolectric.buildActivity(ActZJPlayActivity.class, new Intent()).setup();
		ActZJPlayActivity acts = ac.get();
		waitUntil(() -> children(acts, R.id.contLl) == 10);
		((PullToRefreshView) acts.findViewById(R.id.ptrvGv)).footerRefreshing();
		waitUntil(() -> children(acts, R.id.contLl) == 12);
		ac.pause().resume();
		waitUntil(() -> children(acts, R.id.contLl) == 10);
		assertEquals("活动12", text(acts, R.id.title));

		String id = firstId("bbsact");
		for (int i = 1; i <= 17; i++) create("bbsactjoin", "uid", "u" + i, "ownto", id, "uname", "车友" + i, "phone", "1380000" + i);
		ActJoinPhone joined = open(ActJoinPhone.class, new Intent().putExtra("url", "bbsactjoin").putExtra("id", id));
		waitUntil(() -> children(joined, R.id.contLl) == 15);
		pullOffline(joined, false); // a failed load-more ends and gives its page back
		pull(joined, false);
		waitUntil(() -> children(joined, R.id.contLl) == 17);
		assertEquals("加载成功", ShadowToast.getTextOfLatestToast());
	}

	/** A route's span with only a font size, and one coloured "color: #ff0000", show. */
	@Test
	public void routeShowsSpansWithoutColourAndWithSpacedColour() throws Exception {
		create("bbsline", "name", "环湖", "cont", "<p>沿湖<span style=\"font-size: 14px;\">骑行</span>一圈"
				+ "<span style=\"color: #ff0000;\">注意安全</span></p>");
		Intent it = new Intent().putExtra("id", firstId("bbsline")).putExtra("title", "环湖");
		ActZJPlayLineRead line = Robolectric.buildActivity(ActZJPlayLineRead.class, it).setup().get();
		ViewGroup body = line.findViewById(R.id.llPlayCont);
		waitUntil(() -> body.getChildCount() > 0);
		Spanned t = (Spanned) ((TextView) body.getChildAt(0)).getText();
		assertEquals("沿湖骑行一圈注意安全", t.toString().trim());
		ForegroundColorSpan[] c = t.getSpans(0, t.length(), ForegroundColorSpan.class);
		assertEquals(1, c.length);
		assertEquals("注意安全", t.subSequence(t.getSpanStart(c[0]), t.getSpanEnd(c[0])).toString());
		assertEquals(0xFFFF0000, c[0].getForegroundColor());
	}

	@Test
	public void activitiesEndAFailedPullAndKeepTheirPage() throws Exception {
		for (int i = 1; i <= 11; i++) create("bbsact", "name", "活动" + i, "pubdate", "2014-06-01", "mancount", "5");
		pagesOnAfterFailedPulls(open(ActZJPlayActivity.class, new Intent()), R.id.contLl, 10, 11, false);
	}

	@Test
	public void partiesEndAFailedPullAndKeepTheirPage() throws Exception {
		for (int i = 1; i <= 16; i++) create("bbsparty", "name", "聚会" + i, "pubdate", "2014-06-01", "mancount", "5");
		pagesOnAfterFailedPulls(open(ActChyParty.class, new Intent()), R.id.contLl, 15, 16, false);
	}

	@Test
	public void spotsEndAFailedPullAndKeepTheirPage() throws Exception {
		for (int i = 1; i <= 11; i++) create("bbsview", "name", "景区" + i, "cont", "<p>好玩</p>");
		pagesOnAfterFailedPulls(open(ActZJPlayIntroduction.class, new Intent()), R.id.contLl, 10, 11, false);
	}

	@Test
	public void routesEndAFailedPullAndKeepTheirPage() throws Exception {
		for (int i = 1; i <= 11; i++) create("bbsline", "name", "线路" + i, "cont", "<p>沿湖</p>");
		pagesOnAfterFailedPulls(open(ActZJPlayLine.class, new Intent()), R.id.contLl, 10, 11, false);
	}

	@Test
	public void travelGuideEndsAFailedPullAndKeepsItsPage() throws Exception {
		for (int i = 1; i <= 11; i++) create("bbsview", "name", "景区" + i, "cont", "<p>好玩</p>");
		pagesOnAfterFailedPulls(open(ActZJPlay.class, new Intent()), R.id.contLl, 10, 11, false);
	}

	@Test
	public void joiningWithoutTheJoinedCountKeepsTheScreen() throws Exception {
		antu.phone = login("zj03", "nick", "小吴", "phone", "13500000002").getString("phone");
		create("bbsparty", "name", "夜骑", "pubdate", "2014-06-08 20:00", "mancount", "10");
		ActChyPartyRead party = openOffline(ActChyPartyRead.class, new Intent().putExtra("id", firstId("bbsparty")).putExtra("title", "夜骑"));
		party.findViewById(R.id.go1).performClick();
		waitToast("参加成功！");
		create("bbsact", "name", "自驾北海", "pubdate", "2014-06-01", "mancount", "8");
		ActZJPlayActivityRead act = openOffline(ActZJPlayActivityRead.class, new Intent().putExtra("id", firstId("bbsact")).putExtra("title", "自驾北海"));
		act.findViewById(R.id.go1).performClick();
		waitToast("参加成功！");
	}

	/** Opens a read screen while the backend is out of reach (as pullOffline does), so it has no joined count. */
	private static <T extends Activity> T openOffline(Class<T> cls, Intent it) throws Exception {
		List<T> opened = new ArrayList<>();
		offline(() -> {
			opened.add(open(cls, it));
			waitToast("未连接服务");
		});
		return opened.get(0);
	}

	/** Writes a comment on a read screen's comment form; the read screen shows it once it resumes. */
	private static void comment(ActivityController<? extends Activity> rc, String text) {
		Activity read = rc.get();
		View go = read.findViewById(R.id.go2) != null ? read.findViewById(R.id.go2) : read.findViewById(R.id.go);
		go.performClick();
		ActCyhPartyReView review = next(read, ActCyhPartyReView.class);
		type(review, R.id.et, text);
		review.findViewById(R.id.go).performClick();
		waitUntil(review::isFinishing);
		rc.pause().resume();
		waitUntil(() -> "评论（1）".equals(text(read, R.id.tvTalk)));
		assertEquals(text, ((TextView) ((ViewGroup) read.findViewById(R.id.contLl)).getChildAt(0).findViewById(R.id.cont)).getText().toString());
	}

	private static void fill(Activity form, String name, String time, String place, String count, String detail) {
		type(form, R.id.et, name);
		type(form, R.id.et1, time);
		type(form, R.id.et2, place);
		type(form, R.id.et3, count);
		type(form, R.id.et4, detail);
	}

	/** Opens the first row of a list screen (its "go" view) and the read screen it starts. */
	private static <T extends Activity> ActivityController<T> read(Activity list, Class<T> cls) {
		((ViewGroup) list.findViewById(R.id.contLl)).getChildAt(0).findViewById(R.id.go).performClick();
		return controller(list, cls);
	}

	private static String firstId(String table) throws Exception {
		return new JSONArray(post("p_" + table + "/p_" + table + "_readAntu" + table + "ByPage")).getJSONArray(1)
				.getJSONObject(0).getString("id");
	}
}
