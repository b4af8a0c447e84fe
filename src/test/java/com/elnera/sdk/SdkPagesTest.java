/*
 * Covers the SDK's own pages after a login: PayActivity for orders, the float button that opens
 * PersonalActivity, and web pages opened from the SDK. pay() hands an order to sdk.pay and returns
 * the started PayActivity, and follow() feeds that page one URL and expects it to close. A payment
 * is reported as code 10 on success and code 11 on failure. The report comes either at once from a
 * result URL or later, once the server's order state has been checked.
 */
package com.elnera.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;

import com.beldaza.AppTestBase;
import com.beldaza.WebViewActivity;
import com.beldaza.models.PayData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.StandInServer;

public class SdkPagesTest extends AppTestBase {
	private PayActivity pay(String orderId) {
		PayData data = new PayData();
		data.setMyOrderId(orderId);
		data.setProductName("gem");
		// The price is in hundredths: 650 is reported to tracking as 6.5 CNY.
		data.setProductRealPrice(650);
		// ex comes back in the result, with PayResult added.
		data.getEx().put("server", "s1");
		sdk.pay(data);
		return started(PayActivity.class);
	}

	private static String follow(PayActivity page, String url) {
		WebView webView = view(page, "payWV");
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
		assertTrue(page.isFinishing());
		// The last loaded URL is still the pay page the activity opened, which the caller checks.
		return shadowOf(webView).getLastLoadedUrl();
	}

	@Test
	public void payReportsEachOutcomeOfItsOrder() throws Exception {
		login("test01", "123456");
		assertLoggedIn("test01");
		PayActivity page = pay("P1");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals("网络超时", ShadowToast.getTextOfLatestToast());
		String url = follow(page, "http://portal.example/pay?result=success");
		// The pay page URL carries the user, a server id, and the remark built from order, product
		// and price.
		assertTrue(url, url.startsWith("http://portal.example/sdk/pay?username=test01&serverid=1&remark=P1%7Cgem%7C650%7C&"));
		// The success result echoes the order id and ex, with PayResult empty.
		assertEquals("{\"orderId\":\"P1\",\"ex\":{\"server\":\"s1\",\"PayResult\":\"\"}}", results(10).get(0));
		assertTrue(logged("DCTrackingPoint", "paymentSuccess P1 6.5 CNY elnera"));
		follow(pay("P2"), "http://portal.example/pay?result=fail");
		assertTrue(results(11).get(0).contains("P2"));
		// A failed payment is not sent to tracking.
		assertFalse(logged("DCTrackingPoint", "paymentSuccess P2 6.5 CNY elnera"));
		// An order-status URL closes the page. P3 is not paid, so its failure arrives later as
		// code 11.
		follow(pay("P3"), "http://portal.example/pay/ORDERID/P3?t=1");
		StandInServer.markPaid("P4");
		// P4 was marked paid first, so its later check reports code 10.
		follow(pay("P4"), "http://portal.example/pay/ORDERID/P4");
		// Order checks finish in the background, so this polls for both answers.
		waitFor(40, () -> results(10).size() == 2 && results(11).size() == 2);
		assertTrue(results(10).get(1).contains("P4"));
		assertTrue(results(11).get(1).contains("P3"));
		// From here on, starting an intent that no activity can handle throws, as on a device
		// without that app.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		PayActivity wx = pay("P5");
		WebView webView = view(wx, "payWV");
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "weixin://wap/pay?prepayid=5");
		// A weixin: URL does not close the page.
		assertFalse(wx.isFinishing());
	}

	@Test
	public void floatButtonOpensTheUserCentreUntilRemoved() throws Exception {
		login("test01", "123456");
		assertLoggedIn("test01");
		ImageView button = ElneraSDK.floatView;
		// Login added the float button to the window.
		assertTrue(button.isAttachedToWindow());
		button.performClick();
		started(PersonalActivity.class);
		sdk.destroyToolBar();
		idle();
		// destroyToolBar has taken the button off the window once the looper has run.
		assertFalse(button.isAttachedToWindow());
		sdk.showToolBar();
		// showToolBar puts a new button in the static field.
		button = ElneraSDK.floatView;
		sdk.changeAccount();
		idle();
		// changeAccount both clears the static reference and detaches the button.
		assertNull(ElneraSDK.floatView);
		assertFalse(button.isAttachedToWindow());
	}

	@Test
	public void webPagesOpenFromTheSdkAndReportClosing() throws Exception {
		login("test01", "123456");
		assertLoggedIn("test01");
		ElneraSDK.floatView.performClick();
		click(started(PersonalActivity.class), "more");
		WebViewActivity page = started(WebViewActivity.class);
		assertEquals("http://portal.example/rankList.html",
				shadowOf((WebView) view(page, "zq_base_gameWebView")).getLastLoadedUrl());
		// openUrl takes the SDK object as its callback interface; closing the page then logs
		// webviewFinish.
		ElneraSDK.openUrl(main, "http://portal.example/rankList.html", (ElneraSDKInterface) sdk);
		click(started(WebViewActivity.class), "zq_base_webview_close");
		assertTrue(logged("webviewFinish", "webviewFinish"));
	}
}
