/*
 * Checks the app shell around the SDK: startup initialisation, WebViewActivity's handling of
 * payment URLs, reading an ad code from the APK, and the exit flow on the back key. The exit flow
 * is tested both with the SDK dialog and in native alert mode. Page results reach the events list
 * through the callbacks given to WebViewActivity.startMe, as "true <remark>", "false <remark>" or
 * "finish". Each test therefore asserts on the order of those entries.
 */
package com.beldaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.beldaza.sdk.GameSdkObject;
import com.beldaza.utils.CusProcessDialog;
import com.elnera.sdk.ExitGameAlert;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubserver.StandInServer;

public class ShellTest extends AppTestBase {
	/**
	 * Synchronized so that callbacks arriving on other threads do not race with the test's reads.
	 */
	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	@Test
	public void startInitsTheSdkThroughMainApplication() {
		// The first code-1 result is the init answer; init also logs the tracking app id and
		// channel.
		assertEquals("init success", results(1).get(0));
		assertTrue(logged("DCTrackingAgent", "init appId=DE1001 channelId=elnera"));
	}

	private WebViewActivity openPage(String url) {
		// The result callback records success and the first remark field, e.g. "true A1" for the
		// remark A1|gem|650|.
		WebViewActivity.startMe(main, url, () -> events.add("finish"), (ok, remark) -> events.add(ok + " " + remark));
		return started(WebViewActivity.class);
	}

	private static boolean follow(WebViewActivity page, String url) {
		WebView webView = view(page, "zq_base_gameWebView");
		// Feeds the URL to the page's WebViewClient as a navigation would. The return value says
		// whether the page handled the URL itself.
		return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
	}

	@Test
	public void webViewReportsPayResultsFromItsUrls() throws Exception {
		CusProcessDialog plain = new CusProcessDialog(main);
		plain.show();
		assertTrue(plain.isShowing());
		String url = "http://portal.example/sdk/pay?username=u&remark=A1%7Cgem%7C650%7C";
		WebViewActivity page = openPage(url);
		assertEquals(url, shadowOf((WebView) view(page, "zq_base_gameWebView")).getLastLoadedUrl());
		// Moving the clock 10 s with no page load finishing brings up the timeout toast.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals("网络超时", ShadowToast.getTextOfLatestToast());
		// An order-status URL for W1 closes the page at once. Its paid state is reported later, as
		// "false A1".
		follow(page, "http://portal.example/pay/ORDERID/W1");
		assertTrue(page.isFinishing());
		// W+2 is marked paid before its page is followed, so it later reports "true A2".
		StandInServer.markPaid("W+2");
		follow(openPage(url.replace("A1", "A2")), "http://portal.example/pay/ORDERID/W+2");
		page = openPage(url);
		follow(page, "http://portal.example/pay?result=success");
		// A success URL reports at once, and then the page finishes.
		assertEquals("[true A1, finish]", events.toString());
		assertTrue(page.isFinishing());
		follow(openPage(url), "http://portal.example/pay?result=fail");
		click(openPage(url), "zq_base_webview_back");
		page = openPage(url);
		click(page, "zq_base_webview_close");
		assertTrue(page.isFinishing());
		// A fail URL reports false and then finishes, while back and close each only finish.
		assertEquals("[true A1, finish, false A1, finish, finish, finish]", events.toString());
		// The two order checks answer in no fixed order, hence containsAll on entries 6 and 7.
		waitFor(40, () -> events.size() == 8);
		assertTrue(events.subList(6, 8).containsAll(Arrays.asList("false A1", "true A2")));
		Field gameUrl = WebViewActivity.class.getDeclaredField("gameUrl");
		gameUrl.setAccessible(true);
		gameUrl.set(null, null); // the process was killed while the page was open
		// With gameUrl null, a page built without an intent finishes itself.
		assertTrue(Robolectric.buildActivity(WebViewActivity.class).setup().get().isFinishing());
	}

	@Test
	public void adCodeIsReadFromTheApk() throws Exception {
		// With no ad-code entry in the real APK, the code is empty.
		assertEquals("", new GameSdkObject().getAdCode(main));
		File apk = File.createTempFile("app", ".apk");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			// An empty entry named adcode_A77 under META-INF yields A77.
			zip.putNextEntry(new ZipEntry("META-INF/adcode_A77"));
			zip.closeEntry();
		}
		// getAdCode reads the APK at sourceDir, so pointing sourceDir at the new zip is enough.
		main.getApplicationInfo().sourceDir = apk.getPath();
		assertEquals("A77", new GameSdkObject().getAdCode(main));
	}

	private void backKey() {
		// Sends only the key-down event, which is what onKeyDown handles.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private Dialog clickInDialog(String id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The default exit mode shows the SDK's ExitGameAlert, not a platform dialog.
		assertTrue(dialog instanceof ExitGameAlert);
		dialog.findViewById(main.getResources().getIdentifier(id, "id", main.getPackageName())).performClick();
		return dialog;
	}

	@Test
	public void backKeyOpensTheSdkExitDialog() {
		backKey();
		// cancle closes the dialog and keeps the game running.
		assertFalse(clickInDialog("cancle").isShowing());
		assertFalse(main.isFinishing());
		backKey();
		// more opens the ranking page in WebViewActivity.
		clickInDialog("more");
		WebViewActivity page = started(WebViewActivity.class);
		assertEquals("http://portal.example/rankList.html",
				shadowOf((WebView) view(page, "zq_base_gameWebView")).getLastLoadedUrl());
		backKey();
		// ok closes the dialog and finishes the activity.
		assertFalse(clickInDialog("ok").isShowing());
		assertTrue(main.isFinishing());
	}

	@Test
	public void nativeExitModeAsksWithAnAlertDialog() {
		// Setting the ExitMode property to native switches the back key to a platform AlertDialog.
		MainApplication.getInstance().settings.setProperty("ExitMode", "native");
		backKey();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Button clicks dismiss the dialog through a posted message, so the looper must run before
		// the check.
		idle();
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(main.isFinishing());
		backKey();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(main.isFinishing());
	}
}
