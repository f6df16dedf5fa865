/*
 * Drives the account screens through Robolectric. Each test opens an activity, types into its
 * fields and clicks. It then follows the activity that was started and checks three things: the
 * toasts, the fields of antu, and the replies that post gets from the server endpoints. register
 * seeds an account directly. Logging in through the UI fills antu, and an empty antu.id means
 * nobody is logged in. When a click's result comes back from a request, it is followed by
 * waitUntil or waitToast. Validation toasts raised before any request are read straight after the
 * click.
 */
package com.dc.at.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dc.AppTestBase;
import com.dc.antu.R;
import com.dc.at.custom.CodeView;
import com.dc.at.custom.LoginAlert;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Register, log in (ActLogin, LoginAlert), complete the profile, forgotten and changed password. */
public class AccountTest extends AppTestBase {

	@Test
	public void registerLogInAndReachHome() throws Exception {
		// The route starts at home. The fifth home button leads to ActToAlarm, and its btn1
		// demands a login, so ActLogin is reached the way a user would reach it.
		ActHome home = open(ActHome.class, new Intent());
		click(home, R.id.home_btn_5);
		ActToAlarm toAlarm = next(home, ActToAlarm.class);
		click(toAlarm, R.id.btn1); // 交通建议 asks for a login first
		ActLogin login = next(toAlarm, ActLogin.class);
		click(login, R.id.go_regist);
		ActRegist regist = next(login, ActRegist.class);
		String[] fields = { "zhang3", "老张", "secret1", "张三", null, "1980-02-03", "13912345678", "110101198002031234",
				"zhang3@example.com", "长安街1号" };
		// fields and ids are parallel arrays. Index 4 pairs a null value with id 0, so the loop
		// skips it and registration must succeed with that field left empty.
		int[] ids = { R.id.regist_et1, R.id.regist_et2, R.id.regist_et3, R.id.regist_et4, 0, R.id.regist_et6,
				R.id.regist_et7, R.id.regist_et8, R.id.regist_et9, R.id.regist_et10 };
		for (int i = 0; i < ids.length; i++) {
			if (ids[i] != 0) type(regist, ids[i], fields[i]);
		}
		click(regist, R.id.go_regist);
		// The registration screen finishing is the sign that the server accepted it; only then is
		// the latest toast read.
		waitUntil(regist::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());

		// login is still the ActLogin instance that opened ActRegist, so the new account is typed
		// back into it.
		type(login, R.id.login_name, "zhang3");
		type(login, R.id.login_pwd, "secret1");
		click(login, R.id.go_login);
		waitUntil(login::isFinishing);
		next(login, ActHome.class);
		// After login, both the record from me() and the fields copied into antu must hold the
		// registration values, including the password in psw.
		JSONObject stored = me();
		assertEquals("zhang3", stored.getString("account"));
		assertEquals("张三", antu.name);
		assertEquals("110101198002031234", antu.idcard);
		assertEquals("secret1", antu.psw);
	}

	@Test
	public void loginNeedsNameAndPasswordThatMatch() {
		register("li4", "123456", "nick", "小李");
		ActLogin login = open(ActLogin.class, new Intent());
		type(login, R.id.login_name, "li4");
		// An empty password is refused before any request, so the toast is read at once.
		type(login, R.id.login_pwd, "");
		click(login, R.id.go_login);
		assertEquals("用户名或密码不能为空", ShadowToast.getTextOfLatestToast());

		// A wrong password reaches the server, hence waitToast. Afterwards antu.id stays empty and
		// the screen stays open.
		type(login, R.id.login_pwd, "654321");
		click(login, R.id.go_login);
		waitToast("用户名或密码错误");
		assertEquals("", antu.id);
		assertFalse(login.isFinishing());
	}

	@Test
	public void registerChecksFieldsAndTakenAccount() {
		// wang5 already exists, so the second half can reach the server's taken-name reply.
		register("wang5", "123456");
		ActRegist regist = open(ActRegist.class, new Intent());
		type(regist, R.id.regist_et1, "wang5");
		// With only the account filled, the required-fields check fires first.
		click(regist, R.id.go_regist);
		assertEquals("请填写必填信息，均不能为空", ShadowToast.getTextOfLatestToast());

		// regist_et9 and regist_et10 stay empty, yet the request is still sent, so the form treats
		// them as optional.
		type(regist, R.id.regist_et2, "老王");
		type(regist, R.id.regist_et3, "abcdef");
		type(regist, R.id.regist_et4, "王五");
		type(regist, R.id.regist_et6, "1990-01-01");
		type(regist, R.id.regist_et7, "13800000005");
		type(regist, R.id.regist_et8, "110101199001011234");
		click(regist, R.id.go_regist);
		waitToast("-用户名已存在");
		assertFalse(regist.isFinishing());
	}

	@Test
	public void loginAlertWithIncompleteProfileGoesThroughActUpdate() throws Exception {
		// The account is seeded with nick and carnum only, with no name, id card or phone.
		register("zhao6", "pass66", "nick", "小赵", "carnum", "粤B12345");
		ActHome home = open(ActHome.class, new Intent());
		// LoginAlert is a dialog over home, so its fields are reached through
		// ShadowDialog.getLatestDialog().
		new LoginAlert(home).show();
		Dialog alert = ShadowDialog.getLatestDialog();
		type(alert, R.id.login_name, "zhao6");
		type(alert, R.id.login_pwd, "pass66");
		click(alert, R.id.go_login);
		// The dialog does not finish home, so success is detected as home starting its next
		// activity.
		waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
		assertEquals("粤B12345", antu.carnum);
		ActUpdate update = next(home, ActUpdate.class);
		// In this mode the title shows, ll3 is hidden and the account field is prefilled with the
		// logged-in account.
		assertEquals(View.VISIBLE, update.findViewById(R.id.title).getVisibility());
		assertEquals(View.GONE, update.findViewById(R.id.ll3).getVisibility());
		assertEquals("zhao6", ((TextView) update.findViewById(R.id.regist_et1)).getText().toString());
		type(update, R.id.regist_et4, "赵六");
		type(update, R.id.regist_et6, "1985-05-06");
		type(update, R.id.regist_et7, "13700000006");
		// Seventeen digits fail the 15-or-18 length check before any request is made.
		type(update, R.id.regist_et8, "11010119850506123");
		click(update, R.id.go_regist);
		assertEquals("身份证号码应为15位或18位！", ShadowToast.getTextOfLatestToast());
		type(update, R.id.regist_et8, "110101198505061234");
		click(update, R.id.go_regist);
		waitUntil(update::isFinishing);
		assertEquals("完善用户信息成功", ShadowToast.getTextOfLatestToast());
		next(update, ActHome.class);
		assertEquals("110101198505061234", me().getString("idcard"));
		// Completing the profile must leave the password alone: a direct phoneLogin with the old
		// one still answers msg OK.
		assertEquals("OK", new JSONObject(post("p_users/p_users_phoneLogin", "users.account", "zhao6", "users.psw", "pass66")).getString("msg"));
	}

	@Test
	public void forgottenPasswordBehindCaptcha() throws Exception {
		register("sun7", "pass77", "phone", "17700000007");
		ActHome home = open(ActHome.class, new Intent());
		new LoginAlert(home).show();
		click(ShadowDialog.getLatestDialog(), R.id.go_forget);
		ActForgetPwd forget = next(home, ActForgetPwd.class);
		// The captcha view is read directly so the code it shows can be typed.
		CodeView captcha = forget.findViewById(R.id.codeView);

		type(forget, R.id.et2, "17700000007");
		// A wrong code is refused locally.
		type(forget, R.id.et3, "0000");
		click(forget, R.id.btn);
		assertEquals("您输入的验证码不正确", ShadowToast.getTextOfLatestToast());

		// With the right code but a phone that does not match the account, the server refuses the
		// reset.
		type(forget, R.id.et2, "17700000008");
		type(forget, R.id.et3, captcha.getCode()); // typed as shown, capitals too
		click(forget, R.id.btn);
		waitToast("操作失败,请检查您填写的帐号、手机号码是否正确");

		type(forget, R.id.et2, "17700000007");
		type(forget, R.id.et3, captcha.getCode());
		click(forget, R.id.btn);
		waitToast("操作成功，请注意查收短信");
		// The reset sends the password by SMS. The first row of element 1 of the [count, rows]
		// reply must carry the phone and the old password as its content.
		JSONArray sms = new JSONArray(post("p_sms/p_sms_readAntusmsByPage")).getJSONArray(1);
		assertEquals("17700000007", sms.getJSONObject(0).getString("phone"));
		assertEquals("pass77", sms.getJSONObject(0).getString("cont"));
	}

	@Test
	public void changePasswordFromUserInfo() throws Exception {
		// Every profile field is filled, so the login lands on ActHome with no ActUpdate step.
		register("zhou8", "oldpass", "nick", "小周", "name", "周八", "birthdate", "1970-01-01", "phone", "18600000008",
				"idcard", "110101197001011234");
		ActLogin login = open(ActLogin.class, new Intent());
		type(login, R.id.login_name, "zhou8");
		type(login, R.id.login_pwd, "oldpass");
		click(login, R.id.go_login);
		waitUntil(login::isFinishing);
		ActHome home = next(login, ActHome.class);
		// The first bottom button opens ActUserInfo, and its btn9 leads to the password change.
		click(home, R.id.home_bottom_btn1);
		ActUserInfo info = next(home, ActUserInfo.class);
		click(info, R.id.btn9);
		ActUpdatePsw psw = next(info, ActUpdatePsw.class);
		// Mismatched new passwords are refused locally, before the wrong old password is ever
		// sent.
		type(psw, R.id.et1, "wrong!");
		type(psw, R.id.et2, "newpass");
		type(psw, R.id.et3, "newpas");
		click(psw, R.id.go_regist);
		assertEquals("2次密码不一致", ShadowToast.getTextOfLatestToast());
		// Once the new passwords match, the wrong old one reaches the server and fails.
		type(psw, R.id.et3, "newpass");
		click(psw, R.id.go_regist);
		waitToast("密码修改失败");

		type(psw, R.id.et1, "oldpass");
		click(psw, R.id.go_regist);
		waitUntil(psw::isFinishing);
		assertEquals("密码修改成功,请重新登录", ShadowToast.getTextOfLatestToast());
		// A successful change logs the user out, clearing antu.id. After that the server answers
		// NOTOK to the old password and returns the account for the new one.
		assertEquals("", antu.id);
		assertEquals("NOTOK", post("p_users/p_users_phoneLogin", "users.account", "zhou8", "users.psw", "oldpass"));
		assertTrue(post("p_users/p_users_phoneLogin", "users.account", "zhou8", "users.psw", "newpass").contains("\"zhou8\""));
	}
}
