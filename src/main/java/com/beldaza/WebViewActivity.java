/*
 * Shows a game or payment page in a WebView and reports the outcome through two static callbacks.
 * startMe stores the URL and callbacks in static fields, and onCreate reads them when the activity
 * is created. The WebViewClient inspects every URL the page navigates to. Success or fail markers
 * report the result at once. An order-id path schedules a delayed status query on a thread pool.
 * URLs matching a decoded prefix are handed to another app. A ten-second delayed message warns if
 * the page is still loading.
 */
package com.beldaza;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.beldaza.utils.CusProcessDialog;
import com.beldaza.utils.HttpClientUtil;
import com.beldaza.utils.Logger;
import com.beldaza.utils.MResource;
import com.beldaza.utils.ThreadPoolUtils;

public class WebViewActivity extends Activity
{
	private static final String TAG = WebViewActivity.class.getSimpleName();
	/**
	 * 使用webview与客户端通信的动作接口
	 */
	public static WebViewListener _callback; 
	/**
	 * Receives the pay result together with payRemark; it is called on the UI thread for result
	 * markers and on a pool thread for the delayed order query.
	 */
	public static WebViewCallback _payCallback;

	CusProcessDialog loadingDialog;

	private ImageView backButton;
	private WebView webView;
	private ImageView closeButton;

	/**
	 * Static so startMe can hand the URL over before the activity exists; it is null in a freshly
	 * recreated process, which onCreate uses to finish at once.
	 */
	private static String gameUrl;

	// 页面加载超时提示
	Handler timeoutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Logger.d(TAG, "" + msg.what);
			switch (msg.what) {
				case 1:
					// Message 1 is posted ten seconds after loadUrl; the dialog is dismissed and
					// the toast shown only if progress is still below 100, so a page that loaded
					// in time shows nothing.
					if (webView != null && webView.getProgress() < 100) {
						Logger.d(TAG, "timeout.......");
						loadingDialog.dismiss();
						Toast toast = Toast.makeText(WebViewActivity.this, "网络超时", Toast.LENGTH_SHORT);
						toast.setMargin(0.0F, 0.5F);
						toast.show();
					}
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Drops everything up to the first '?', splits on '&' and returns the first pair that contains
	 * name anywhere, with "name=" removed, or "" when none does. Example: "a?x=1&remark=ab%7Ccd"
	 * gives "ab%7Ccd". Without a '?', indexOf gives -1 and the whole string is parsed.
	 */
	public static String getValueByName(String param, String name) { 
		String tmp = "";
		param = param.substring(param.indexOf("?") + 1);
		String[] arr = param.split("&");
		for (String str : arr) {
			if (str.contains(name)) {
				tmp = str.replace(name + "=", "");
				break;
			}
		}
		return tmp; 
	}
	private String payRemark = "";

	public static void startMe(Context from, String url, WebViewListener callback, WebViewCallback payCallback)
	{
		gameUrl = url;
		from.startActivity(new Intent(from, WebViewActivity.class));
		// Assigned after startActivity; the launch is asynchronous, so these are in place before
		// onCreate when startMe runs on the main thread.
		_callback = callback;
		_payCallback = payCallback;
	}

	private String schemePrefix = "dzBlMGkweDBpMG4wOjAvMC8wdzBhMHAwLzBwMGEweTA/MA==";
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (gameUrl == null) { // 进程被回收后重建：网址与回调都已不在
			finish();
			return;
		}
		//无标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		loadingDialog = new CusProcessDialog(this, "加载中...",true);
		setContentView(MResource.getIdByName(getApplication(), "layout", "zq_base_webview_activity"));
		//后退键
		backButton = (ImageView) findViewById(MResource.getIdByName(getApplication(), "id", "zq_base_webview_back"));
		//网页显示控件
		webView = (WebView) findViewById(MResource.getIdByName(getApplication(), "id", "zq_base_gameWebView"));
		//close按钮
		closeButton = (ImageView) findViewById(MResource.getIdByName(getApplication(), "id", "zq_base_webview_close"));

		// Keeps the remark text before the first URL-encoded '|' (%7C); "ab%7Ccd" becomes "ab",
		// and a URL with no remark gives "".
		payRemark = getValueByName(gameUrl, "remark").split("%7C")[0]; 

		Logger.d(TAG, "god:"+payRemark);

		//设置Web视图
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSupportZoom(true);
		// Shown before loading starts; it is dismissed by onPageFinished or by the timeout
		// handler, whichever comes first.
		loadingDialog.show();
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				WebViewActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadingDialog.dismiss();
					}
				});
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			public boolean shouldOverrideUrlLoading (WebView view, String url) {
				Logger.d(TAG, "url:"+url);
				Logger.d(TAG, "gameUrl:"+gameUrl);
				// The three checks are separate ifs, so a URL carrying several markers runs each
				// matching branch, and every branch still falls through to the prefix check below.
				if (url.contains("result=success"))
				{
					Logger.d(TAG, "ps");

					_payCallback.onWebviewPayFinish(true, payRemark);
					_callback.onWebviewFinish();
					WebViewActivity.this.finish();
				}
				if (url.contains("result=fail"))
				{
					Logger.d(TAG, "pf");
					_payCallback.onWebviewPayFinish(false, payRemark);
					_callback.onWebviewFinish();
					WebViewActivity.this.finish();
				}
				if (url.contains("/ORDERID/"))
				{
					Logger.d("webview", "pq");
					// p[1] is everything after the first "/ORDERID/", including any further path
					// or query text.
					String p[] = url.split("/ORDERID/");
					int len = p.length;
					for (int i = 0; i < len; i++)
					{
						Logger.d("webview", "p:" + p[i]);
					}
					final String orderId = p[1];
					Logger.d("webview", "pq:" + orderId);
					ThreadPoolUtils threadPoolUtils = ThreadPoolUtils.getInstance();
					threadPoolUtils.addTask(new Runnable(){

						@Override
						public void run() {
							try {
								// The pool thread waits 30 seconds before querying; by then the
								// activity has already finished, so the result reaches only
								// _payCallback.
								Thread.sleep(30 * 1000); // 30秒后请求
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							// The id is decoded and then re-encoded, so an id already
							// percent-encoded in the URL is not encoded twice; only a body of
							// exactly "1" counts as paid.
							String statusstr = HttpClientUtil.getBody("http://m.payhost.example/sdk/queryOrder?orderId=" + Uri.encode(Uri.decode(orderId)));
							if ("1".equals(statusstr)) {
								_payCallback.onWebviewPayFinish(true, payRemark);
							} else {
								_payCallback.onWebviewPayFinish(false, payRemark);
							}
						}
					});
					WebViewActivity.this.finish();
				}
				boolean ret = false;
				// The prefix comes from Base64-decoding schemePrefix, removing every '0' character
				// and trimming; matching URLs go to another app through ACTION_VIEW, and returning
				// true stops the WebView from loading them.
				if (url.startsWith(new String(Base64.decode(schemePrefix.getBytes(), Base64.DEFAULT)).replace("0", "").trim())){
					// 交给外部应用打开
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					try {
						WebViewActivity.this.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Logger.e(TAG, "no app for " + url);
					}
					ret = true;
				}else{
					// Any other URL takes the default path, which lets the WebView load it itself.
					ret = super.shouldOverrideUrlLoading(view, url);
				}

				return ret;
			}
		});

		webView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				Logger.d(TAG, url);
				// Downloads are handed to whatever app handles ACTION_VIEW for the download URL
				// instead of being fetched here.
				Uri uri = Uri.parse(url); 
				Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
				startActivity(intent); 
			}
		});

		webView.loadUrl(gameUrl);
		timeoutHandler.sendEmptyMessageDelayed(1, 10 * 1000);

		backButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Walks back through the WebView history first, and closes the page and notifies
				// _callback only when no history is left.
				if(webView.canGoBack()){
					webView.goBack();
				}else{
					_callback.onWebviewFinish();
					WebViewActivity.this.finish();
				}
			}
			
		});

		closeButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				_callback.onWebviewFinish();
				WebViewActivity.this.finish();
			}
			
		});
	}

	// 捕获Back键的动作
	@Override
	public void onBackPressed()
	{
		// The hardware back key only moves through history; with no history it does nothing, so
		// _callback is not notified from here.
		if (webView.canGoBack())
		{
			webView.goBack();
		}
	}
}
