/*
 * Checks the news, video and ad screens: lists loaded from seeded backend rows, readers that turn
 * stored HTML into text and image views, comments with threaded replies, sharing, the player's ad,
 * and recovery from failed pulls. Rows are created through the base helpers, and screens are
 * either opened directly or reached by a click and the next started activity. Anything that loads
 * in the background is polled with waitUntil. SPANS and SHOWN pair an HTML body with the text and
 * colour that every reader must render from it.
 */
package com.dc.at.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dc.AppTestBase;
import com.dc.antu.R;
import com.dc.at.custom.LoginAlert;
import com.dc.xandroid.util.Const;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class NewsTest extends AppTestBase {

	/**
	 * Two paragraphs around one image with a relative src, which readers split into three body
	 * children and which list items use for their image.
	 */
	private static final String BODY = "<p>第一段</p><img src=\"../assets/up/news/a.jpg\"/><p>第二段</p>";

	@Test
	public void bannerNewsCommentAndVideoFromHome() throws Exception {
		// The ad carries the news position, a date range spanning any test run, isshow true and
		// the app's Const.cityid, and the banner is expected to list it.
		create("adv", "title", "安全月", "img", "<img src=\"../assets/up/adv/ad.jpg\"/>", "pos", "新闻时讯", "seq", "1",
				"link", "", "startdate", "2000-01-01", "enddate", "2999-12-31", "cont", "<p>广告正文</p>", "isshow", "true",
				"ctact", "", "cityid", Const.cityid);
		create("news", "title", "交警提示", "cont", BODY, "shortcut", "注意安全");
		create("safevideo", "title", "事故警示", "cont", "<p>视频说明</p>", "cover", "<img src=\"../assets/up/safevideo/c.jpg\"/>",
				"video", "<a href=\"../assets/up/safevideo/v.mp4\">v.mp4</a>");
		create("videoadv", "title", "前贴广告", "cont", "<p>广告</p>", "imgs", "<img src=\"../assets/up/videoadv/p.jpg\"/>");
		// The nick set here is what the reader later shows as the commenter's name.
		login("wang", "nick", "老王");

		ActHome home = open(ActHome.class, new Intent());
		home.findViewById(R.id.home_btn_1).performClick();
		ActJJNews news = next(home, ActJJNews.class);
		// One list row plus one banner indicator means both the news list and the banner have
		// loaded.
		waitUntil(() -> children(news, R.id.contLl) == 1 && children(news, R.id.indicLayout) == 1);
		assertEquals("安全月", text(news, R.id.at_ad_title));
		assertEquals("交警提示", text(news, R.id.news_img_item_tv1));

		// the banner's page opens the ad
		ViewGroup pager = news.findViewById(R.id.pagers);
		// The pager is measured at a fixed size so it builds its first page before that page is
		// clicked.
		pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		pager.getChildAt(0).performClick();
		assertEquals("安全月", text(next(news, ActAdRead.class), R.id.title_center));

		// the article: body, then a comment written on the comment screen shows once the reader resumes
		((ViewGroup) news.findViewById(R.id.contLl)).getChildAt(0).performClick();
		Intent it = shadowOf(news).getNextStartedActivity();
		// The controller is kept so that the reader can be paused and resumed later, which is when
		// it shows the new comment.
		ActivityController<ActJJNewsImgRead> readCtl = Robolectric.buildActivity(ActJJNewsImgRead.class, it).setup();
		ActJJNewsImgRead read = readCtl.get();
		assertEquals("交警提示", text(read, R.id.title));
		// The count starts at 0 because no comment exists for this article yet.
		waitUntil(() -> "评论（0）".equals(text(read, R.id.tvTalk)));
		read.findViewById(R.id.btn).performClick();
		ActCyhPartyReView review = next(read, ActCyhPartyReView.class);
		((EditText) review.findViewById(R.id.et)).setText("写得很好");
		review.findViewById(R.id.go).performClick();
		// The comment screen finishes itself after posting, so finishing marks the save.
		waitUntil(review::isFinishing);
		readCtl.pause().resume();
		waitUntil(() -> "评论（1）".equals(text(read, R.id.tvTalk)));
		assertEquals("老王", text(read, R.id.name));
		assertEquals("写得很好", text(read, R.id.cont));

		// the video tab, a video's page, and its player (after the comment screen was opened once)
		news.findViewById(R.id.news_btn2).performClick();
		// After the tab switch the container holds one video row, told apart from a news row by
		// its title view.
		waitUntil(() -> children(news, R.id.contLl) == 1 && news.findViewById(R.id.news_vidio_item_title) != null);
		assertEquals("事故警示", text(news, R.id.news_vidio_item_title));
		((ViewGroup) news.findViewById(R.id.contLl)).getChildAt(0).performClick();
		ActVideoDetailed video = next(news, ActVideoDetailed.class);
		assertEquals("事故警示", text(video, R.id.title));
		video.findViewById(R.id.btn).performClick();
		// The comment screen is taken off the started queue so that the player is the next
		// activity checked.
		next(video, ActCyhPartyReView.class);
		video.findViewById(R.id.goPlaying).performClick();
		// The player starts some time after the click, so the queue is peeked until it appears.
		waitUntil(() -> shadowOf(video).peekNextStartedActivity() != null);
		ActVideoPlaying player = next(video, ActVideoPlaying.class);
		// The relative href stored with the video reaches the player as an absolute URL.
		assertEquals("http://203.0.113.1:1122/antu/assets/up/safevideo/v.mp4", player.getIntent().getStringExtra("url"));
		player.findViewById(R.id.adLayout).performClick();
		assertEquals("前贴广告", text(next(player, ActVideoAdDetailed.class), R.id.title));
	}

	@Test
	public void articleBodySplitsIntoTextAndImagesAndSharesItsLink() {
		Bundle b = new Bundle();
		b.putString("id", "7");
		b.putString("title", "标题");
		b.putString("cont", BODY);
		b.putString("pubdate", "2024-05-01");
		b.putString("img", HOST + "assets/up/news/a.jpg");
		ActJJNewsImgRead read = open(ActJJNewsImgRead.class, new Intent().putExtras(b));
		ViewGroup body = read.findViewById(R.id.contLayout);
		// Text, image, text: the image sits in its own container, whose first child is an
		// ImageView.
		assertEquals(3, body.getChildCount());
		assertEquals("第一段", ((TextView) body.getChildAt(0)).getText().toString().trim());
		assertTrue(((ViewGroup) body.getChildAt(1)).getChildAt(0) instanceof ImageView);
		assertEquals("第二段", ((TextView) body.getChildAt(2)).getText().toString().trim());

		read.findViewById(R.id.rightLl).performClick();
		// The share menu's first text option starts a chooser whose wrapped intent carries the
		// shared text, ending in the link built from id 7 and types news.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogShareText1).performClick();
		Intent chooser = shadowOf(read).getNextStartedActivity();
		String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(shared, shared.endsWith(HOST + "share/share_cont.jsp?id=7&types=news"));
	}

	@Test
	public void commentIsRefusedWhenShortOrLoggedOut() throws Exception {
		Bundle b = new Bundle();
		b.putString("id", "7");
		b.putString("url", "newscomment");
		ActCyhPartyReView review = open(ActCyhPartyReView.class, new Intent().putExtras(b));
		review.findViewById(R.id.go).performClick();
		// Without a login, the send button raises the LoginAlert.
		assertTrue(ShadowDialog.getLatestDialog() instanceof LoginAlert);

		login("wang", "nick", "老王");
		((EditText) review.findViewById(R.id.et)).setText("好");
		review.findViewById(R.id.go).performClick();
		// A one-character comment is refused with a toast and the screen stays open.
		assertEquals("请至少输入2个字符信息", ShadowToast.getTextOfLatestToast());
		assertTrue(!review.isFinishing());
		// The backend read for article 7 comes back with an empty row list, so neither attempt
		// stored a comment.
		assertEquals("[0,[]]", post("p_newscomment/p_newscomment_readAntunewscommentByPage", "cond['ownto']", "7"));
	}

	@Test
	public void replyIsThreadedUnderItsComment() throws Exception {
		login("wang", "nick", "老王");
		create("newscomment", "uid", antu.id, "ownto", "7", "notes", "第一条");
		create("newscomment", "uid", antu.id, "ownto", "7", "notes", "第二条");
		Bundle b = new Bundle();
		b.putString("id", "7");
		b.putString("title", "标题");
		b.putString("cont", "<p>正文</p>");
		ActJJNewsImgRead read = open(ActJJNewsImgRead.class, new Intent().putExtras(b));
		ViewGroup talk = read.findViewById(R.id.reviewLayout);
		waitUntil(() -> talk.getChildCount() == 2);

		View last = talk.getChildAt(1); // newest first: "第一条"
		// Clicking a comment opens a reply box inside the same row.
		last.performClick();
		((EditText) last.findViewById(R.id.et)).setText("同意");
		last.findViewById(R.id.send).performClick();
		// The reply is inserted right after its parent, so it becomes child 2 while the parent
		// stays at 1.
		waitUntil(() -> talk.getChildCount() == 3);
		assertEquals("第一条", ((TextView) talk.getChildAt(1).findViewById(R.id.cont)).getText().toString());
		// The same user wrote both the comment and the reply, hence the same name on each side of
		// the reply label.
		assertEquals("老王 回复 老王", ((TextView) talk.getChildAt(2).findViewById(R.id.name)).getText().toString());
		assertEquals("同意", ((TextView) talk.getChildAt(2).findViewById(R.id.cont)).getText().toString());
	}

	@Test
	public void standaloneListsShowRowsAndOpenTheirItems() {
		create("news", "title", "快报", "cont", BODY, "shortcut", "摘要");
		create("safevideo", "title", "警视", "cont", "", "cover", "", "video", "<a href=\"../assets/up/safevideo/v.mp4\">v</a>");
		ActJJNewsImg list = open(ActJJNewsImg.class, new Intent());
		waitUntil(() -> children(list, R.id.contLl) == 1);
		((ViewGroup) list.findViewById(R.id.contLl)).getChildAt(0).performClick();
		// The list hands the article to its reader as extras, and img is the first body image made
		// absolute.
		Bundle b = shadowOf(list).getNextStartedActivity().getExtras();
		assertEquals("快报", b.getString("title"));
		assertTrue(b.getString("id").length() > 0 && b.getString("pubdate").length() > 0);
		assertTrue(b.getString("img").endsWith("assets/up/news/a.jpg"));

		ActJJNewsVidio videos = open(ActJJNewsVidio.class, new Intent());
		waitUntil(() -> children(videos, R.id.contLl) == 1);
		assertEquals("警视", text(videos, R.id.news_vidio_item_title));
		((ViewGroup) videos.findViewById(R.id.contLl)).getChildAt(0).performClick();
		Intent play = shadowOf(videos).getNextStartedActivity();
		// A video row opens its absolute URL with an ACTION_VIEW intent, not a detail screen.
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals(HOST + "assets/up/safevideo/v.mp4", play.getDataString());
	}

	/** A span with only a font size, and one coloured "color: #ff0000", show in every reader. */
	@Test
	public void readersShowSpansWithoutColourAndWithSpacedColour() {
		Bundle b = new Bundle();
		b.putString("id", "7");
		b.putString("title", "标题");
		b.putString("cont", SPANS);
		b.putString("url", HOST + "assets/up/safevideo/v.mp4");
		b.putString("cover", "");
		b.putString("imgs", "");
		b.putString("adCont", SPANS);
		// One bundle holds every key the four readers use, with SPANS as both cont and adCont.
		Intent it = new Intent().putExtras(b);
		assertEquals(SHOWN, spans(open(ActJJNewsImgRead.class, it)));
		assertEquals(SHOWN, spans(open(ActVideoDetailed.class, it)));
		assertEquals(SHOWN, spans(open(ActAdRead.class, it)));
		// The video ad reader fills its body in the background, so the test waits for it before
		// reading its spans.
		ActVideoAdDetailed ad = open(ActVideoAdDetailed.class, it);
		waitUntil(() -> children(ad, R.id.contLayout) > 0);
		assertEquals(SHOWN, spans(ad));
	}

	/** Each list ends a failed pull, then loads the page it missed; rows left by a failed refresh are not tappable. */
	@Test
	public void listsRecoverFromAFailedPull() throws Exception {
		for (int i = 1; i <= 16; i++) {
			create("news", "title", "快报" + i, "cont", "<p>正文</p>", "shortcut", "");
			create("safevideo", "title", "警视" + i, "cont", "", "cover", "", "video", "<a href=\"../assets/up/safevideo/v.mp4\">v</a>");
		}
		ActJJNews news = open(ActJJNews.class, new Intent());
		// Each list shows a first page of 15 of the 16 rows seeded per table.
		waitUntil(() -> children(news, R.id.contLl) == 15);
		news.findViewById(R.id.news_btn2).performClick();
		waitUntil(() -> children(news, R.id.contLl) == 15 && news.findViewById(R.id.news_vidio_item_title) != null);
		// The news screen is on its video tab here, so its video list is the one checked.
		pagesOnAfterFailedPulls(news, R.id.contLl, 15, 16, true);
		pagesOnAfterFailedPulls(open(ActJJNewsImg.class, new Intent()), R.id.contLl, 15, 16, true);
		pagesOnAfterFailedPulls(open(ActJJNewsVidio.class, new Intent()), R.id.contLl, 15, 16, true);
	}

	/** The ad's countdown ends and the video starts even when the screen handles the ticks late. */
	@Test
	public void adCountdownEndsWhenItsTicksAreHandledLate() throws Exception {
		// The ad image is stored as a real PNG file, and the player's intent points at that
		// upload.
		createWithFiles("videoadv", new String[] {"p.png"}, PNG, "title", "前贴广告", "cont", "");
		Intent it = new Intent().putExtra("url", HOST + "assets/up/safevideo/v.mp4")
				.putExtra("imgs", HOST + "assets/up/videoadv/p.png").putExtra("adTitle", "前贴广告").putExtra("adCont", "");
		ActVideoPlaying player = open(ActVideoPlaying.class, it);
		ViewGroup ad = player.findViewById(R.id.adLayout);
		// Waits for the ad's first child to show before the delay starts.
		waitUntil(() -> ad.getChildAt(0).getVisibility() == View.VISIBLE);
		Thread.sleep(31000); // the remaining ticks queue up while the screen is busy
		// Once the queued ticks are handled, the whole ad layout must be gone.
		waitUntil(() -> ad.getVisibility() == View.GONE);
	}

	private static final String SPANS = "<p>携带<span style=\"font-size: 14px;\">身份证</span>到"
			+ "<span style=\"color: #ff0000;\">车管所</span>办理</p>";
	/**
	 * Red #ff0000 with full alpha is the int 0xffff0000, which Integer.toHexString prints as
	 * ffff0000; the font-size span adds no colour span, so only 车管所 is listed.
	 */
	private static final String SHOWN = "携带身份证到车管所办理 车管所=ffff0000";

	/** The reader's one paragraph, then each coloured piece with its colour. */
	private static String spans(Activity reader) {
		ViewGroup body = reader.findViewById(R.id.contLayout);
		// A reader that splits this body into more than one view fails here.
		assertEquals(1, body.getChildCount());
		// The cast throws ClassCastException unless the paragraph's text carries spans.
		Spanned t = (Spanned) ((TextView) body.getChildAt(0)).getText();
		// Trimming drops the whitespace around the paragraph, so the result starts with its plain
		// text.
		StringBuilder s = new StringBuilder(t.toString().trim());
		for (ForegroundColorSpan c : t.getSpans(0, t.length(), ForegroundColorSpan.class)) {
			// Each colour span adds a space, the text it covers, an equals sign and its ARGB
			// colour in hex.
			s.append(' ').append(t.subSequence(t.getSpanStart(c), t.getSpanEnd(c)))
					.append('=').append(Integer.toHexString(c.getForegroundColor()));
		}
		return s.toString();
	}
}
