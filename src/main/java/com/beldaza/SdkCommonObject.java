/*
 * Shared base for SDK adapters. It keeps the activity passed to onActivityCreate and uses it to
 * finish the app and to check foreground state. It reads app credentials from the application's
 * config properties. It also turns login, payment and logout outcomes into a code plus a JSON or
 * text message sent to MainApplication.onResult. onActivityCreate has to run before
 * onExitAppRequest or isAppOnForeground, since both dereference the stored activity.
 */
package com.beldaza;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import com.beldaza.models.LoginData;
import com.beldaza.models.PayData;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public abstract class SdkCommonObject extends SdkBase {
	/**
	 * Null until onActivityCreate; MainActivity sets it in its own onCreate.
	 */
	private Activity parentActivity;

	@Override
	public void onActivityCreate(Activity activity) {
		parentActivity = activity;
	}

	public Activity getParentActivity() {
		return parentActivity;
	}

	/**
	 * Empty by default, so an adapter that does not override pay does nothing for a purchase.
	 */
	@Override
	public void pay(PayData data) {
	}

	/**
	 * AppId, AppKey and PlatformId come from config.properties and read as null when the key is
	 * absent or the file failed to load.
	 */
	public String getAppId() {
		return getPropertiesByKey("AppId");
	}

	public String getAppKey() {
		return getPropertiesByKey("AppKey");
	}

	public String getPlatformId() {
		return getPropertiesByKey("PlatformId");
	}

	public String getPropertiesByKey(String key) {
		return MainApplication.getInstance().getPropertiesByKey(key);
	}

	public void onInitComplete(int code, String msg) {
		MainApplication.getInstance().onResult(code, msg);
	}

	/**
	 * Builds a JSON object with userId, username and sessionId and forwards it with the code; a
	 * null field is left out, since JSONObject.put removes the mapping for a null value.
	 */
	public void onLoginedRequest(LoginData data, int code) {
		JSONObject json = new JSONObject();
		try {
			json.put("userId", data.getUserId());
			json.put("username", data.getUsername());
			json.put("sessionId", data.getSessionId());
		} catch (JSONException e) {
			// Wrapped as unchecked; put only throws for a null name or a non-finite number, which
			// these string values never are.
			throw new IllegalStateException(e);
		}
		MainApplication.getInstance().onResult(code, json.toString());
	}

	public void onPaidRequest(PayData data, int code) {
		JSONObject json = new JSONObject();
		try {
			json.put("orderId", data.getMyOrderId());
			// The ex map becomes a nested object, so a map {server=3} is sent as
			// "ex":{"server":"3"}; PayData keeps the map non-null.
			json.put("ex", new JSONObject(data.getEx()));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		MainApplication.getInstance().onResult(code, json.toString());
	}

	public void onLogoutRequest(int code) {
		MainApplication.getInstance().onResult(code, "logout");
	}

	public void onExitAppRequest() {
		parentActivity.finish();
	}

	/**
	 * Looks for a running process whose name equals this package and whose importance is
	 * IMPORTANCE_FOREGROUND; a null process list counts as background.
	 */
	public boolean isAppOnForeground() {
		ActivityManager manager = (ActivityManager) parentActivity.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			if (process.processName.equals(parentActivity.getPackageName())
					&& process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}
}
