/*
 * Drives the user centre, PersonalActivity, which opens when the float button is clicked after a
 * login. It covers each screen the centre opens: phone bind and unbind, email bind, password
 * change, real-name entry and logout. Steps that wait on the server are checked by polling for a
 * toast or for the screen to finish. Verification codes come from StandInServer.codeFor for the
 * number they were sent to. After a sub-screen finishes, the centre gets window focus again so
 * that it refreshes the row under test.
 */
package com.elnera.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.beldaza.AppTestBase;
import com.elnera.sdk.entity.Users;
import com.elnera.sdk.util.ZQSDK_3DesKey;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandInServer;

public class UserCentreTest extends AppTestBase {
	private PersonalActivity centre(String name, String password) throws InterruptedException {
		login(name, password);
		assertLoggedIn(name);
		return openCentre();
	}

	private static PersonalActivity openCentre() {
		// ElneraSDK.floatView is set by a login; without one, this click fails on null.
		ElneraSDK.floatView.performClick();
		return started(PersonalActivity.class);
	}

	private static String text(Activity activity, String id) {
		return ((TextView) view(activity, id)).getText().toString();
	}

	private static void toastAfter(String expected) throws InterruptedException {
		// Polls because the toast appears only after the server answers.
		waitFor(10, () -> expected.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static String sendCode(Activity screen, String button, String phone) throws InterruptedException {
		click(screen, button);
		toastAfter("验证码已发送");
		// The code is read back from the server for that number, so it matches what was sent.
		return StandInServer.codeFor(phone);
	}

	@Test
	public void centreShowsTheAccountAndCustomerService() throws Exception {
		PersonalActivity centre = centre("test01", "123456");
		// The tv_customer_wx row hiding marks the customer-service answer as loaded.
		waitFor(10, () -> view(centre, "tv_customer_wx").getVisibility() == View.GONE);
		assertEquals("test01", text(centre, "account"));
		// The bound phone is shown with its first 3 and last 2 digits and six stars between them.
		assertEquals("138******78", text(centre, "bindphonetext"));
		assertEquals("未绑定", text(centre, "bindmailboxtext"));
		assertEquals("已实名", text(centre, "bindIdCardboxtext"));
		assertEquals("QQ:800800 ", text(centre, "tv_customer_qq"));
		assertEquals("客服电话:400-800-8000 ", text(centre, "tv_customer_phone"));
		assertEquals(View.VISIBLE, view(centre, "customer").getVisibility());
		// Setting iGameMark to 9 hides the customer-service block in a centre opened afterwards.
		ElneraSDK.iGameMark = "9";
		PersonalActivity other = openCentre();
		waitFor(10, () -> view(other, "customer").getVisibility() == View.GONE);
	}

	@Test
	public void bindPhoneChecksTheNumberAndTheCode() throws Exception {
		PersonalActivity centre = centre("zqw123456789", "111111");
		click(centre, "modifyPassword");
		// A guest account cannot change its password and is told to bind a phone first.
		assertEquals("您的帐号是游客，请绑定手机后通过登录界面的找回密码功能重置密码", ShadowToast.getTextOfLatestToast());
		click(centre, "bindPhoneNum");
		BindPhoneActivity bind = started(BindPhoneActivity.class);
		click(bind, "phone_yzm_button");
		// Asking for a code needs a number first.
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		type(bind, "bindnum", "1370000");
		click(bind, "bindPhone_submit");
		// A 7-digit number is refused on submit.
		assertEquals("请输入11位手机号", ShadowToast.getTextOfLatestToast());
		type(bind, "bindnum", "13700000000");
		String code = sendCode(bind, "phone_yzm_button", "13700000000");
		// Appending a digit makes the code wrong.
		type(bind, "phone_yzm_text", code + "9");
		click(bind, "bindPhone_submit");
		toastAfter("验证码错误");
		type(bind, "phone_yzm_text", code);
		click(bind, "bindPhone_submit");
		waitFor(10, bind::isFinishing);
		// Focus makes the centre reload its rows, which now show the new number masked.
		centre.onWindowFocusChanged(true);
		assertEquals("137******00", text(centre, "bindphonetext"));
	}

	@Test
	public void unbindPhoneClearsIt() throws Exception {
		PersonalActivity centre = centre("test01", "123456");
		click(centre, "bindPhoneNum");
		// With a phone already bound, the same row opens the unbind screen instead.
		UnBindPhoneActivity unbind = started(UnBindPhoneActivity.class);
		assertEquals("138******78", text(unbind, "un_bindnum"));
		type(unbind, "un_phone_yzm_text", sendCode(unbind, "un_phone_yzm_button", "13812345678"));
		click(unbind, "un_BindPhone_submit");
		waitFor(10, unbind::isFinishing);
		centre.onWindowFocusChanged(true);
		assertEquals("未绑定", text(centre, "bindphonetext"));
	}

	@Test
	public void bindEmailTakesOnlyAnAddress() throws Exception {
		PersonalActivity centre = centre("test01", "123456");
		click(centre, "bindEmail");
		BindEmailActivity bind = started(BindEmailActivity.class);
		type(bind, "bindmail", "a@b");
		click(bind, "mail_submit");
		assertEquals("请输入正确的邮箱地址", ShadowToast.getTextOfLatestToast());
		type(bind, "bindmail", "a@b.cn");
		click(bind, "mail_submit");
		waitFor(10, bind::isFinishing);
		centre.onWindowFocusChanged(true);
		assertEquals("a@b.cn", text(centre, "bindmailboxtext"));
	}

	@Test
	public void changedPasswordReplacesTheOldOne() throws Exception {
		PersonalActivity centre = centre("test01", "123456");
		click(centre, "modifyPassword");
		ModifyPwdActivity modify = started(ModifyPwdActivity.class);
		type(modify, "oldPwd", "654321");
		type(modify, "newPwd", "abc123");
		click(modify, "modify_pwd_submit");
		// A wrong old password is rejected by the server.
		toastAfter("原密码错误");
		type(modify, "oldPwd", "123456");
		click(modify, "modify_pwd_submit");
		waitFor(10, modify::isFinishing);
		String saved = main.getSharedPreferences("lastLoginInfo", Context.MODE_PRIVATE).getString("password", "");
		// The saved password is replaced by the new one.
		assertEquals("abc123", ZQSDK_3DesKey.DES3_decrypt(saved));
		sdk.logout();
		LoginDialogDefault screen = login("test01", "123456");
		// After logout, the old password no longer works.
		assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
		login(screen, "test01", "abc123");
		// The new password logs in on the same form, giving a second code-4 result.
		waitFor(10, () -> results(4).size() == 2);
	}

	@Test
	public void realNameFromTheIdCardRow() throws Exception {
		PersonalActivity centre = centre("zqw123456789", "111111");
		assertEquals("未实名", text(centre, "bindIdCardboxtext"));
		click(centre, "bindIdCard");
		UserBindActivity bind = started(UserBindActivity.class);
		click(bind, "userBindOK");
		// Empty name and ID number are refused at once.
		assertEquals("请输入姓名和身份证号", ShadowToast.getTextOfLatestToast());
		type(bind, "userName", "李四");
		type(bind, "userID", "110101199003070011");
		click(bind, "userBindOK");
		waitFor(10, bind::isFinishing);
		// Real-name entry from the centre sets authresult but does not log in again, so there is
		// still one code-4 result.
		assertEquals("1", Users.getAuthresult());
		assertEquals(1, results(4).size());
		// A newly opened centre shows the account as verified.
		assertEquals("已实名", text(openCentre(), "bindIdCardboxtext"));
	}

	@Test
	public void logoutRowLogsOutAndClosesTheCentre() throws Exception {
		PersonalActivity centre = centre("test01", "123456");
		click(centre, "logOut");
		// The row logs out with code 8 and closes the centre.
		assertEquals("logout", results(8).get(0));
		assertTrue(centre.isFinishing());
	}
}
