/*
 * Builds the SDK's request URLs and runs them. Each URL helper joins a fixed host, an endpoint
 * name and URL-encoded query pairs, and the user-center endpoints add the session uid and token
 * from Users. elneRa_DoGet fetches a URL on the shared thread pool and posts the outcome to the
 * main thread. elneRa_AnalyticalLoginData parses a login response, copies its fields into Users
 * and saves nickname and head picture in the UserInfo preferences.
 */
package com.elnera.sdk.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.beldaza.utils.HttpClientUtil;
import com.beldaza.utils.ThreadPoolUtils;
import com.elnera.sdk.ElneraSDK;
import com.elnera.sdk.ZQException;
import com.elnera.sdk.entity.Users;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HttpUtil {
	/**
	 * Ends with a slash, so url() appends the endpoint name directly.
	 */
	private static final String HOST = "http://portal.example/sdk/";

	/**
	 * 在后台线程发起 GET 请求，结果回调到主线程
	 */
	public static void elneRa_DoGet(final String url, final RequestListener listener) {
		// Bound to the main looper, so results reach the main thread whichever thread called.
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		ThreadPoolUtils.getInstance().addTask(new Runnable() {
			@Override
			public void run() {
				// Each of the three paths below assigns it, so a request that ends normally or
				// with an exception yields one listener callback.
				Runnable result;
				try {
					HttpURLConnection conn = HttpClientUtil.open(url);
					try {
						final int status = conn.getResponseCode();
						// Status 400 and above is read from the error stream, since getInputStream
						// throws for these; the body still goes to onComplete, e.g. 404 gives
						// onComplete(404, error body).
						final String body = HttpClientUtil.readAll(status >= 400 ? conn.getErrorStream() : conn.getInputStream());
						result = new Runnable() {
							@Override
							public void run() {
								listener.onComplete(status, body);
							}
						};
					} finally {
						// Runs after the body is fully read, so disconnecting does not cut the
						// transfer short.
						conn.disconnect();
					}
				} catch (final IOException e) {
					result = new Runnable() {
						@Override
						public void run() {
							listener.onIOException(e);
						}
					};
				} catch (final RuntimeException e) {
					result = new Runnable() {
						@Override
						public void run() {
							listener.onError(new ZQException(e));
						}
					};
				}
				mainHandler.post(result);
			}
		});
	}

	/**
	 * keyValues alternates names and values: the first pair starts the query with ? and later ones
	 * with &, only values are encoded, and null becomes empty. For example, url("sendCode",
	 * "phone", null) ends in sendCode?phone= and a value "a b" is sent as a+b. An odd argument
	 * count throws ArrayIndexOutOfBoundsException.
	 */
	private static String url(String path, String... keyValues) {
		StringBuilder sb = new StringBuilder(HOST).append(path);
		try {
			for (int i = 0; i < keyValues.length; i += 2) {
				sb.append(i == 0 ? '?' : '&').append(keyValues[i]).append('=')
						.append(URLEncoder.encode(keyValues[i + 1] == null ? "" : keyValues[i + 1], "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported on the Java platform, so this is not expected to happen.
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	public static String elneRa_GetLoginURL(Context context, String userName, String passWord, String advertInfo) {
		// gameid and channel come from ElneraSDK.initformInfo.
		return url("login", "username", userName, "password", passWord, "gameid", ElneraSDK.gameId,
				"channel", ElneraSDK.channel, "adcode", advertInfo);
	}

	public static String elneRa_GetViewUrl(String activity, String type) {
		return url("view", "activity", activity, "type", type);
	}

	public static String elneRa_QueryOrderIdForWeChatURL(String orderId) {
		return url("queryOrder", "orderId", orderId);
	}

	public static String elneRa_GetPayURL(String userName, String serverId, String remark) {
		// uid and token are read from Users when the URL is built.
		return url("pay", "username", userName, "serverid", serverId, "remark", remark, "gameid", ElneraSDK.gameId,
				"uid", Users.getLogin_id(), "token", Users.getLogin_tocken());
	}

	public static String elneRa_GetAdvertURL(String userName, String event, String advertInfo) {
		return url("advert", "username", userName, "event", event, "adcode", advertInfo, "gameid", ElneraSDK.gameId);
	}

	public static String elneRa_GetSendCodeURL(String phone) {
		return url("sendCode", "phone", phone);
	}

	public static String elneRa_GetBindPhoneURL(String phone, String code) {
		return url("bindPhone", "uid", Users.getLogin_id(), "token", Users.getLogin_tocken(), "phone", phone, "code", code);
	}

	public static String elneRa_GetUnBindPhoneURL(String phone, String code) {
		return url("unbindPhone", "uid", Users.getLogin_id(), "token", Users.getLogin_tocken(), "phone", phone, "code", code);
	}

	public static String elneRa_GetBindEmailURL(String email) {
		return url("bindEmail", "uid", Users.getLogin_id(), "token", Users.getLogin_tocken(), "email", email);
	}

	public static String elneRa_GetModifyPwdURL(String oldPwd, String newPwd) {
		return url("modifyPwd", "uid", Users.getLogin_id(), "token", Users.getLogin_tocken(), "oldpwd", oldPwd,
				"newpwd", newPwd);
	}

	public static String elneRa_GetUserBindURL(String realName, String idNumber) {
		return url("realName", "uid", Users.getLogin_id(), "token", Users.getLogin_tocken(), "name", realName,
				"idcard", idNumber);
	}

	/**
	 * 解析登录结果：成功时写入 Users 和 UserInfo，返回数据；否则返回 null
	 */
	public static Map<String, String> elneRa_AnalyticalLoginData(String response, Context context) {
		// Returns null for a body that is not JSON, a code other than "200" (a numeric 200 matches
		// through optString), or a missing data object.
		JSONObject data;
		try {
			JSONObject json = new JSONObject(response);
			if (!"200".equals(json.optString("code"))) {
				return null;
			}
			data = json.getJSONObject("data");
		} catch (JSONException e) {
			return null;
		}
		Map<String, String> map = new HashMap<String, String>();
		// Every value is flattened to a string with optString, so nested objects become their JSON
		// text and numbers their decimal form.
		for (Iterator<String> keys = data.keys(); keys.hasNext();) {
			String key = keys.next();
			map.put(key, data.optString(key));
		}
		// Missing keys give null from the map, so the matching Users field becomes null.
		Users.setLogin_id(map.get("uid"));
		Users.setLogin_userName(map.get("username"));
		Users.setLogin_tocken(map.get("token"));
		Users.setPhone(map.get("phone"));
		Users.setEmail(map.get("email"));
		Users.setAuthflag(map.get("authflag"));
		Users.setAuthresult(map.get("authresult"));
		// Read with optInt from the JSON rather than the map, so a missing or non-numeric value
		// becomes 0.
		Users.setIsFillIdCard(data.optInt("isfillidcard"));
		Users.setLoginflag(map.get("loginflag"));
		Users.setRegistDate(map.get("registdate"));
		SharedPreferences.Editor editor = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit();
		editor.putString("nickname", map.get("nickname"));
		editor.putString("headpic", map.get("headpic"));
		// commit writes synchronously on the calling thread before the map is returned.
		editor.commit();
		return map;
	}
}
