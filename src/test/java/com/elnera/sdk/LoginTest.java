/*
 * Drives login end to end against the local server. It covers the form, auto-login with a saved
 * account, switching account, and logout. It also covers the phone and real-name prompts after
 * login and parsing of the server's login answer. A successful login shows up as a code-4 result
 * and a logout as code 8, while the anti-addiction query answers with code 29 or 30. The saved
 * account is kept in the lastLoginInfo preferences, with its password stored through
 * ZQSDK_3DesKey.
 */
package com.elnera.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.beldaza.AppTestBase;
import com.elnera.sdk.entity.Users;
import com.elnera.sdk.net.HttpUtil;
import com.elnera.sdk.util.ZQSDK_3DesKey;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class LoginTest extends AppTestBase {
	private SharedPreferences lastLoginInfo() {
		// The name and encrypted password of the last account are kept here.
		return main.getSharedPreferences("lastLoginInfo", Context.MODE_PRIVATE);
	}

	@Test
	public void loginWithTheFormLogsInAndSavesTheAccount() throws Exception {
		LoginDialogDefault screen = login("test01", "123456");
		assertLoggedIn("test01");
		String result = results(4).get(0);
		// The code-4 result is JSON holding the username and the token that Users now holds.
		assertTrue(result.contains("\"username\":\"test01\"") && result.contains(Users.getLogin_tocken()));
		assertTrue(screen.isFinishing());
		assertTrue(logged("DCTrackingPoint", "login test01"));
		assertEquals("test01", lastLoginInfo().getString("name", ""));
		// The saved password is encrypted, so it is compared after decryption.
		assertEquals("123456", ZQSDK_3DesKey.DES3_decrypt(lastLoginInfo().getString("password", "")));
	}

	@Test
	public void wrongPasswordAndEmptyFieldsDoNotLogIn() throws Exception {
		LoginDialogDefault screen = login("test01", "bad");
		// The server rejects the password, but the loading dialog still closed, so login()
		// returned.
		assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
		type(screen, "defaultPassword", "");
		// Clears recorded dialogs so that the null check below proves no loading dialog opened.
		ShadowDialog.reset();
		click(screen, "defaultLogin");
		// Empty fields are caught at once, without a request.
		assertEquals("账号或密码不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(results(4).isEmpty());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void savedAccountLogsInAutomatically() throws Exception {
		login("test01", "123456");
		assertLoggedIn("test01");
		sdk.login();
		// With a saved account, login() shows a dialog naming that account instead of the form.
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView account = dialog.findViewById(main.getResources().getIdentifier("currentAccount", "id", main.getPackageName()));
		assertEquals("test01", account.getText().toString());
		// The auto-login adds a second code-4 result and closes that dialog.
		waitFor(10, () -> results(4).size() == 2);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void switchAccountIgnoresTheAutoLoginAndOpensTheForm() throws Exception {
		login("test01", "123456");
		assertLoggedIn("test01");
		sdk.login();
		ShadowDialog.getLatestDialog().findViewById(main.getResources().getIdentifier("switchAccount", "id",
				main.getPackageName())).performClick();
		SharedPreferences autoLoginInfo = main.getSharedPreferences("autoLoginInfo", Context.MODE_PRIVATE);
		// Waits until the switch entry is gone from autoLoginInfo. The count staying at 1 shows
		// that no auto-login went through.
		waitFor(10, () -> !autoLoginInfo.contains("switch"));
		assertEquals(1, results(4).size());
		// The form is then started, and a different account logs in.
		login(started(LoginDialogDefault.class), "zqw123456789", "111111");
		assertLoggedIn("zqw123456789");
		assertEquals(2, results(4).size());
	}

	@Test
	public void logoutClearsTheSessionAndTheSavedAccount() throws Exception {
		login("test01", "123456");
		assertLoggedIn("test01");
		sdk.logout();
		assertEquals("logout", results(8).get(0));
		// Logout clears the float button and the logged-in user.
		assertNull(ElneraSDK.floatView);
		assertNull(Users.getLogin_userName());
		login("test01", "123456");
		assertLoggedIn("test01");
	}

	@Test
	public void userWithoutPhoneIsAskedToBindOne() throws Exception {
		login("zqw123456789", "111111");
		assertLoggedIn("zqw123456789");
		// The account has no phone, so a bind-phone screen follows login; started fails if it does
		// not appear.
		started(BindPhoneActivity.class);
	}

	@Test
	public void loginHeldForRealNameCompletesAfterIt() throws Exception {
		login("test02", "654321");
		// This account lacks real-name data, so login stops at UserBindActivity without a code-4
		// result.
		UserBindActivity bind = started(UserBindActivity.class);
		sdk.getIsAntiAddiction();
		// While the login is held, the anti-addiction query answers once with code 29.
		assertEquals(1, results(29).size());
		assertTrue(results(4).isEmpty());
		type(bind, "userName", "张三");
		type(bind, "userID", "11010119900307001X");
		click(bind, "userBindOK");
		// Submitting a name and ID number releases the held login.
		assertLoggedIn("test02");
		assertEquals("1", Users.getAuthresult());
	}

	@Test
	public void verifiedUserIsNotUnderAntiAddiction() throws Exception {
		login("test01", "123456");
		assertLoggedIn("test01");
		sdk.getIsAntiAddiction();
		// After a verified login, the same query answers with code 30 instead.
		assertEquals(1, results(30).size());
	}

	@Test
	public void loginAnswerIsReadOnlyWhenItSucceeds() {
		// A code-200 answer is returned as a map and also fills Users and the UserInfo
		// preferences.
		Map<String, String> map = HttpUtil.elneRa_AnalyticalLoginData("{\"code\":\"200\",\"data\":{\"uid\":\"7\","
				+ "\"username\":\"u7\",\"token\":\"t\",\"phone\":\"\",\"nickname\":\"七\",\"registdate\":\"2020-01-01\"}}", main);
		assertEquals("u7", map.get("username"));
		assertEquals("7", Users.getLogin_id());
		assertEquals("七", main.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getString("nickname", ""));
		// Any other code, or a body that is not JSON, yields null.
		assertNull(HttpUtil.elneRa_AnalyticalLoginData("{\"code\":\"417\",\"msg\":\"x\"}", main));
		assertNull(HttpUtil.elneRa_AnalyticalLoginData("<html>", main));
	}

	@Test
	public void savedPasswordSurvivesEncryption() {
		String encrypted = ZQSDK_3DesKey.DES3_encrypt("pa55-密码");
		// The ciphertext is Base64, so the plain text must not appear in it. The round trip must
		// also keep non-ASCII characters.
		assertFalse(encrypted.contains("pa55"));
		assertEquals("pa55-密码", ZQSDK_3DesKey.DES3_decrypt(encrypted));
	}
}
