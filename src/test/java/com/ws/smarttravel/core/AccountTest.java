/*
 * Drives the account screens through their views against the replacement server: password login,
 * third-party login, registration, password recovery, phone binding, password change and nickname
 * change. Each test builds a screen, fills fields with type, clicks, and reads the outcome either
 * as the class name of the screen started (next) or as the text of the next toast (clickForToast).
 * Results that the screen cannot show are checked on the server itself with direct api calls.
 * Every test that registers uses its own mobile number, so no test depends on another's account.
 */
package com.ws.smarttravel.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.wiseljz.xiangqu.activity.WantToActivity;
import com.ws.smarttravel.activity.BindPhoneActivity;
import com.ws.smarttravel.activity.ChangePwdActivity;
import com.ws.smarttravel.activity.HomeActivity;
import com.ws.smarttravel.activity.LoginActivity;
import com.ws.smarttravel.activity.NickNameActivity;
import com.ws.smarttravel.activity.R;
import com.ws.smarttravel.activity.RecoverPwdActivity;
import com.ws.smarttravel.activity.RegistActivity;
import com.ws.smarttravel.activity.SettingsActivity;
import com.ws.smarttravel.activity.WSAplication;
import com.ws.smarttravel.entity.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

public class AccountTest extends Core {

	/**
	 * With only the mobile typed the login button must still be disabled, so its enabled state
	 * depends on the password field as well; the caller clicks after both are filled.
	 */
	private static Activity loginScreen(String mobile, String password) {
		Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(a, R.id.et_user_name, mobile);
		assertFalse(a.findViewById(R.id.btn_login).isEnabled());
		type(a, R.id.et_pwd, password);
		return a;
	}

	@Test
	public void loginOpensWantToFirstThenHome() {
		register("13611110001", "pw1");
		Activity a = loginScreen("13611110001", "pw1");
		a.findViewById(R.id.btn_login).performClick();
		// A newly registered member's first login goes to WantToActivity, and the login also sets
		// the application's current user.
		assertEquals(WantToActivity.class.getName(), next(a));
		assertEquals("13611110001", WSAplication.getInstance().getCurrentUser().getMobile());
		// The same member logging in again from a new screen is sent to HomeActivity instead, so
		// the first route is taken once.
		a = loginScreen("13611110001", "pw1");
		a.findViewById(R.id.btn_login).performClick();
		assertEquals(HomeActivity.class.getName(), next(a));
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() {
		assertEquals("密码错误", clickForToast(loginScreen(SEED_MOBILE, "nope"), R.id.btn_login));
		// A failed login leaves no current user, which holds because each test starts with a new
		// Application.
		assertEquals(null, WSAplication.getInstance().getCurrentUser());
	}

	@Test
	public void thirdPartyLoginJoinsAndLogsIn() {
		Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The click alone, with no typed data, ends on WantToActivity with a logged-in user of
		// login type 1 and the nickname asserted below.
		a.findViewById(R.id.rl_qq).performClick();
		assertEquals(WantToActivity.class.getName(), next(a));
		User user = WSAplication.getInstance().getCurrentUser();
		assertEquals(1, user.getLoginType());
		assertEquals("QQ用户", user.getNickName());
	}

	/** A failed authorisation leaves the screen usable: a login after it still goes to the server. */
	@Test
	public void thirdPartyErrorKeepsLoginOpen() {
		Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		a.findViewById(R.id.rl_qq).performClick();
		Handler handler = ReflectionHelpers.getField(a, "mHandler");
		handler.removeMessages(3); // the platform answers with an error (2) instead
		handler.sendEmptyMessage(2);
		// Runs the error message now, before the fields are typed, so the login below happens
		// after the failed authorisation.
		shadowOf(Looper.getMainLooper()).idle();
		type(a, R.id.et_user_name, SEED_MOBILE);
		type(a, R.id.et_pwd, "nope");
		// The server's wrong-password message proves the request still went out after the error.
		assertEquals("密码错误", clickForToast(a, R.id.btn_login));
	}

	@Test
	public void registerNeedsTheRightCode() {
		Activity a = Robolectric.buildActivity(RegistActivity.class).setup().get();
		type(a, R.id.et_phone, "13611110002");
		// Typing the phone alone enables the code button.
		assertTrue(a.findViewById(R.id.btn_get_auth_code).isEnabled());
		assertEquals("验证码发送成功", clickForToast(a, R.id.btn_get_auth_code));
		// The registration fields are shown only once the code has been sent.
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_regist).getVisibility());
		// The code goes by text message; the test takes a fresh one from the server.
		String code = api("member/login!pushAutoCode", "mobile=13611110002").getString("autoCode");
		type(a, R.id.et_pwd, "pw2");
		// Chooses whichever of two fixed codes differs from the real one, so the first try is
		// always wrong: a real code of 000000 gives 111111, any other gives 000000.
		type(a, R.id.et_code, code.equals("000000") ? "111111" : "000000");
		assertEquals("验证码错误，请重新输入", clickForToast(a, R.id.btn_regist));
		// The accepted code is the one from the test's own request, the latest handed out for this
		// number.
		type(a, R.id.et_code, code);
		assertEquals("注册成功,你可以去登陆啦！", clickForToast(a, R.id.btn_regist));
		assertTrue(a.isFinishing());
		// The new member can then log in with the password typed on the screen.
		assertNotNull(login("13611110002", "pw2"));
	}

	@Test
	public void recoverPasswordSendsANewOne() {
		register("13611110003", "pw3");
		Activity a = Robolectric.buildActivity(RecoverPwdActivity.class).setup().get();
		type(a, R.id.et_phone, "13611110003");
		assertEquals("找回成功，新密码已发送到您的手机", clickForToast(a, R.id.btn_get_auth_code));
		// A direct login with the old password must answer result 9, unlike the 0 that
		// changePasswordFromSettings expects for a working password.
		assertEquals(9, api("member/login!login", "mobile=13611110003&passWord=pw3").getIntValue("result"));
	}

	@Test
	public void bindPhoneShowsItsLayout() {
		Activity a = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
		// The layout root is the first child of the content frame; its title and phone field are
		// found by position, so reordering them in the layout fails this test.
		ViewGroup layout = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("绑定手机", ((TextView) layout.getChildAt(0)).getText().toString());
		assertEquals("手机号", ((EditText) layout.getChildAt(1)).getHint().toString());
	}

	@Test
	public void changePasswordFromSettings() {
		register("13611110004", "pw4");
		// The member is logged in first, because the settings screen is opened with a current
		// user.
		login("13611110004", "pw4");
		Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.rl_change_pwd).performClick();
		assertEquals(ChangePwdActivity.class.getName(), next(settings));
		// Built on its own rather than from the recorded intent, which next has already consumed.
		Activity a = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
		type(a, R.id.et_old_pwd, "pw4");
		type(a, R.id.et_new_pwd, "new4");
		assertEquals("密码修改成功", clickForToast(a, R.id.btn_submit));
		// Result 0 here is the server accepting the new password.
		assertEquals(0, api("member/login!login", "mobile=13611110004&passWord=new4").getIntValue("result"));
	}

	@Test
	public void nicknameNeedsFourToSixteenCharacters() {
		register("13611110005", "pw5");
		login("13611110005", "pw5");
		Activity a = Robolectric.buildActivity(NickNameActivity.class).setup().get();
		// " abc " is five characters only counting its spaces, and it is rejected, so the raw
		// length alone does not pass the check.
		type(a, R.id.et_nick_name, " abc ");
		assertEquals("起个符合规范的昵称吧！", clickForToast(a, R.id.btn_submit));
		type(a, R.id.et_nick_name, "旅行者小王");
		assertEquals("修改成功", clickForToast(a, R.id.btn_submit));
		assertTrue(a.isFinishing());
		// The accepted nickname is also written into the in-memory current user.
		assertEquals("旅行者小王", WSAplication.getInstance().getCurrentUser().getNickName());
	}
}
