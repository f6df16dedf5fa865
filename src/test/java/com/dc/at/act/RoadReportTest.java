/*
 * Drives the road-report screens end to end under Robolectric. A logged-in user writes a report,
 * attaches a picture through a content URI, picks a place from a map search over the Gazetteer
 * entries, and uploads it. The test then finds the report in the list, opens its details, comments
 * on it and deletes it. Other tests cover paging after failed pulls, saving a picture that never
 * loaded, a picked document with no file path, a comment reload that fails offline, the post
 * form's checks and both place pickers. Every test shares the Gazetteer entries seeded before it
 * and cleared after it, and the antu state from the base class.
 */
package com.dc.at.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.search.Gazetteer;
import com.dc.AppTestBase;
import com.dc.antu.R;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Road reports posted with a photo and a place, listed, read, commented and deleted. */
public class RoadReportTest extends AppTestBase {

	/**
	 * Seeds one place in each of two cities and makes the second city current. A search scoped to
	 * the current city then finds only that city's entry, which the map test relies on when it
	 * searches for the other city's place.
	 */
	@Before
	public void places() {
		antu.currentCity = "南宁市";
		Gazetteer.add("北京市", "民族饭店", "西长安街51号", 39.90, 116.35);
		Gazetteer.add("南宁市", "民族大道", "青秀区民族大道1号", 22.81, 108.36);
	}

	@After
	public void noPlaces() {
		// Clearing keeps one test's places from leaking into the next, since each run reseeds in
		// places().
		Gazetteer.clear();
	}

	@Test
	public void reportPostedListedCommentedAndDeleted() throws Exception {
		// The account from the login response goes into antu.account; without it the list's post
		// button refuses to open the form, as postFormChecksTitleTextAndLogin shows.
		antu.account = login("lk01", "nick", "lk01").getString("account");
		ActHome home = open(ActHome.class, new Intent());
		home.findViewById(R.id.home_btn_9).performClick();
		// The list's controller is kept so the list can later be paused and resumed, which is how
		// it picks up the new report and, at the end, the deletion.
		ActivityController<ActLKShootList> lc = controller(home, ActLKShootList.class);
		ActLKShootList list = lc.get();
		list.findViewById(R.id.rightLl).performClick();
		ActLKShoot shoot = next(list, ActLKShoot.class);

		type(shoot, R.id.titleEt, "民族大道拥堵");
		type(shoot, R.id.contEt, "<p>东往西方向车多</p>");
		// Storage is marked mounted before the picture chooser opens, and the photo is then
		// written to external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shoot.findViewById(R.id.chooseImg).performClick();
		// The second option in the chooser dialog starts an ACTION_GET_CONTENT request, the
		// gallery path rather than the camera.
		ShadowDialog.getLatestDialog().findViewById(R.id.llDialogTake2).performClick();
		Intent gallery = shadowOf(shoot).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		File photo = new File(Environment.getExternalStorageDirectory(), "road.jpg");
		// A real 40x30 JPEG is written so that decoding the picked file finds actual image bytes.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		Robolectric.setupContentProvider(Gallery.class, "gallery");
		// receiveResult hands the form its own request intent back with RESULT_OK and the picked
		// URI, as onActivityResult would receive it.
		shadowOf(shoot).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://gallery/" + photo.getAbsolutePath())));

		shoot.findViewById(R.id.choiceLocation).performClick();
		Intent pick = shadowOf(shoot).getNextStartedActivityForResult().intent;
		// The map picker opens with the exact intent the form requested, so its result can be
		// routed back to that request later.
		ActChoiseLatLng map = open(ActChoiseLatLng.class, pick);
		type(map, R.id.keyWord, "民族大道");
		map.findViewById(R.id.search_tv).performClick();
		// Idling the main looper delivers the posted search results, so the map has a marker
		// before it is clicked.
		ShadowLooper.idleMainLooper();
		((MapView) ((LinearLayout) map.findViewById(R.id.mapViewLayout)).getChildAt(0)).getMap().clickMarker(0);
		// Clicking the first marker sets the picker's result and finishes it in one step.
		assertTrue(map.isFinishing());
		shadowOf(shoot).receiveResult(pick, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		// The location field gets the entry's address rather than its name, unlike the place-name
		// picker, which fills in the name.
		assertEquals("青秀区民族大道1号", text(shoot, R.id.locationEt));

		shoot.findViewById(R.id.rightLl).performClick();
		// The upload is asynchronous, so the test polls until the form finishes.
		waitUntil(shoot::isFinishing);
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());

		// Pausing and resuming reloads the list; before this the list has no row for the new
		// report.
		lc.pause().resume();
		LinearLayout rows = list.findViewById(R.id.contLl);
		waitUntil(() -> rows.getChildCount() == 1);
		assertEquals("民族大道拥堵", ((TextView) rows.getChildAt(0).findViewById(R.id.tv)).getText().toString());
		rows.getChildAt(0).findViewById(R.id.go).performClick();
		// The details controller is kept so the screen can be resumed after commenting, which
		// reloads the comment count.
		ActivityController<ActLKShootDetails> dc = controller(list, ActLKShootDetails.class);
		ActLKShootDetails details = dc.get();
		assertEquals("lk01", text(details, R.id.name));
		assertEquals("0", text(details, R.id.viewcount));
		// The HTML content is shown as plain text, and trim drops the whitespace left around it.
		assertEquals("东往西方向车多", text(details, R.id.cont).trim());
		// Pictures load asynchronously; once one is in imgsLl, its scroller imgsHs must be
		// visible.
		waitUntil(() -> ((LinearLayout) details.findViewById(R.id.imgsLl)).getChildCount() == 1);
		assertEquals(View.VISIBLE, details.findViewById(R.id.imgsHs).getVisibility());

		details.findViewById(R.id.btn).performClick();
		ActCyhPartyReView review = next(details, ActCyhPartyReView.class);
		type(review, R.id.et, "已经疏通了");
		review.findViewById(R.id.go).performClick();
		waitUntil(review::isFinishing);
		dc.pause().resume();
		// After the resume, the comment tab's title carries the count, here 1, and the new comment
		// is the first row.
		waitUntil(() -> "评论（1）".equals(text(details, R.id.tvTalk)));
		LinearLayout comments = details.findViewById(R.id.reviewLayout);
		assertEquals("已经疏通了", ((TextView) comments.getChildAt(0).findViewById(R.id.cont)).getText().toString());

		// btn2 fills contLayout with a second list, which here holds the one report.
		details.findViewById(R.id.btn2).performClick();
		LinearLayout mine = details.findViewById(R.id.contLayout);
		waitUntil(() -> mine.getChildCount() == 1);
		assertEquals("1", ((TextView) mine.getChildAt(0).findViewById(R.id.item_tv5)).getText().toString());
		// Deleting asks for confirmation first; only the positive button removes the row and shows
		// the deleted toast.
		mine.getChildAt(0).findViewById(R.id.item_tv2).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> mine.getChildCount() == 0);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// Reloading the main list shows the report is gone there too, not just from the details
		// screen.
		lc.pause().resume();
		waitUntil(() -> rows.getChildCount() == 0);
	}

	@Test
	public void reportListsEndAFailedPullAndKeepTheirPage() throws Exception {
		antu.account = login("lk02", "nick", "lk02").getString("account");
		for (int i = 1; i <= 16; i++) {
			// Sixteen reports are created straight on the server, each in the same city and place.
			create("roadpic", "uid", antu.id, "from", antu.account, "title", "路况" + i, "cont", "<p>车多</p>",
					"roadname", "民族大道", "lat", "22.81", "lng", "108.36");
		}
		// The paging check runs on the main list with 15 and 16 as its counts, so more than one
		// page is needed to see every report.
		pagesOnAfterFailedPulls(open(ActLKShootList.class, new Intent()), R.id.contLl, 15, 16, true);

		// The details screen reads everything from extras, so each one is supplied; empty
		// headerUrl and imgs mean no picture loads.
		Intent it = new Intent().putExtra("id", "1").putExtra("headerUrl", "").putExtra("title", "路况1")
				.putExtra("cont", "<p>车多</p>").putExtra("imgs", "").putExtra("from", "lk02").putExtra("pubdate", "2014-06-01")
				.putExtra("viewcount", "0").putExtra("commentcount", "0");
		ActLKShootDetails details = open(ActLKShootDetails.class, it);
		details.findViewById(R.id.btn2).performClick();
		// The same paging check runs on the details screen's second list after btn2 fills it.
		pagesOnAfterFailedPulls(details, R.id.contLayout, 15, 16, true);
	}

	@Test
	public void photoSavedByLongPressOnlyWhenLoadedAndPickedWithoutAPath() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// imgs names a file the server never serves, so the picture slot appears but its bitmap
		// never arrives.
		Intent it = new Intent().putExtra("id", "1").putExtra("headerUrl", "").putExtra("title", "路况1")
				.putExtra("cont", "<p>车多</p>").putExtra("imgs", HOST + "upload/none.jpg").putExtra("from", "lk03")
				.putExtra("pubdate", "2014-06-01").putExtra("viewcount", "0").putExtra("commentcount", "0");
		ActLKShootDetails details = open(ActLKShootDetails.class, it);
		waitUntil(() -> children(details, R.id.imgsLl) == 1);
		assertTrue(((LinearLayout) details.findViewById(R.id.imgsLl)).getChildAt(0).performLongClick()); // no viewer on release
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the save attempt post its toast before the toast is read.
		ShadowLooper.idleMainLooper();
		assertEquals("保存失败", ShadowToast.getTextOfLatestToast()); // the picture never loaded

		ActLKShoot shoot = open(ActLKShoot.class, new Intent());
		shoot.findViewById(R.id.chooseImg).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.llDialogTake2).performClick();
		Intent gallery = shadowOf(shoot).getNextStartedActivityForResult().intent;
		File photo = new File(Environment.getExternalStorageDirectory(), "doc.jpg");
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		// Documents gives only a display name, so the form must read the picture through a stream
		// rather than a file path.
		Robolectric.setupContentProvider(Documents.class, "documents");
		Uri doc = Uri.parse("content://documents" + photo.getAbsolutePath());
		// Registering the stream with the shadow resolver is what lets openInputStream on this URI
		// return the photo's bytes.
		shadowOf(shoot.getContentResolver()).registerInputStream(doc, new java.io.FileInputStream(photo));
		shadowOf(shoot).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(doc));
		assertTrue(shoot.findViewById(R.id.img1).hasOnClickListeners()); // the slot holds the picture
	}

	@Test
	public void commentsFailingToReloadLeaveNoRowToReplyTo() throws Exception {
		login("lk04", "nick", "小王");
		// One comment is made for report "1" with an empty pid, so the details screen opened for
		// id "1" has one comment to list.
		create("roadpiccomment", "uid", antu.id, "ownto", "1", "notes", "已经疏通了", "pid", "");
		Intent it = new Intent().putExtra("id", "1").putExtra("headerUrl", "").putExtra("title", "路况1")
				.putExtra("cont", "<p>车多</p>").putExtra("imgs", "").putExtra("from", "lk04").putExtra("pubdate", "2014-06-01")
				.putExtra("viewcount", "0").putExtra("commentcount", "1");
		// The screen is built directly so its controller can pause and resume it inside offline().
		ActivityController<ActLKShootDetails> dc = Robolectric.buildActivity(ActLKShootDetails.class, it).setup();
		ActLKShootDetails details = dc.get();
		// While online, the single comment loads into reviewLayout.
		waitUntil(() -> children(details, R.id.reviewLayout) == 1);
		// Inside offline() the resume's reload fails; the test waits for the loading dialog that
		// the reload shows to close, so the failure has been handled.
		offline(() -> {
			com.dc.xandroid.util.Const.isTalk = true; // as after a comment is posted
			dc.pause().resume();
			android.app.Dialog loading = ShadowDialog.getLatestDialog();
			waitUntil(() -> !loading.isShowing());
		});
		assertEquals(0, children(details, R.id.reviewLayout)); // a reply to a stale row would index the emptied list
	}

	/** A document provider: it names its pictures but gives no file path (no DATA column); the test serves the stream. */
	public static class Documents extends android.content.ContentProvider {
		@Override
		public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			android.database.MatrixCursor c = new android.database.MatrixCursor(new String[] { android.provider.OpenableColumns.DISPLAY_NAME });
			c.addRow(new Object[] { uri.getLastPathSegment() });
			return c;
		}

		@Override public boolean onCreate() { return true; }
		/**
		 * Every URI reports image/jpeg, and the write methods below change nothing and report
		 * nothing changed.
		 */
		@Override public String getType(Uri uri) { return "image/jpeg"; }
		@Override public Uri insert(Uri uri, android.content.ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void postFormChecksTitleTextAndLogin() {
		// Without a login, the list's post button shows a please-log-in toast and starts no
		// activity.
		ActLKShootList list = open(ActLKShootList.class, new Intent());
		list.findViewById(R.id.rightLl).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(list).getNextStartedActivity());

		// The form checks the title before the content, so the first empty-field toast is about
		// the title and the second, after a title is typed, is about the content; the form stays
		// open.
		ActLKShoot shoot = open(ActLKShoot.class, new Intent());
		shoot.findViewById(R.id.rightLl).performClick();
		assertEquals("标题不能为空！", ShadowToast.getTextOfLatestToast());
		type(shoot, R.id.titleEt, "标题");
		shoot.findViewById(R.id.rightLl).performClick();
		assertEquals("内容不能为空！", ShadowToast.getTextOfLatestToast());
		assertTrue(!shoot.isFinishing());
	}

	@Test
	public void placeNamePickerSuggestsTheCurrentCityFirst() {
		ActLKShoot shoot = open(ActLKShoot.class, new Intent());
		// Clicking the location field itself, unlike choiceLocation, opens the place-name picker.
		shoot.findViewById(R.id.locationEt).performClick();
		Intent pick = shadowOf(shoot).getNextStartedActivityForResult().intent;
		ActLKShootLocation picker = open(ActLKShootLocation.class, pick);
		assertEquals("请输入路段名称", ((EditText) picker.findViewById(R.id.map_keyword)).getHint().toString());
		type(picker, R.id.map_keyword, "民族");
		// Idling lets the suggestions for the typed text reach the list.
		ShadowLooper.idleMainLooper();
		ListView lv = picker.findViewById(R.id.map_keyword_lv);
		// Both seeded names contain the typed text, so both are offered although they lie in
		// different cities; the first is the current city's entry.
		assertEquals(2, lv.getAdapter().getCount());
		lv.getAdapter().getView(0, null, lv).performClick();
		// The picker returns result code 100, and the place's name, not its address, fills the
		// form's field.
		assertEquals(100, shadowOf(picker).getResultCode());
		shadowOf(shoot).receiveResult(pick, 100, shadowOf(picker).getResultIntent());
		assertEquals("民族大道", text(shoot, R.id.locationEt));
	}

	@Test
	public void mapPickerNeedsCityAndKeywordAndReportsNoPlace() {
		ActChoiseLatLng map = open(ActChoiseLatLng.class, new Intent());
		// The city is checked before the keyword, so an empty city gives its own toast first.
		type(map, R.id.city, "");
		map.findViewById(R.id.search_tv).performClick();
		assertEquals("请输入城市名称", ShadowToast.getTextOfLatestToast());
		type(map, R.id.city, "南宁市");
		type(map, R.id.keyWord, "");
		map.findViewById(R.id.search_tv).performClick();
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
		// This place exists only in the other city, so a search in the current city finds nothing,
		// shows the no-data toast and leaves the picker open.
		type(map, R.id.keyWord, "民族饭店");
		map.findViewById(R.id.search_tv).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("没有检索到数据", ShadowToast.getTextOfLatestToast());
		assertTrue(!map.isFinishing());
	}
}
