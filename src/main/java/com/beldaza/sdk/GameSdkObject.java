/*
 * Adapts a third-party game SDK to the common SDK base. Login, payment, logout, floating-menu and
 * exit requests from the base are forwarded to the SDK on the parent activity's UI thread. The
 * SDK's callbacks, received because this object implements its listener interface, become base
 * request methods carrying numeric result codes. onActivityCreate must run first: it initialises
 * the SDK, the tracking agent and the preferences that loginFinish reads. pay records each order
 * under its own id so that payFinish can find it again from the id the SDK returns.
 */
package com.beldaza.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.dataeye.tracking.sdk.trackingAPI.DCTrackingAgent;
import com.dataeye.tracking.sdk.trackingAPI.DCTrackingPoint;
import com.beldaza.MainApplication;
import com.beldaza.SdkBase;
import com.beldaza.SdkCommonObject;
import com.beldaza.models.LoginData;
import com.beldaza.models.PayData;
import com.elnera.debug.ZqDebug;
import com.elnera.sdk.ElneraSDK;
import com.elnera.sdk.ElneraSDKInterface;
import com.elnera.sdk.role.elneraSDKUtil;

import java.io.IOException;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class GameSdkObject extends SdkCommonObject implements ElneraSDKInterface,Serializable{
	private static final String TAG = GameSdkObject.class.getSimpleName();

	@SuppressWarnings("unused")
	private boolean restartWhenSwitchAccount = false;

	/**
	 * Pairs a window manager with the view it holds, so the view can later be removed from that
	 * same manager.
	 */
	class FloatViewInfo
	{
		private WindowManager windowManager = null;
		private ImageView floatView = null;

		public FloatViewInfo(WindowManager windowManager, ImageView floatView) {
			super();
			this.windowManager = windowManager;
			this.floatView = floatView;
		}

		public void removeFloatView()
		{
			windowManager.removeView(floatView);
		}
	}

	@SuppressWarnings("unused")
	private boolean  isInitialized = false;
	private LoginData loginData = null;
	private PayData payData = null;

	private SharedPreferences preferences;

	private SdkBase.LoginCode loginCode = null;
	private String serverId = null;

	private String adCode = null;
	/**
	 * Maps each of our order ids to its PayData so payFinish can resolve the id the SDK returns;
	 * entries are only added, never removed.
	 */
	private HashMap<String, PayData> payOrders = new HashMap<String, PayData>();

	/**
	 * Set to false in onGameFade when the app is not in the foreground, and set back to true by
	 * onGameResume.
	 */
	private boolean isGameActive = true;

	@Override
	public SdkBase.LoginCode getLoginCode()
	{
		// Always reports Success, whatever loginCode holds.
		return SdkBase.LoginCode.Success;
	}

	@Override
	public void onActivityCreate(Activity activity)
	{
		super.onActivityCreate(activity);

		getParentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The SDK gets the base app id as game id, the ad code from the APK as app id and
				// the GameMark property as version; landscape is set first and then replaced by
				// portrait when the orientation property says so.
				String gameId = getAppId();
				String appId = getAdCode(getParentActivity());
				String version = getPropertiesByKey("GameMark");
				String  channel= getAppKey();
				serverId = getPropertiesByKey("ServerId");
				ZqDebug.canDebug = false;
				ElneraSDK.initformInfo(gameId, appId,version,channel,"0");                  
				ElneraSDK.setScreenAndStatus(Configuration.ORIENTATION_LANDSCAPE, false);
				if("portrait".equals(MainApplication.getInstance().getPropertiesByKey("orientation")))
					ElneraSDK.setScreenAndStatus(Configuration.ORIENTATION_PORTRAIT, false);

				elneraSDKUtil.elneRa_getlanuchTime();
				// Init completion is reported with code 1 before the tracking agent and
				// preferences are set up later in this same runnable.
				GameSdkObject.this.onInitComplete(1, "init success");

				//DataEye Platform
				DCTrackingAgent.initWithAppIdAndChannelId(getParentActivity(), getPropertiesByKey("DataEyeAppId"), getPlatformId());
				// preferences is assigned only here, so loginFinish depends on this runnable
				// having already run.
				preferences = getParentActivity().getSharedPreferences("sp", Context.MODE_PRIVATE);
			}
		});
	}

	@Override
	public void onActivityDestroy() {
		getParentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// With ExitMode "native", a local confirm dialog asks first and then calls
				// onExitAppRequest; otherwise the SDK's own exit flow runs, and its exitGameFinish
				// callback requests the exit.
				if ("native".equals(getPropertiesByKey("ExitMode")))
				{
					new AlertDialog.Builder(getParentActivity()).setTitle("退出游戏")
					.setMessage("确定要退出游戏吗？")
					.setPositiveButton("确定", 
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							GameSdkObject.this.onExitAppRequest();
						}
					})
					.setNegativeButton("取消", 
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create().show();
				}
				else
				{
					ElneraSDK.exitGame(getParentActivity(),GameSdkObject.this);
				}
			}
		});
	}

	@Override
	public void onApplicationStart(Application app) {
	}

	@Override
	public void onApplicationTerminate() {
	}

	@Override
	public void onKeyBack() {
		getParentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Same exit handling as onActivityDestroy, triggered here by the back key.
				if ("native".equals(getPropertiesByKey("ExitMode")))
				{
					new AlertDialog.Builder(getParentActivity()).setTitle("退出游戏")
					.setMessage("确定要退出游戏吗？")
					.setPositiveButton("确定", 
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							GameSdkObject.this.onExitAppRequest();
						}
					})
					.setNegativeButton("取消", 
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create().show();
				}
				else
				{
					ElneraSDK.exitGame(getParentActivity(),GameSdkObject.this);
				}
			}
		});
	}

	@Override
	public void login() {
		getParentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				elneraSDKUtil.elneRa_getlanuchTime();
				ElneraSDK.login(getParentActivity(),false,GameSdkObject.this);
			}
		});
	}

	protected void showToast(final String msg){
		getParentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getParentActivity(), msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void loginFinish(Boolean loginSuccess ,String msg,String userId,String sessionId) {
		if (loginSuccess)
		{
			loginData = new LoginData();

			loginData.setUserId(userId);
			loginData.setUsername(userId);
			loginData.setSessionId(sessionId);
			// Reports login code 4 to the base, with the user id used as both id and username.
			onLoginedRequest(loginData, 4);
			showToolBar();
			showToast("登录成功");
			// OpenId holds the last user seen on this device; a new or different user is saved and
			// tracked as a new account before the login event is tracked.
			String _userId = preferences.getString("OpenId", "none");
			if ("none".equals(_userId) || !userId.equals(_userId)) {
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("OpenId", userId);
				editor.commit();
				DCTrackingPoint.createAccount(userId);
			}

			DCTrackingPoint.login(userId);
		}
		else
		{
			Log.d(TAG,"登录失败"  );
			showToast("登录失败，请重试");
		}
	}

	@Override
	public void pay(PayData data)
	{
		super.pay(data);
		payData = data;
		// The order is recorded before the SDK call so payFinish can resolve it; payData holds
		// only the latest order, and the UI-thread runnable reads it later.
		payOrders.put(payData.getMyOrderId(), data);
		getParentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// loginData is set only by a successful loginFinish, so pay expects a completed
				// login.
				String userName = loginData.getUsername();
				String serverId = GameSdkObject.this.serverId;
				// The order string is id|name|realPrice| with a trailing separator; for id A1,
				// name Gem and price 600 it is "A1|Gem|600|".
				String gameOrder = payData.getMyOrderId()+"|"+payData.getProductName()+"|"+payData.getProductRealPrice()+"|";
				ElneraSDK.pay(getParentActivity(), userName,serverId,gameOrder, GameSdkObject.this);
			}
		});
	}

	@Override
	public void getIsAntiAddiction()
	{
		// Reports code 29 when anti-addiction applies and code 30 otherwise, both with the text
		// AntiAddiction.
		boolean isAntiAddiction = ElneraSDK.getIsAntiAddiction();
		if (isAntiAddiction)
			MainApplication.getInstance().onResult(29, "AntiAddiction");
		else
			MainApplication.getInstance().onResult(30, "AntiAddiction");
	}

	// 从安装包 META-INF/adcode_ 条目的文件名中读取广告码
	@Override
	public String getAdCode(Context context)
	{
		// The result is cached after the first scan, even when it is empty, so the APK is opened
		// at most once per object.
		if(adCode != null)
			return adCode;
		else
		{
			String adCodeStr = "";
			ApplicationInfo appinfo = context.getApplicationInfo();
			String sourceDir = appinfo.sourceDir;
			ZipFile zf = null;
			try {
				zf = new ZipFile(sourceDir);
				Enumeration<?> entries = zf.entries();
				while (entries.hasMoreElements()) {
					ZipEntry entry = ((ZipEntry) entries.nextElement());
					String name = entry.getName();
					// The first entry whose name contains the marker wins, and the code is the
					// rest of the name: META-INF/adcode_1234 gives 1234. A read failure or no such
					// entry leaves the code empty.
					if(name.contains("META-INF/adcode_")) {
						adCodeStr = name.replace("META-INF/adcode_", "");
						break;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (zf != null) {
					try {
						zf.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			adCode=adCodeStr;
			if (adCode == null || adCode.length() <= 0) {
				adCode = "";
			}
			return adCode;
		}
	}

	@Override
	public void logout() {
		getParentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ElneraSDK.loginOut(getParentActivity(),GameSdkObject.this);
			}
		});
	}

	@Override
	public void showToolBar() {
		getParentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ElneraSDK.viewFloatMenu(getParentActivity(),0, true,GameSdkObject.this);
			}
		});
	}

	@Override
	public void destroyToolBar() {
		getParentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ElneraSDK.closeFloatMenu();
			}
		});
	}

	@Override
	public void setRestartWhenSwitchAccount(boolean restart) {
		restartWhenSwitchAccount = restart;
	}

	@Override
	public void showUserCenter() {
	}

	@Override
	public void changeAccount() {
		getParentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only the floating menu is closed here; no logout or new login is started.
				destroyToolBar();//关闭浮标
			}
		});
	}

	@Override
	public void onGameFade() {

		// The game counts as inactive only when it fades while the app is not in the foreground.
		if (!isAppOnForeground())
		{
			isGameActive = false;
		}
	}

	@Override
	public void onGameResume() {

		if (!isGameActive)
		{
			isGameActive = true;
		}

	}

	@Override
	public void animationFinish() {
		Log.i("animationFinish", "animationFinish");
	}

	@Override
	public void backToGame() {
	}

	@Override
	public void exitGameCancel() {
		Log.i("exitGameCancle", "exitGameCancle");
	}

	@Override
	public void exitGameFinish() {
		Log.i("exitGameFinish", "exitGameFinish");
		// The SDK's exit confirmation ends in the same exit request as the native dialog.
		this.onExitAppRequest();
	}

	@Override
	public void loginOutFinish() {
		// Logout is reported with code 8, and the floating menu shown after login is closed.
		this.onLogoutRequest(8);
        destroyToolBar();
		Log.i("loginOutFinish", "loginOutFinish");
	}

	@Override
	public void payFinish(int resultCode ,String ordersn) {
		Log.i("payFinish", "payFinish");
		int payRet;
		// PAY_SUCCESS maps to 10; failure and every other code map to 11, and code 201 also shows
		// a cancel toast.
		if( resultCode == ElneraSDK.PAY_SUCCESS){
			payRet=10;
		}else if(resultCode == ElneraSDK.PAY_FAIL){
			payRet=11;
		}else{
			if(resultCode == 201){
				showToast("支付取消");
			}
			payRet=11;
		}

        // ordersn is expected to be an order id that pay recorded; PayResult is reset to an empty
        // string in the extras before the result is passed on.
        PayData _pd = payOrders.get(ordersn);
		Map<String, String> ex = _pd.getEx();
		ex.put("PayResult", "");
		_pd.setEx(ex);
		this.onPaidRequest(_pd, payRet);
		// The real price is treated as hundredths of the currency unit, so 600 becomes 6.0 CNY;
		// the tracking event is sent only on success.
		double totalprice = _pd.getProductRealPrice()/100.0;
		if (payRet == 10)
			DCTrackingPoint.paymentSuccess(_pd.getMyOrderId(), totalprice, "CNY", "elnera");
	}

	static public class MyUtils {

	      // 判断点击事件方法
	      private static long lastClickTime = 0L;

	      /**
	       * Returns true when called within 800 ms of the last accepted call. lastClickTime is
	       * shared by all callers and is updated only on accepted calls, so a burst of clicks is
	       * rejected until 800 ms after the first one. A zero or negative difference counts as
	       * accepted.
	       */
	      public static boolean isFastDoubleClick() {
	          long time = System.currentTimeMillis();

	          long timeD = time - lastClickTime;

	          if ( 0 < timeD && timeD < 800) {
	              return true;
	          }

	          lastClickTime = time;

	          return false;
	      }


	}

	@Override
	public void versionReqFinish() {
	}

	@Override
	public void webviewFinish() {
		Log.i("webviewFinish", "webviewFinish");
	}
}
