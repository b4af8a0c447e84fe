/*
 * Shows a payment page in a WebView and turns the URLs it navigates to into payment results for a
 * callback. startMe stores the URL and callback in static fields before launching, so onCreate
 * reads whatever the latest startMe left. Each navigation passes through shouldOverrideUrlLoading,
 * which hands WeChat pay links to an outside app and reports success or failure on result markers.
 * For order-ID URLs it schedules a delayed order query on a thread pool. A loading dialog covers
 * the page until the first page finishes. A handler message ten seconds after load starts
 * dismisses it with a timeout toast if loading is still under 100 percent.
 */
package com.elnera.sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.elnera.debug.ZqDebug;
import com.elnera.sdk.net.HttpUtil;
import com.elnera.sdk.net.RequestListener;
import com.beldaza.utils.CusProcessDialog;
import com.beldaza.utils.MResource;
import com.beldaza.utils.ThreadPoolUtils;

import java.io.IOException;

public class PayActivity extends Activity {
	private static String payUrl;
	private ImageView pay_back;
	public static ElneraSDKInterface _callback;
	private WebView payWV;
	CusProcessDialog payProcessDialog;
	/**
	 * Order reference sent back with every payFinish call.
	 */
	private String gameOrder = "";

	/**
	 * 用webview来经行充值
	 * 
	 * @param context
	 * @param url
	 * @param callback
	 */
	public static void startMe(Context context, String url, ElneraSDKInterface callback) {
		PayActivity.payUrl = url;
		PayActivity._callback = callback;
		Intent intent = new Intent(context, PayActivity.class);
		context.startActivity(intent);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Orientation follows ElneraSDK.sStatus; any value other than portrait or landscape leaves
		// the system default.
		if (ElneraSDK.sStatus == Configuration.ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		} else if (ElneraSDK.sStatus == Configuration.ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}

		// Takes the text before the first '|'. For example, "A1|x" gives "A1", and a remark with
		// no '|' is used whole.
		gameOrder = ElneraSDK.payRemark.split("\\|")[0];
		ZqDebug.debug("PayActivity", "gameOrder:" + gameOrder);

		setContentView(MResource.getIdByName(getApplication(), "layout", "zq_pay_activity"));

		payProcessDialog = new CusProcessDialog(this, "加载中...", true);
		payWV = (WebView) findViewById(MResource.getIdByName(getApplication(), "id", "payWV"));
		WebSettings webSetting = payWV.getSettings();
		webSetting.setJavaScriptEnabled(true);
		// 打开与页面缩放
		webSetting.setUseWideViewPort(true);
		webSetting.setLoadWithOverviewMode(true);

		webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
		webSetting.setDomStorageEnabled(true);
		webSetting.setSupportZoom(true);

		// 加载页面
		payProcessDialog.show();
		payWV.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Returning true for WeChat links keeps the WebView from loading them itself; the
				// intent hands them to whichever app handles the scheme.
				boolean result = true;
				if (url.startsWith("weixin://wap/pay?")) {

					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						// If no installed app takes the link, it is only logged; no result is
						// reported.
						ZqDebug.debug("webview", "no app for " + url);
					}

				} else {
					ZqDebug.debug("webview", "url:" + url);
					// These checks are not exclusive. Each marker found in the URL reports and
					// finishes on its own.
					if (url.contains("result=success")) {
						ZqDebug.debug("webview", "pay success");
						_callback.payFinish(ElneraSDK.PAY_SUCCESS, gameOrder);

						finish();
					}

					if (url.contains("result=fail")) {
						ZqDebug.debug("webview", "pay fail");
						_callback.payFinish(ElneraSDK.PAY_FAIL, gameOrder);
						finish();
					}

					if (url.contains("/ORDERID/")) {
						ZqDebug.debug("webview", "pay query");
						if (url.contains("?")) {
							// Drops the query before splitting. For example, ".../ORDERID/123?x=1"
							// becomes ".../ORDERID/123", and strs[1] is "123".
							url = url.substring(0, url.indexOf("?"));
						}
						String[] strs = url.split("/ORDERID/");
						for (String str : strs) {

							ZqDebug.debug("webview", "pay :" + str);
						}

						// If nothing follows "/ORDERID/", split drops the trailing empty part and
						// strs[1] throws ArrayIndexOutOfBoundsException.
						final String orderid = strs[1];
						ZqDebug.debug("webview", "pay query:" + orderid);

						ThreadPoolUtils.getInstance().addTask(new Runnable() {

							@Override
							public void run() {
								try {
									// The order query is sent only after a 30-second wait, which
									// runs on the pool thread rather than the UI thread.
									Thread.sleep(30000);
								} catch (InterruptedException e1) {
									e1.printStackTrace();
								}
								HttpUtil.elneRa_DoGet(HttpUtil.elneRa_QueryOrderIdForWeChatURL(orderid),
										new RequestListener() {

											@Override
											public void onIOException(IOException e) {
												ZqDebug.debug("webview", "pay exception");
												_callback.payFinish(ElneraSDK.PAY_FAIL, gameOrder);
											}

											@Override
											public void onError(ZQException e) {
												ZqDebug.debug("webview", "pay error");
												_callback.payFinish(ElneraSDK.PAY_FAIL, gameOrder);
											}

											@Override
											public void onComplete(final int networkStatus, final String response) {
												ZqDebug.debug("webview", "pay  result:" + response);

												// Only a body of exactly "1" counts as paid; any
												// other body, an error or an IO exception reports
												// failure.
												if ("1".equals(response)) {
													_callback.payFinish(ElneraSDK.PAY_SUCCESS, gameOrder);
												} else {
													_callback.payFinish(ElneraSDK.PAY_FAIL, gameOrder);
												}
											}
										});
							}
						});
						// The activity closes at once; the queued query still runs and reports
						// later through the static _callback.
						finish();
					}
					if (url.contains("pay/result")) {
						ZqDebug.debug("webview", "pay ing");
						finish();
					}
					// For URLs that are not WeChat links, the default WebViewClient decides
					// whether the WebView loads the URL itself.
					result = super.shouldOverrideUrlLoading(view, url);
				}

				return result;
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The dismissal is posted to the UI thread through runOnUiThread.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						payProcessDialog.dismiss();
					}
				});
			}
		});

		payWV.loadUrl(payUrl);
		// Message 1 arrives after 10 × 1000 = 10000 ms and is checked in mHandler.
		mHandler.sendEmptyMessageDelayed(1, 10 * 1000);

		pay_back = (ImageView) findViewById(MResource.getIdByName(getApplication(), "id", "pay_back"));
		pay_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});

	}

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			ZqDebug.debug("handleMessage", "" + msg.what);
			switch (msg.what) {

			case 1:
				// A progress below 100 means the page is still loading. The dialog is closed and a
				// toast shown, but loading is not stopped.
				if (payWV != null && payWV.getProgress() < 100) {
					ZqDebug.debug("timeout", "timeout");
					payProcessDialog.dismiss();
					Toast toast = Toast.makeText(PayActivity.this, "网络超时", Toast.LENGTH_SHORT);
					toast.setMargin(0, 0.5f);
					toast.show();
				}
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
