/*
 * Drives in-site mail and the online question pages through their real screens against the
 * backend, using the base helpers to seed rows, log users in and wait for results. Login state
 * lives in the shared antu fields, so switching users partway through a test changes what the
 * already open screens load next. Screens finish loading after the clicks that start them, so each
 * check after an action is polled with waitUntil instead of asserted at once.
 */
package com.dc.at.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dc.AppTestBase;
import com.dc.antu.R;
import com.dc.at.custom.LoginAlert;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** In-site mail between two users, and online questions with their answers. */
public class MessagesTest extends AppTestBase {

	@Test
	public void mailSentAndReadQuestionAskedAndAnswered() throws Exception {
		// bob must exist as an account before alice can address mail to him.
		register("bob");
		login("alice");
		ActHome home = open(ActHome.class, new Intent());
		home.findViewById(R.id.home_btn_11).performClick();
		ActZNCatalog catalog = next(home, ActZNCatalog.class);
		catalog.findViewById(R.id.go2).performClick();
		ActZNCatalogAsk ask = next(catalog, ActZNCatalogAsk.class);
		assertEquals("122", text(ask, R.id.tv));
		type(ask, R.id.et, "bob");
		type(ask, R.id.et1, "周末聚会");
		type(ask, R.id.et2, "周六上午九点出发");
		ask.findViewById(R.id.send).performClick();
		waitUntil(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));

		// The same home screen is reused after the switch, and the catalog opened next loads as
		// bob.
		login("bob");
		home.findViewById(R.id.home_btn_11).performClick();
		ActZNCatalog bobs = next(home, ActZNCatalog.class);
		// The info field is expected to read 1, matching the single mail alice just sent.
		waitUntil(() -> "1".equals(text(bobs, R.id.infoTv)));
		bobs.findViewById(R.id.btn1).performClick();
		ActZNInbox inbox = next(bobs, ActZNInbox.class);
		ListView lv = inbox.findViewById(R.id.listView);
		waitUntil(() -> lv.getAdapter().getCount() == 1);
		// A click on position 0 opens the only row, the mail from alice.
		lv.performItemClick(null, 0, 0);
		ActZNInboxRead read = next(inbox, ActZNInboxRead.class);
		waitUntil(() -> text(read, R.id.from).length() > 0);
		assertEquals("周末聚会", text(read, R.id.title));
		assertEquals("周六上午九点出发", text(read, R.id.cont));
		// profile sets both nick and name to the account, so alice appears twice in the sender
		// line.
		assertEquals("来自:alice(alice)", text(read, R.id.from));

		home.findViewById(R.id.home_bottom_btn3).performClick();
		ActOnlineAskList list = next(home, ActOnlineAskList.class);
		list.findViewById(R.id.rightLl).performClick();
		ActOnlineAsk question = next(list, ActOnlineAsk.class);
		type(question, R.id.et, "驾照到期怎么换证？");
		question.findViewById(R.id.send).performClick();
		waitUntil(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		// rows lists the user's questions newest first, so index 0 is the one just asked, and its
		// answer is then written straight to the backend.
		String id = rows("online", antu.id).getJSONObject(0).getString("id");
		post("p_online/p_online_updateAntuonline", "online.id", id, "online.feedback", "带身份证到车管所办理。");

		// A pull-down refresh reloads the list so that the row now carries the stored feedback.
		pull(list, true);
		LinearLayout rows = list.findViewById(R.id.contLl);
		waitUntil(() -> rows.getChildCount() == 1);
		rows.getChildAt(0).findViewById(R.id.go).performClick();
		ActOnlineAskDetails details = next(list, ActOnlineAskDetails.class);
		waitUntil(() -> text(details, R.id.tv1).length() > 0);
		assertEquals("驾照到期怎么换证？", text(details, R.id.tv1));
		assertEquals("带身份证到车管所办理。", text(details, R.id.tv2));
	}

	@Test
	public void emptyMailOrQuestionIsRefused() {
		ActZNCatalogAsk ask = open(ActZNCatalogAsk.class, new Intent());
		type(ask, R.id.et, "bob");
		type(ask, R.id.et1, "标题");
		ask.findViewById(R.id.send).performClick();
		// The mail has no content field, so it is refused with a toast and nothing is sent.
		assertEquals("收件人、标题和内容不能为空！", ShadowToast.getTextOfLatestToast());
		ActOnlineAsk question = open(ActOnlineAsk.class, new Intent());
		question.findViewById(R.id.send).performClick();
		assertEquals("内容不能为空！", ShadowToast.getTextOfLatestToast());
		// A null uid reads the whole table, which shows that neither refused form stored a row.
		assertTrue(rows("mail", null).length() == 0 && rows("online", null).length() == 0);
	}

	@Test
	public void inboxLogsInFromTheSavedAccountOrTheLoginDialog() throws Exception {
		register("bob");
		create("mail", "to", "bob", "from", "alice", "title", "你好", "cont", "内容");
		Intent box = new Intent().putExtra("name", "收件箱");

		// Opening the inbox with no login brings up the LoginAlert dialog, which the test then
		// drives by hand.
		ActZNInbox viaDialog = open(ActZNInbox.class, box);
		LoginAlert alert = (LoginAlert) ShadowDialog.getLatestDialog();
		type(alert, R.id.login_name, "bob");
		type(alert, R.id.login_pwd, "wrong1");
		alert.findViewById(R.id.go_login).performClick();
		waitUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// The dialog stays open after a wrong password, so the second try reuses it with the
		// password that register always sets.
		type(alert, R.id.login_pwd, "123456");
		alert.findViewById(R.id.go_login).performClick();
		waitUntil(() -> !alert.isShowing());
		ListView lv = viaDialog.findViewById(R.id.listView);
		waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);

		// Clearing antu.id while keeping antu.account makes the inbox log in again from the saved
		// account without showing the dialog.
		antu.id = "";
		ActZNInbox saved = open(ActZNInbox.class, box);
		ListView lv2 = saved.findViewById(R.id.listView);
		waitUntil(() -> lv2.getAdapter() != null && lv2.getAdapter().getCount() == 1);
		assertEquals("bob", antu.account);
	}

	@Test
	public void questionListPagesOnPullUpAndReloadsOnPullDown() throws Exception {
		login("bob");
		for (int i = 1; i <= 12; i++) create("online", "uid", antu.id, "cont", "问题" + i);
		ActOnlineAskList list = open(ActOnlineAskList.class, new Intent());
		LinearLayout rows = list.findViewById(R.id.contLl);
		waitUntil(() -> rows.getChildCount() == 10);
		// After the failure, the next pull-up must still fetch the two rows it missed, bringing
		// the total to 12.
		pullOffline(list, false); // a failed load-more ends and gives its page back
		pull(list, false);
		waitUntil(() -> rows.getChildCount() == 12);
		// Rows come newest first, so the first question created ends up last, at index 11.
		assertEquals("问题1", ((TextView) rows.getChildAt(11).findViewById(R.id.tv)).getText().toString());
		pull(list, true);
		waitUntil(() -> "刷新成功".equals(ShadowToast.getTextOfLatestToast()));
		// The refresh drops back to the first page of 10 rows and starts no screen.
		assertEquals(10, rows.getChildCount());
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	/** The rows of a table stored for a user (all rows when uid is null), newest first. */
	private static JSONArray rows(String name, String uid) {
		try {
			// The uid filter is sent as the cond['uid'] form field only when a uid is given; with
			// none, the read is unfiltered.
			String[] kv = uid == null ? new String[0] : new String[] { "cond['uid']", uid };
			// For the name online the path is p_online/p_online_readAntuonlineByPage, and the rows
			// are taken from element 1 of the array in the reply.
			return new JSONArray(post("p_" + name + "/p_" + name + "_readAntu" + name + "ByPage", kv)).getJSONArray(1);
		} catch (Exception e) {
			// Checked exceptions are rethrown unchecked, so callers need no throws clause.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Registration fields for a test account: nick and name both equal the account, and the other
	 * fields are fixed values.
	 */
	private static String[] profile(String account) {
		return new String[] { "nick", account, "name", account, "birthdate", "1990-01-01", "phone", "13800000000",
				"idcard", "450100199001010011" };
	}

	/**
	 * Every account registered here gets the password 123456, which the login dialog test types.
	 */
	private static void register(String account) {
		register(account, "123456", profile(account));
	}

	/** Registers the account if needed and logs it in as LoginAlert does, from the backend's answer. */
	private void login(String account) throws Exception {
		antu.account = login(account, profile(account)).getString("account");
	}
}
