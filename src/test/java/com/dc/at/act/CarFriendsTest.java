/*
 * Exercises the forum and the two post boards reached from ActXSLife. It covers posting with a
 * photo, reading a post's photo and HTML body, commenting and threaded replies, the ActZJTalk
 * tabs, form checks and paging after failed pulls. Data is seeded through the UI by the post
 * helper, or straight into tables with create. Screens are followed with next or with controller.
 * The controller form keeps an ActivityController, so a screen can be paused and resumed to reload
 * after a child screen closes. Lists are checked by waiting on the child counts of their container
 * layouts, since rows arrive after the screen opens.
 */
package com.dc.at.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dc.AppTestBase;
import com.dc.antu.R;
import com.dc.at.custom.LoginAlert;
import com.dc.xandroid.util.Const;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The forum and the works / equipment boards, posted with photos, read and commented. */
public class CarFriendsTest extends AppTestBase {

	@Test
	public void postsWithPhotosShowOnTheirOwnBoardsAndInTheForum() throws Exception {
		// An advertisement for the forum position, with a start and end that enclose today and the
		// app's city id, gives ActZJTalk's banner exactly one entry.
		create("adv", "title", "车友节", "img", "<img src=\"../assets/up/adv/ad.jpg\"/>", "pos", "车友论坛", "seq", "1",
				"link", "", "startdate", "2000-01-01", "enddate", "2999-12-31", "cont", "<p>广告</p>", "isshow", "true",
				"ctact", "", "cityid", Const.cityid);
		// The logged-in user's nick becomes the author name shown on posts.
		login("xs01", "nick", "摄影老王");
		ActHome home = open(ActHome.class, new Intent());
		home.findViewById(R.id.home_btn_10).performClick();
		ActXSLife life = next(home, ActXSLife.class);

		// 作品交流: a post with a photo, read with its photo and body, then commented
		ActivityController<ActXSLifeCommunicationRead> rc = post(life, R.id.btn1, "作品交流", "日落", "江边的日落");
		ActXSLifeCommunicationRead read = rc.get();
		assertEquals("日落", text(read, R.id.title));
		assertEquals("摄影老王", text(read, R.id.uname));
		// The photo and the single body paragraph load after the reader opens, so both counts are
		// awaited before the text is read.
		waitUntil(() -> children(read, R.id.imgsLl) == 1 && children(read, R.id.contLayout) == 1);
		// The body was posted wrapped in <p>. The reader shows it as plain text, trimmed of
		// surrounding whitespace.
		assertEquals("江边的日落", ((TextView) ((ViewGroup) read.findViewById(R.id.contLayout)).getChildAt(0)).getText().toString().trim());
		read.findViewById(R.id.go).performClick();
		ActXSLifeCommunicationReView review = next(read, ActXSLifeCommunicationReView.class);
		type(review, R.id.et, "拍得真好");
		review.findViewById(R.id.go).performClick();
		waitUntil(review::isFinishing);
		// Pausing and resuming the reader makes it fetch again, which brings in the new comment
		// count.
		rc.pause().resume();
		waitUntil(() -> "评论（1）".equals(text(read, R.id.tvTalk)));

		// 器材交流: stored as equipment, its photo under /antu/assets/up/bbsmachine/
		ActXSLifeCommunicationRead gear = post(life, R.id.btn2, "器材交流", "三脚架", "碳纤维三脚架").get();
		// The image passed to the reader for an equipment post must sit under the bbsmachine
		// upload folder.
		String photo = gear.getIntent().getStringExtra("img");
		assertTrue(photo, photo.startsWith("http://203.0.113.1:1122/antu/assets/up/bbsmachine/"));

		// the forum from 车友汇: 我晒 lists the works post with its comment, 闲来聊聊 the equipment post and its author
		home.findViewById(R.id.home_btn_6).performClick();
		ActCyh cyh = next(home, ActCyh.class);
		// ActCyh's btn1 opens ActZJTalk. Its first tab lists the works post beneath the banner.
		cyh.findViewById(R.id.btn1).performClick();
		ActZJTalk talk = next(cyh, ActZJTalk.class);
		waitUntil(() -> children(talk, R.id.contLl) == 1 && children(talk, R.id.indicLayout) == 1);
		assertEquals("车友节", text(talk, R.id.at_ad_title));
		assertEquals("日落", text(talk, R.id.tv1));
		// tv6 shows the comment count, which is 1 from the review above.
		assertEquals("1", text(talk, R.id.tv6));
		// btn2 switches to the tab holding the equipment post, which is labelled with its board
		// name.
		talk.findViewById(R.id.btn2).performClick();
		waitUntil(() -> children(talk, R.id.contLl) == 1 && "三脚架".equals(text(talk, R.id.tv1)));
		assertEquals("板块：闲来聊聊", text(talk, R.id.tv2));
		((ViewGroup) talk.findViewById(R.id.contLl)).getChildAt(0).performClick();
		// Tapping the row opens the reader, showing the original author.
		assertEquals("摄影老王", text(next(talk, ActXSLifeCommunicationRead.class), R.id.uname));
	}

	@Test
	public void forumDatesKeepTheDay() {
		// pubdate holds either a date-time or free text. The list must show just the day of the
		// first and leave the free text unchanged.
		create("bbsparty", "name", "周末聚餐", "pubdate", "2014-05-20 18:00", "mancount", "20");
		create("bbsparty", "name", "随时出发", "pubdate", "周六", "mancount", "5");
		ActZJTalk talk = open(ActZJTalk.class, new Intent());
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing()); // the first tab's modal loading dialog
		talk.findViewById(R.id.btn4).performClick();
		waitUntil(() -> children(talk, R.id.contLl) == 2);
		ViewGroup rows = talk.findViewById(R.id.contLl);
		// The party created second is row 0. Participants show as 0 joined out of mancount 20.
		assertEquals("时间：周六", ((TextView) rows.getChildAt(0).findViewById(R.id.tv4)).getText().toString());
		assertEquals("时间：2014-05-20", ((TextView) rows.getChildAt(1).findViewById(R.id.tv4)).getText().toString());
		assertEquals("参加人数：0/20", ((TextView) rows.getChildAt(1).findViewById(R.id.tv3)).getText().toString());
	}

	@Test
	public void postAndCommentFormsCheckTheirFields() throws Exception {
		// The upload form checks the title before the body, each with a local toast, and stays
		// open.
		ActXSLifeCommunicationUpload up = open(ActXSLifeCommunicationUpload.class, new Intent().putExtra("name", "器材交流"));
		up.findViewById(R.id.go2).performClick();
		assertEquals("标题不能为空！", ShadowToast.getTextOfLatestToast());
		type(up, R.id.et, "镜头");
		up.findViewById(R.id.go2).performClick();
		assertEquals("内容不能为空！", ShadowToast.getTextOfLatestToast());
		assertTrue(!up.isFinishing());

		// readExtras supplies the few extras a reader or review screen needs; post id 1 need not
		// exist.
		Intent it = new Intent().putExtras(readExtras("作品交流", "1"));
		ActXSLifeCommunicationReView review = open(ActXSLifeCommunicationReView.class, it);
		review.findViewById(R.id.go).performClick();
		// With nobody logged in, the send button shows LoginAlert instead of sending.
		assertTrue(ShadowDialog.getLatestDialog() instanceof LoginAlert);
		login("xs02", "nick", "小李");
		type(review, R.id.et, "好");
		review.findViewById(R.id.go).performClick();
		// A one-character comment is under the two-character minimum and is refused locally.
		assertEquals("请至少输入2个字符信息", ShadowToast.getTextOfLatestToast());
		assertTrue(!review.isFinishing());
	}

	@Test
	public void aReplyIsThreadedUnderItsComment() throws Exception {
		login("xs03", "nick", "老张");
		// The post and its first comment belong to this user, so a second user's reply names both.
		String uid = antu.id;
		create("bbsworks", "uid", uid, "title", "晨雾", "cont", "<p>山间晨雾</p>");
		// The new post's id is taken from the first row of element 1 of the [count, rows] reply.
		String id = new JSONArray(post("p_bbsworks/p_bbsworks_readAntubbsworksByPage")).getJSONArray(1).getJSONObject(0).getString("id");
		create("bbsworkscomment", "uid", uid, "ownto", id, "notes", "第一条");
		login("xs04", "nick", "小赵");
		ActXSLifeCommunicationRead read = open(ActXSLifeCommunicationRead.class, new Intent().putExtras(readExtras("作品交流", id)));
		ViewGroup comments = read.findViewById(R.id.contLl);
		waitUntil(() -> comments.getChildCount() == 1);
		View first = comments.getChildAt(0);
		// Tapping a comment opens its inline reply box, llet.
		first.performClick();
		assertEquals(View.VISIBLE, first.findViewById(R.id.llet).getVisibility());
		((EditText) first.findViewById(R.id.et)).setText("同感");
		first.findViewById(R.id.send).performClick();
		// The reply is added as a second row and counted in the total. It is titled with the
		// replier answering the original author.
		waitUntil(() -> comments.getChildCount() == 2);
		assertEquals("评论（2）", text(read, R.id.tvTalk));
		assertEquals("小赵 回复 老张", ((TextView) comments.getChildAt(1).findViewById(R.id.name)).getText().toString());
		assertEquals(View.VISIBLE, comments.getChildAt(1).findViewById(R.id.imgs).getVisibility());
	}

	@Test
	public void boardAndForumEndAFailedPullAndKeepTheirPage() throws Exception {
		// Sixteen posts give the board a full first page of 15 and the forum a first page of 10,
		// so a further page exists on both.
		for (int i = 1; i <= 16; i++) create("bbsworks", "title", "作品" + i, "cont", "<p>图</p>");
		pagesOnAfterFailedPulls(open(ActXSLifeCommunication.class, new Intent().putExtra("name", "作品交流")), R.id.contLl, 15, 16, false);
		pagesOnAfterFailedPulls(open(ActZJTalk.class, new Intent()), R.id.contLl, 10, 16, false);
	}

	/** Opens a board from ActXSLife, posts title, text and a camera photo, and opens the post from the board's list. */
	private ActivityController<ActXSLifeCommunicationRead> post(ActXSLife life, int board, String name, String title,
			String body) throws Exception {
		// The board button opens ActXSLifeCommunication, whose title must match the board name.
		life.findViewById(board).performClick();
		ActivityController<ActXSLifeCommunication> lc = controller(life, ActXSLifeCommunication.class);
		ActXSLifeCommunication list = lc.get();
		assertEquals(name, text(list, R.id.title_center));
		// rightLl opens the upload form.
		list.findViewById(R.id.rightLl).performClick();
		ActXSLifeCommunicationUpload up = next(list, ActXSLifeCommunicationUpload.class);
		type(up, R.id.et, title);
		type(up, R.id.et1, "<p>" + body + "</p>");
		pickPhoto(up, R.id.go1);
		up.findViewById(R.id.go2).performClick();
		waitUntil(up::isFinishing);
		assertEquals("上传成功 ", ShadowToast.getTextOfLatestToast());
		// After the upload closes, pausing and resuming the list reloads it, so the new post
		// becomes its only row.
		lc.pause().resume();
		waitUntil(() -> children(list, R.id.contLl) == 1);
		assertEquals(title, text(list, R.id.title));
		((ViewGroup) list.findViewById(R.id.contLl)).getChildAt(0).performClick();
		// A controller is returned so the caller can later pause and resume the reader to refresh
		// its comments.
		return controller(list, ActXSLifeCommunicationRead.class);
	}

	/** A span with only a font size leaves its paragraph on the page. */
	@Test
	public void postShowsASpanWithoutColour() {
		// The span carries only a font size, so its text must stay in the same paragraph view,
		// joined to the text around it.
		Bundle b = readExtras("作品交流", "1");
		b.putString("cont", "<p>江边<span style=\"font-size: 14px;\">日落</span></p>");
		ActXSLifeCommunicationRead read = open(ActXSLifeCommunicationRead.class, new Intent().putExtras(b));
		waitUntil(() -> children(read, R.id.contLayout) > 0);
		assertEquals("江边日落", ((TextView) ((ViewGroup) read.findViewById(R.id.contLayout)).getChildAt(0)).getText().toString().trim());
	}

	/**
	 * img is left empty, so the reader has no photo to load. Title and name are fixed values.
	 */
	private static Bundle readExtras(String name, String id) {
		Bundle b = new Bundle();
		b.putString("name", name);
		b.putString("id", id);
		b.putString("title", "晨雾");
		b.putString("img", "");
		return b;
	}
}
