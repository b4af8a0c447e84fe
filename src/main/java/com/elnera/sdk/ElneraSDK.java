/*
 * Static entry point the game calls into, reporting back through ElneraSDKInterface. It stores the
 * game identity from initformInfo and starts login, either auto-login with a remembered account or
 * the login form. It also handles logout, payment, the exit dialog, a floating user-center icon
 * and web pages. All state lives in static fields shared by every caller. URLs built before
 * initformInfo carry empty gameid and channel values, because HttpUtil.url sends null as an empty
 * string.
 */
package com.elnera.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldaza.WebViewActivity;
import com.beldaza.WebViewCallback;
import com.beldaza.WebViewListener;
import com.beldaza.utils.MResource;
import com.elnera.sdk.entity.Users;
import com.elnera.sdk.net.HttpUtil;
import com.elnera.sdk.net.RequestListener;
import com.elnera.sdk.util.ZQSDK_3DesKey;

import java.io.IOException;

/**
 * SDK 入口
 */
public class ElneraSDK {
	/**
	 * Result codes given to payFinish: PAY_SUCCESS when the web view reports success, otherwise
	 * PAY_FAIL.
	 */
	public static final int PAY_SUCCESS = 200;
	public static final int PAY_FAIL = 403;

	/** 1 竖屏，2 横屏 */
	public static int sStatus;
	/**
	 * Last game order passed to pay; starts empty.
	 */
	public static String payRemark = "";
	public static String iGameMark;
	public static String gameId;
	static String adCode;
	public static String channel;

	static WindowManager floatWindowManager;
	static ImageView floatView;

	/**
	 * appId is kept as adCode, which getAdvertInfo returns and advert reports carry.
	 */
	public static void initformInfo(String gameId, String appId, String gameMark, String channel, String x) {
		ElneraSDK.gameId = gameId;
		ElneraSDK.adCode = appId;
		ElneraSDK.iGameMark = gameMark;
		ElneraSDK.channel = channel;
	}

	public static void setScreenAndStatus(int status, boolean b) {
		sStatus = status;
	}

	/**
	 * With no remembered name in the lastLoginInfo preferences, this opens the login form
	 * directly. Otherwise it shows a dialog with the remembered name and hands the dialog, the
	 * name and the decrypted stored password to DoNetRequest.autoLogin.
	 */
	public static void login(final Activity activity, final boolean ishalf, final ElneraSDKInterface cb) {
		SharedPreferences lastLoginInfo = activity.getSharedPreferences("lastLoginInfo", Context.MODE_PRIVATE);
		String name = lastLoginInfo.getString("name", "");
		if (TextUtils.isEmpty(name)) {
			LoginDialogDefault.startMe(activity, ishalf, cb);
			return;
		}
		final Dialog dialog = new Dialog(activity);
		dialog.setContentView(MResource.getIdByName(activity, "layout", "zq_auto_login_dialog"));
		((TextView) dialog.findViewById(MResource.getIdByName(activity, "id", "currentAccount"))).setText(name);
		dialog.findViewById(MResource.getIdByName(activity, "id", "switchAccount")).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Records the switch in autoLoginInfo before opening the login form;
						// commit writes synchronously.
						activity.getSharedPreferences("autoLoginInfo", Context.MODE_PRIVATE).edit()
								.putBoolean("switch", true).commit();
						dialog.dismiss();
						LoginDialogDefault.startMe(activity, ishalf, cb);
					}
				});
		// Not cancelable, so Back does not dismiss it while auto-login runs.
		dialog.setCancelable(false);
		dialog.show();
		DoNetRequest.autoLogin(activity, activity, name,
				ZQSDK_3DesKey.DES3_decrypt(lastLoginInfo.getString("password", "")), dialog, cb);
	}

	public static void loginOut(Activity activity, ElneraSDKInterface cb) {
		// Clears the in-memory session and the remembered account, so the next login call sees an
		// empty name and goes straight to the login form.
		Users.clear();
		activity.getSharedPreferences("lastLoginInfo", Context.MODE_PRIVATE).edit().clear().commit();
		cb.loginOutFinish();
	}

	public static void pay(Activity activity, String user, String server, String gameOrder, ElneraSDKInterface cb) {
		// Kept in payRemark before the payment screen opens; the pay URL also carries the uid and
		// token that are current in Users at this moment.
		payRemark = gameOrder;
		PayActivity.startMe(activity, HttpUtil.elneRa_GetPayURL(user, server, gameOrder), cb);
	}

	public static void exitGame(Activity activity, ElneraSDKInterface cb) {
		new ExitGameAlert(activity, cb).show();
	}

	public static void viewFloatMenu(final Activity activity, int n, boolean b, final ElneraSDKInterface cb) {
		// Removes any earlier icon first, so repeated calls leave at most one on screen.
		closeFloatMenu();
		floatView = new ImageView(activity);
		floatView.setImageResource(MResource.getIdByName(activity, "drawable", "zq_ico_logo"));
		floatView.setContentDescription("用户中心");
		floatView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PersonalActivity.startMe(activity, cb, 1);
			}
		});
		// An application-level window pinned to the top-left and not focusable, so key input still
		// reaches the game; a tap opens PersonalActivity with flag 1.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.LEFT | Gravity.TOP;
		// Remembered because the view has to be removed through the same window manager that added
		// it.
		floatWindowManager = activity.getWindowManager();
		floatWindowManager.addView(floatView, params);
	}

	public static void closeFloatMenu() {
		// Does nothing when no icon is shown; clearing floatView stops a second call from removing
		// the view again.
		if (floatView != null) {
			floatWindowManager.removeView(floatView);
			floatView = null;
		}
	}

	/**
	 * Opens url in WebViewActivity and maps its events onto cb: finishing becomes webviewFinish,
	 * and a payment outcome becomes payFinish with 200 or 403 plus the remark.
	 */
	public static void openUrl(Context ctx, String url, final ElneraSDKInterface cb) {
		WebViewActivity.startMe(ctx, url, new WebViewListener() {
			@Override
			public void onWebviewFinish() {
				cb.webviewFinish();
			}
		}, new WebViewCallback() {
			@Override
			public void onWebviewPayFinish(boolean success, String remark) {
				cb.payFinish(success ? PAY_SUCCESS : PAY_FAIL, remark);
			}
		});
	}

	/**
	 * True only while real-name checks are on (authflag "1") and the user is not verified
	 * (authresult other than "1", null included); e.g. authflag "1" with authresult "3" gives
	 * true.
	 */
	public static boolean getIsAntiAddiction() {
		return "1".equals(Users.getAuthflag()) && !"1".equals(Users.getAuthresult());
	}

	public static String getAdvertInfo(Context ctx) {
		// Never returns null: an unset advert code reads as an empty string.
		return adCode == null ? "" : adCode;
	}

	/**
	 * Fire-and-forget event report; the listener ignores every outcome, errors included.
	 */
	public static void adverManager(String user, Context ctx, String event) {
		HttpUtil.elneRa_DoGet(HttpUtil.elneRa_GetAdvertURL(user, event, getAdvertInfo(ctx)), new RequestListener() {
			@Override
			public void onComplete(int networkStatus, String response) {
			}

			@Override
			public void onIOException(IOException e) {
			}

			@Override
			public void onError(ZQException e) {
			}
		});
	}
}
