/*
 * Covers violation lookup by ID card, move-car notices with a photo, and the recommended-apps
 * grids with their paging. Tests seed records with create, or through soft for numbered apps, then
 * click through the screens with next. They read results from toasts, view texts, and the stored
 * rows returned by post. cell reads one grid cell's title by building its view from the adapter.
 * pullOfflineLate runs a pull while offline and waits for it to end, so the tests can check what a
 * list keeps after a failed load.
 */
package com.dc.at.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dc.AppTestBase;
import com.dc.antu.R;
import com.miloisbadboy.view.PullToRefreshView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Violation lookup and notices, recommended apps. */
public class QueryTest extends AppTestBase {

	@Test
	public void violationFoundAndNoticeSentWithPhoto() throws Exception {
		// A violation on record for this ID card, looked up below by the same number.
		create("sin", "idcard", "330102199001011234", "carno", "浙A12345", "cardno", "330102199001011234",
				"sindate", "2014-05-01 08:30", "addr", "延安路口", "cont", "闯红灯", "deal", "未处理");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		ActHome home = open(ActHome.class, new Intent());
		home.findViewById(R.id.home_btn_2).performClick();
		ActJJPalm palm = next(home, ActJJPalm.class);
		palm.findViewById(R.id.palm_btn_1).performClick();
		ActWFQuery query = next(palm, ActWFQuery.class);
		((EditText) query.findViewById(R.id.et)).setText("330102199001011234");
		query.findViewById(R.id.go).performClick();
		// The lookup answers asynchronously, so the test waits for the result screen to be started
		// before next takes it.
		waitUntil(() -> shadowOf(query).peekNextStartedActivity() != null);
		ActWFQueryResult result = next(query, ActWFQueryResult.class);
		assertEquals("车\u00a0\u00a0牌\u00a0\u00a0号：浙A12345", text(result, R.id.cont2));
		assertEquals("违规内容：闯红灯", text(result, R.id.cont6));

		palm.findViewById(R.id.palm_btn_2).performClick();
		ActJTQuery jt = next(palm, ActJTQuery.class);
		jt.findViewById(R.id.query_btn_3).performClick();
		ActOnlineAlarm alarm = next(jt, ActOnlineAlarm.class);
		// The online alarm screen hides its et field.
		assertEquals(View.GONE, alarm.findViewById(R.id.et).getVisibility());
		jt.findViewById(R.id.query_btn_2).performClick();
		ActMobileNotice notice = next(jt, ActMobileNotice.class);
		((EditText) notice.findViewById(R.id.et)).setText("浙B54321");
		((EditText) notice.findViewById(R.id.et1)).setText("文三路小区门口");
		notice.findViewById(R.id.go1).performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		dlg.findViewById(R.id.llDialogTake1).performClick();
		Intent camera = shadowOf(notice).getNextStartedActivityForResult().intent;
		// The photo path comes from the camera intent's EXTRA_OUTPUT Uri. Its folders are created
		// before the JPEG is written.
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		photo.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		shadowOf(notice).receiveResult(camera, Activity.RESULT_OK, null);
		notice.findViewById(R.id.go2).performClick();
		waitUntil(() -> "上传成功 ".equals(ShadowToast.getTextOfLatestToast()));
		String stored = post("p_movecar/p_movecar_readAntumovecarByPage");
		assertTrue(stored, stored.contains("浙B54321") && stored.contains("文三路小区门口")
				&& stored.contains("<img src=\\\"../assets/up/movecar/" + photo.getName()));
	}

	@Test
	public void emptyOrUnknownIdCardAndNoticeWithoutPlace() {
		ActWFQuery query = open(ActWFQuery.class, new Intent());
		query.findViewById(R.id.go).performClick();
		assertEquals("请输入您的身份证号", ShadowToast.getTextOfLatestToast());
		((EditText) query.findViewById(R.id.et)).setText("110101198001010000");
		query.findViewById(R.id.go).performClick();
		waitUntil(() -> "没有查询到违法记录".equals(ShadowToast.getTextOfLatestToast()));

		ActMobileNotice notice = open(ActMobileNotice.class, new Intent());
		((EditText) notice.findViewById(R.id.et)).setText("浙B54321");
		notice.findViewById(R.id.go2).performClick();
		// A plate with no place is refused, and nothing is stored.
		assertEquals("车牌号和地点不能为空！", ShadowToast.getTextOfLatestToast());
		assertEquals("[0,[]]", post("p_movecar/p_movecar_readAntumovecarByPage"));
	}

	@Test
	public void recommendedAppsPerTabAndTapOpensLink() {
		// Three featured apps (one game, two software) and one game listed under 最新. The home grid
		// shows only the featured ones, padded to 4 cells.
		soft("赛车", "游戏", "特别推荐", 1);
		soft("导航", "软件", "特别推荐", 1);
		soft("违章助手", "软件", "特别推荐", 1);
		soft("跑酷", "游戏", "最新", 1);
		ActHome home = open(ActHome.class, new Intent());
		home.findViewById(R.id.home_btn_12).performClick();
		ActYingYongTuiJian rec = next(home, ActYingYongTuiJian.class);
		GridView grid = rec.findViewById(R.id.gridView);
		waitUntil(() -> grid.getAdapter().getCount() == 4);
		assertEquals("赛车1", cell(grid, 0));
		assertEquals("违章助手1", cell(grid, 1));
		assertEquals("", cell(grid, 2)); // games padded to the apps' number, one per row
		// A cell's tap opens its downlink with ACTION_VIEW.
		grid.getAdapter().getView(0, null, grid).performClick();
		Intent link = shadowOf(rec).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://dl.example.com/赛车1.apk", link.getDataString());

		rec.findViewById(R.id.btn1).performClick();
		ActYingYongTuiJianGamesOrApps games = next(rec, ActYingYongTuiJianGamesOrApps.class);
		assertEquals("游戏", ((TextView) games.findViewById(R.id.title_center)).getText().toString());
		GridView gg = games.findViewById(R.id.gridView);
		waitUntil(() -> gg.getAdapter().getCount() == 1);
		assertEquals("赛车1", cell(gg, 0));
		// btn2 switches the games screen to the 最新 tab, which holds only 跑酷1.
		games.findViewById(R.id.btn2).performClick();
		waitUntil(() -> gg.getAdapter().getCount() == 1 && "跑酷1".equals(cell(gg, 0)));
	}

	@Test
	public void pagingUpAppendsAndPullingDownStartsOver() {
		soft("游戏", "游戏", "特别推荐", 20);
		ActYingYongTuiJianGamesOrApps games = open(ActYingYongTuiJianGamesOrApps.class, new Intent().putExtra("cate", "游戏"));
		GridView grid = games.findViewById(R.id.gridView);
		PullToRefreshView ptr = games.findViewById(R.id.ptrvGv);
		// The first page shows 16 of the 20 apps. A footer pull appends the last 4 (toast 已加载),
		// and a header pull reloads only the first page (back to 16, toast 已刷新).
		waitUntil(() -> grid.getAdapter().getCount() == 16);
		ptr.footerRefreshing();
		// Pulls load 100 ms after release, so the main looper is moved on by that much.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		waitUntil(() -> grid.getAdapter().getCount() == 20);
		assertEquals("已加载", ShadowToast.getTextOfLatestToast());
		ptr.headerRefreshing();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		waitUntil(() -> "已刷新".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(16, grid.getAdapter().getCount());
	}

	@Test
	public void appsLoadTheNextPageAfterAFailedOneAndAFailedReloadShowsNoOldCells() throws Exception {
		soft("游戏", "游戏", "特别推荐", 20);
		ActYingYongTuiJianGamesOrApps games = open(ActYingYongTuiJianGamesOrApps.class, new Intent().putExtra("cate", "游戏"));
		GridView grid = games.findViewById(R.id.gridView);
		PullToRefreshView ptr = games.findViewById(R.id.ptrvGv);
		waitUntil(() -> grid.getAdapter().getCount() == 16);
		// A failed footer pull must not skip a page: the next pull still brings the count from 16
		// to 20.
		pullOfflineLate(ptr, false);
		ptr.footerRefreshing();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		waitUntil(() -> grid.getAdapter().getCount() == 20);
		// A failed header pull empties the list.
		pullOfflineLate(ptr, true);
		assertEquals(0, grid.getCount()); // the grid's own count: it lays out no cell of the emptied list
	}

	/** As AppTestBase.pullOffline, for this grid, whose pulls load 100 ms after letting go. */
	private static void pullOfflineLate(PullToRefreshView ptr, boolean header) throws Exception {
		// The pull runs inside offline. The main looper is moved on 100 ms, and the test then
		// waits until the view's private state field, read by reflection, is 0.
		offline(() -> {
			if (header) ptr.headerRefreshing();
			else ptr.footerRefreshing();
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			waitUntil(() -> ReflectionHelpers.<Integer>getField(ptr, "state") == 0);
		});
	}

	/**
	 * Creates n apps titled title1 to titlen in one category and type, each with a downlink built
	 * from its title.
	 */
	private static void soft(String title, String cate, String types, int n) {
		for (int i = 1; i <= n; i++) {
			create("soft", "title", title + i, "cate", cate, "types", types, "desc", "",
					"downlink", "http://dl.example.com/" + title + i + ".apk");
		}
	}

	private static String cell(GridView grid, int i) {
		// Passing null as the old view makes the adapter build a fresh cell, whose yytjTitle text
		// is returned.
		return ((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.yytjTitle)).getText().toString();
	}
}
