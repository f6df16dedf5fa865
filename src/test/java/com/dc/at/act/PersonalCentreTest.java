/*
 * Exercises a registered user's personal centre under Robolectric. Before each test the user qian9
 * is registered through the p_users_phoneReg endpoint. External storage is mounted and
 * MediaScanner serves the MediaStore authority, so screens can write and scan photos. logIn signs
 * in through the LoginAlert dialog, and shoot plays the camera app's part for any screen with a
 * take-photo dialog. Tests change profile fields and certifications, then read the stored user
 * back through me() or raw endpoints through post. NoPathGallery is a content provider whose
 * answers carry no file path, so the cropper's failure path can be checked.
 */
package com.dc.at.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dc.AppTestBase;
import com.dc.antu.R;
import com.dc.at.custom.LoginAlert;
import com.dc.xandroid.comp.CirCuImage;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The personal centre of a logged-in user: profile, sex, avatar, feedback, real-name check, certifications. */
public class PersonalCentreTest extends AppTestBase {

	@Before
	public void userWithCamera() {
		// Without a mounted state the screens have no external storage to create photo files in.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		// Registration stores the nick, name and ID card that the profile screen shows later
		// (nicname shows 小钱, tv6 shows the ID card).
		post("p_users/p_users_phoneReg", "users.account", "qian9", "users.psw", "pass99", "users.nick", "小钱",
				"users.name", "钱九", "users.birthdate", "1988-08-08", "users.phone", "13800000009", "users.idcard", "110101198808081234");
	}

	/** Logs in through the LoginAlert dialog over ActHome (the profile is complete, so the home stays). */
	private ActHome logIn() {
		ActHome home = open(ActHome.class, new Intent());
		// The dialog is shown over ActHome directly, and it closes only when login succeeds, so
		// its closing marks the end of login.
		new LoginAlert(home).show();
		Dialog alert = ShadowDialog.getLatestDialog();
		type(alert, R.id.login_name, "qian9");
		type(alert, R.id.login_pwd, "pass99");
		click(alert, R.id.go_login);
		waitUntil(() -> !alert.isShowing());
		return home;
	}

	/** Takes a photo for the screen as the camera app would: writes the JPEG where asked and answers RESULT_OK. */
	private static void shoot(Activity screen, int choose) throws Exception {
		// The choose view opens a dialog whose llDialogTake1 item starts the camera for a result.
		click(screen, choose);
		click(ShadowDialog.getLatestDialog(), R.id.llDialogTake1);
		IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
		// The screen names the file it will read through EXTRA_OUTPUT, so the photo must be
		// written to that Uri's path.
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A 500 by 400 solid-colour image, encoded as JPEG at quality 90.
		Bitmap photo = Bitmap.createBitmap(500, 400, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.rgb(30, 110, 180));
		// The folder named by the screen may not exist yet, so its parents are created first.
		new File(out.getPath()).getParentFile().mkdirs();
		try (FileOutputStream f = new FileOutputStream(out.getPath())) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, f);
		}
		// The result carries no data intent, so the screen has to pick the photo up from the
		// output file.
		shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
		ShadowLooper.idleMainLooper(); // lays the picture out
	}

	@Test
	public void editProfileAndCertifyDrivingLicence() throws Exception {
		ActHome out = open(ActHome.class, new Intent());
		// Logged out, the bottom button opens ActLogin instead of the profile.
		click(out, R.id.home_bottom_btn1); // logged out, 个人中心 offers the login
		next(out, ActLogin.class);
		ActHome home = logIn();
		click(home, R.id.home_bottom_btn1);
		ActUserInfo info = next(home, ActUserInfo.class);
		assertEquals("小钱", text(info, R.id.nicname));
		assertEquals("110101198808081234", text(info, R.id.tv6));

		// btn4 edits the mailing address. rightLl saves it, and the screen finishes only after the
		// save succeeds.
		click(info, R.id.btn4);
		ActUserInfoEdit edit = next(info, ActUserInfoEdit.class);
		assertEquals("邮寄地址", text(edit, R.id.title_center));
		type(edit, R.id.et, "人民路8号");
		click(edit, R.id.rightLl);
		waitUntil(edit::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// me() reads the stored user, so the new addr is checked where it was saved and not only
		// on screen.
		assertEquals("人民路8号", me().getString("addr"));

		click(info, R.id.btn10);
		ActWoYaoRenZheng hub = next(info, ActWoYaoRenZheng.class);
		// tv3 is the licence line. It starts uncertified and reads 已认证 only after the submit below
		// and a fresh login.
		assertEquals("已认证", text(hub, R.id.tv2));
		assertEquals("未认证", text(hub, R.id.tv3));
		click(hub, R.id.btn3);
		ActJiaShiZhengYanZheng licence = next(hub, ActJiaShiZhengYanZheng.class);
		type(licence, R.id.et1, "440301198808081234");
		click(licence, R.id.anth);
		// The licence number alone is not enough: both photos are checked before anything is sent.
		assertEquals("驾驶证正面照、反面照都不能为空", ShadowToast.getTextOfLatestToast());
		shoot(licence, R.id.img1);
		shoot(licence, R.id.img2);
		// The prompt becomes visible once both photos are in.
		assertEquals(View.VISIBLE, view(licence, R.id.prompt).getVisibility());
		click(licence, R.id.anth);
		waitToast("操作成功,等待认证");
		JSONObject me = me();
		assertEquals("440301198808081234", me.getString("carnum"));
		// Splitting on "<img" gives one more part than there are tags: "a<img b<img c" gives 3
		// parts, so 2 images were stored.
		assertEquals(2, me.getString("carimg").split("<img").length - 1);

		// Logging in again reloads the user, and only then does a new hub visit show the licence
		// as certified.
		ActLogin login = open(ActLogin.class, new Intent()); // the next login brings the licence back
		type(login, R.id.login_name, "qian9");
		type(login, R.id.login_pwd, "pass99");
		click(login, R.id.go_login);
		waitUntil(login::isFinishing);
		click(info, R.id.btn10);
		assertEquals("已认证", text(next(info, ActWoYaoRenZheng.class), R.id.tv3));
	}

	@Test
	public void sexAndAvatarThroughTheCropper() throws Exception {
		logIn();
		// A controller is kept so this screen can be destroyed and built again later in the test.
		ActivityController<ActUserInfo> infoCtl = Robolectric.buildActivity(ActUserInfo.class).setup();
		ActUserInfo info = infoCtl.get();
		click(info, R.id.btn7);
		// btn7 checks for updates and reports the installed build as current.
		assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());

		click(info, R.id.btn1);
		// The sex choice is a PopupWindow. Its list item 1 selects 女, which is stored as the
		// user's sex.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView sexes = pop.getContentView().findViewById(R.id.select_lv);
		shadowOf(sexes).performItemClick(1);
		waitToast("修改性别成功");
		assertEquals("女", me().getString("sex"));

		// The header starts ActChoiceImage for a result. The test builds the cropper itself from
		// that same intent and later hands its result back.
		click(info, R.id.header);
		IntentForResult toCrop = shadowOf(info).getNextStartedActivityForResult();
		ActChoiceImage crop = Robolectric.buildActivity(ActChoiceImage.class, toCrop.intent).setup().get();
		shoot(crop, R.id.choice);
		click(crop, R.id.rotate);
		click(crop, R.id.complete);
		waitUntil(crop::isFinishing);
		// Passes the cropper's own result code and data to info, as returning from it would.
		shadowOf(info).receiveResult(toCrop.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		waitToast("修改头像成功");
		// The new avatar path ends in .jpg, and the stored imgs names a file with the mcrop_
		// prefix.
		assertTrue(antu.img, antu.img.endsWith(".jpg"));
		assertTrue(me().getString("imgs").contains("mcrop_"));

		// A new visit shows the stored avatar (AQuery's cached copy); backing out of the cropper leaves it drawable.
		infoCtl.pause().stop().destroy();
		// infoCtl now holds the new visit, so infoCtl.get() below is again.
		infoCtl = Robolectric.buildActivity(ActUserInfo.class).setup();
		ActUserInfo again = infoCtl.get();
		CirCuImage header = again.findViewById(R.id.header);
		waitUntil(() -> again.aq.getCachedImage(antu.img) != null);
		// The check compares references: the header must draw the very bitmap held in AQuery's
		// cache, not a copy.
		assertTrue(((BitmapDrawable) header.getDrawable()).getBitmap() == again.aq.getCachedImage(antu.img));
		click(again, R.id.header);
		ActivityController<ActChoiceImage> back = Robolectric.buildActivity(ActChoiceImage.class,
				shadowOf(infoCtl.get()).getNextStartedActivityForResult().intent).setup();
		// Backing out and destroying the cropper must leave the cached bitmap the header draws
		// usable.
		click(back.get(), R.id.imgBack);
		back.pause().stop().destroy();
		assertFalse(((BitmapDrawable) header.getDrawable()).getBitmap().isRecycled()); // drawing it would throw
	}

	@Test
	public void phoneCertificationBySmsCode() throws Exception {
		logIn();
		ActShouJiRenZheng phone = open(ActShouJiRenZheng.class, new Intent());
		type(phone, R.id.et1, "13512345678");
		// del_icon empties the number field without sending anything.
		click(phone, R.id.del_icon);
		assertEquals("", text(phone, R.id.et1));
		// The SMS list answers [count, rows], so a count of 0 means no message was recorded.
		assertEquals(0, new JSONArray(post("p_sms/p_sms_readAntusmsByPage")).getInt(0)); // clearing sent no SMS

		// Ten digits fail the phone check before any SMS is sent.
		type(phone, R.id.et1, "1351234567");
		click(phone, R.id.sendSms);
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		type(phone, R.id.et1, "13512345678");
		click(phone, R.id.sendSms);
		// sendSms is disabled once a code has gone out, which marks the send as done.
		waitUntil(() -> !view(phone, R.id.sendSms).isEnabled());
		// The newest SMS row's cont is the code sent to this phone.
		String code = new JSONArray(post("p_sms/p_sms_readAntusmsByPage")).getJSONArray(1).getJSONObject(0).getString("cont");

		// Picks a wrong code that can never equal the real one: 111111 if the real code is 000000,
		// otherwise 000000.
		type(phone, R.id.et2, code.equals("000000") ? "111111" : "000000");
		click(phone, R.id.anth);
		assertEquals("您输入的验证码不正确", ShadowToast.getTextOfLatestToast());
		type(phone, R.id.et2, code);
		click(phone, R.id.anth);
		waitToast("操作成功,等待认证");
		assertEquals("13512345678", me().getString("phone"));
	}

	@Test
	public void feedbackAndRealNameChecks() throws Exception {
		logIn();
		ActFeedback feedback = open(ActFeedback.class, new Intent());
		// Sending with empty text is refused with a toast.
		click(feedback, R.id.go);
		assertEquals("请输入您的宝贵意见", ShadowToast.getTextOfLatestToast());
		// select_tv3 picks the feedback type, stored as 出错误啦.
		click(feedback, R.id.select_tv3);
		type(feedback, R.id.et1, "地图打不开");
		click(feedback, R.id.go);
		waitToast("感谢您提出的宝贵意见");
		JSONObject row = new JSONArray(post("p_feedback/p_feedback_readAntufeedbackByPage")).getJSONArray(1).getJSONObject(0);
		assertEquals("出错误啦", row.getString("types"));
		// The feedback row carries the logged-in user's id.
		assertEquals(antu.id, row.getString("uid"));

		ActUserInfoAuthentication real = open(ActUserInfoAuthentication.class, new Intent());
		click(real, R.id.rightLl);
		assertEquals("请输入您的真实姓名", ShadowToast.getTextOfLatestToast());
		type(real, R.id.name, "钱八");
		// Ten digits fail the length rule, which accepts 15 or 18.
		type(real, R.id.person_id, "1101011988");
		click(real, R.id.rightLl);
		assertEquals("身份证号码应为15位或18位！", ShadowToast.getTextOfLatestToast());
		type(real, R.id.person_id, "110101198808081234");
		// A valid ID card with the name 钱八 fails: the registered name is 钱九.
		click(real, R.id.rightLl);
		waitToast("修改失败");
		// del_icon1 clears the name before the registered name is typed.
		click(real, R.id.del_icon1);
		type(real, R.id.name, "钱九");
		click(real, R.id.rightLl);
		// The screen finishes only on success, so the toast is read after it closes.
		waitUntil(real::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

		ActXingShiZhengYanZheng car = open(ActXingShiZhengYanZheng.class, new Intent());
		// With nothing entered, the vehicle licence screen asks for the licence first.
		click(car, R.id.anth);
		assertEquals("请输入行驶证", ShadowToast.getTextOfLatestToast());
		ActShenFenZhengYanZheng idcard = open(ActShenFenZhengYanZheng.class, new Intent());
		type(idcard, R.id.et1, "110101198808081234");
		click(idcard, R.id.anth);
		// The ID card screen needs three photos, and none was taken.
		assertEquals("身份证半身照、正面照、反面照都不能为空", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void realNameCheckKeepsTheStoredPhone() throws Exception {
		logIn();
		ActUserInfoAuthentication real = open(ActUserInfoAuthentication.class, new Intent());
		type(real, R.id.name, "钱九");
		type(real, R.id.person_id, "110101198808081234");
		click(real, R.id.rightLl);
		waitUntil(real::isFinishing);
		// After a successful real-name check, the app's phone must still equal the stored one.
		assertEquals(me().getString("phone"), antu.phone);
	}

	@Test
	public void phoneCertificationTakesA17xNumber() throws Exception {
		logIn();
		ActShouJiRenZheng phone = open(ActShouJiRenZheng.class, new Intent());
		// An 177 prefix must pass the phone check, so the invalid-number toast must not appear.
		type(phone, R.id.et1, "17712345678");
		click(phone, R.id.sendSms);
		assertFalse("请输入正确的手机号码".equals(ShadowToast.getTextOfLatestToast()));
		waitUntil(() -> !view(phone, R.id.sendSms).isEnabled());
		// The recorded SMS went to the 17x number.
		assertEquals("17712345678", new JSONArray(post("p_sms/p_sms_readAntusmsByPage")).getJSONArray(1).getJSONObject(0).getString("phone"));
	}

	@Test
	public void galleryAnswerWithoutAFilePathLeavesTheCropperOpen() {
		// The cropper is opened directly, with the folder it saves into.
		ActChoiceImage crop = Robolectric.buildActivity(ActChoiceImage.class,
				new Intent().putExtra(ActChoiceImage.FOLDER_KEY, "antu/crop_header")).setup().get();
		Robolectric.setupContentProvider(NoPathGallery.class, "nopath");
		// /none makes the provider return no cursor, and /nodata returns a cursor without the DATA
		// column. Both must end in the read-failed toast.
		for (String answer : new String[] { "none", "nodata" }) {
			click(crop, R.id.choice);
			click(ShadowDialog.getLatestDialog(), R.id.llDialogTake2);
			Intent gallery = shadowOf(crop).getNextStartedActivityForResult().intent;
			shadowOf(crop).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://nopath/" + answer)));
			assertEquals("读取图片失败", ShadowToast.getTextOfLatestToast());
		}
		// The cursor handed out for /nodata must have been closed by the cropper.
		assertTrue(NoPathGallery.last.isClosed());
		// A failed read keeps the cropper open so another picture can be chosen.
		assertFalse(crop.isFinishing());
	}

	/** A gallery that answers no cursor (/none) or one without the DATA column (/nodata). */
	public static class NoPathGallery extends ContentProvider {
		/**
		 * Holds the last cursor handed out so the test can check it was closed.
		 */
		static Cursor last;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			if ("/none".equals(uri.getPath())) return null;
			// The only column is DISPLAY_NAME, so no file path can be read from it.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DISPLAY_NAME });
			c.addRow(new Object[] { "p.jpg" });
			return last = c;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return "image/jpeg"; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}
}
