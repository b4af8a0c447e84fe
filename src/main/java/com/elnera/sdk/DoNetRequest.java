/*
 * Sends account-and-password login requests and acts on their results. autoLogin and Login both
 * put the context, progress dialog and callback into static fields, then send the login URL
 * through HttpUtil and branch on the HTTP status. A 200 reply is parsed, and on success the name
 * and encrypted password go into "lastLoginInfo" before afterLogin runs. A 417 reply shows the
 * server's message through showRefused, and any other status toasts its code. afterLogin may open
 * identity or phone binding screens, then reports through the stored callback. Each new login call
 * overwrites the static fields, and any callback still pending reads whichever values are current.
 */
package com.elnera.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.elnera.debug.ZqDebug;
import com.elnera.sdk.entity.Users;
import com.elnera.sdk.net.HttpUtil;
import com.elnera.sdk.net.RequestListener;
import com.elnera.sdk.util.AccessTokenKeeper;
import com.beldaza.utils.CusProcessDialog;
import com.elnera.sdk.util.ZQSDK_3DesKey;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DoNetRequest {

	private static String[] needUrl;
	static Context _context;
	static Dialog _cusProcessDialog;
	static ElneraSDKInterface _callback;
	static Fragment _fragment;
	static SharedPreferences sp;
	static AccessTokenKeeper atk;

	public static void autoLogin(final Context context, final Activity fromWhere, final String userName,
			final String passWord, final Dialog cusProcessDialog, ElneraSDKInterface callback) {
		_context = context;
		_cusProcessDialog = cusProcessDialog;
		_callback = callback;
		atk = new AccessTokenKeeper(context);
		// A true "switch" flag here makes every outcome below do nothing except remove the flag:
		// no dialog dismissal, no toast and no callback.
		final SharedPreferences spAutoLogin = context.getSharedPreferences("autoLoginInfo", Context.MODE_PRIVATE);
		HttpUtil.elneRa_DoGet(HttpUtil.elneRa_GetLoginURL(context, userName, passWord,
				ElneraSDK.getAdvertInfo(context)), new RequestListener() {

			@Override
			public void onIOException(IOException e) {

				boolean ifSwifth = spAutoLogin.getBoolean("switch", false);
				if (ifSwifth) {
					spAutoLogin.edit().remove("switch").commit();
				} else {
					// UI work is posted through fromWhere, so the dialog and callback are touched
					// on that activity's UI thread.
					fromWhere.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							_cusProcessDialog.dismiss();
							// On failure the callback gets false with null id, name and token.
							_callback.loginFinish(false, null, null, null);
						}
					});
				}
			}

			@Override
			public void onError(ZQException e) {
				boolean ifSwifth = spAutoLogin.getBoolean("switch", false);
				if (ifSwifth) {
					spAutoLogin.edit().remove("switch").commit();
				} else {
					fromWhere.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							_cusProcessDialog.dismiss();
							_callback.loginFinish(false, null, null, null);
						}
					});
				}
			}

			@Override
			public void onComplete(final int networkStatus, final String response) {

				ZqDebug.debug("loginComplete", response);
				ZqDebug.debug("networkStatus", networkStatus + "");

				boolean ifSwifth = spAutoLogin.getBoolean("switch", false);
				if (ifSwifth) {
					spAutoLogin.edit().remove("switch").commit();
				} else {
					if (networkStatus == 200) {
						fromWhere.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								_cusProcessDialog.dismiss();
								// 解析登录结果
								Map<String, String> map = HttpUtil.elneRa_AnalyticalLoginData(response, _context);
								if (map == null) {
									Toast toast = Toast.makeText(_context, "登录失败", Toast.LENGTH_LONG);
									toast.show();
									Users.setLoginResult(false);
								} else {
									LoginDialogDefault.thirdType = "001";
									Users.setLoginResult(true);
									Toast toast = Toast.makeText(_context, "登录成功", Toast.LENGTH_SHORT);
									toast.setMargin(0, 0.5f);
									toast.show();

									ElneraSDK.adverManager(userName, _context, "login");
									SharedPreferences splastLoginInfo = _context.getSharedPreferences("lastLoginInfo",
											Context.MODE_PRIVATE);
									SharedPreferences.Editor lastEditor = splastLoginInfo.edit();
									// Clearing first means only the three keys written below
									// remain in "lastLoginInfo".
									lastEditor.clear();

									lastEditor.putString("name", userName);
									// The password is stored only after passing through
									// DES3_encrypt.
									lastEditor.putString("password", ZQSDK_3DesKey.DES3_encrypt(passWord));
									lastEditor.putBoolean("mark", false);

									lastEditor.commit();

									afterLogin(fromWhere);

								}

							}
						});

					} else if (networkStatus == 417) {
						fromWhere.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								_cusProcessDialog.dismiss();

								// showRefused parses the raw body for its code and msg fields.
								showRefused(response);
							}
						});
					} else {
						fromWhere.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								_cusProcessDialog.dismiss();
								Toast toast = Toast.makeText(_context, "错误代码" + networkStatus, Toast.LENGTH_LONG);
								toast.setMargin(0, 0.5f);
								toast.show();
							}
						});
					}
				}
			}

		});
	}

	/**
	 * Differs from autoLogin in four ways: context must be an Activity, results are handled
	 * directly in the listener without runOnUiThread, failures only toast without calling the
	 * callback, and saving credentials depends on autoCheckBox.
	 */
	public static void Login(final Context context, final boolean ishalf, final String userName,
			final String passWord, final boolean autoCheckBox, final CusProcessDialog cusProcessDialog,
			ElneraSDKInterface callback, Fragment fragment) {
		atk = new AccessTokenKeeper(context);
		// The cast throws ClassCastException if the context is not an Activity.
		final Activity ac = (Activity) context;
		_context = context;
		_cusProcessDialog = cusProcessDialog;
		_callback = callback;
		_fragment = fragment;
		sp = _context.getSharedPreferences("passwordFile", Context.MODE_PRIVATE);
		// 账号密码登录的请求回调
		HttpUtil.elneRa_DoGet(HttpUtil.elneRa_GetLoginURL(context, userName, passWord,
				ElneraSDK.getAdvertInfo(context)), new RequestListener() {

			@Override
			public void onIOException(IOException e) {
				_cusProcessDialog.dismiss();
				Toast.makeText(_context, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onError(ZQException e) {
				_cusProcessDialog.dismiss();
				Toast.makeText(_context, "登录失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onComplete(int networkStatus, String response) {
				// The dialog is dismissed first for every completed reply, whatever its status.
				_cusProcessDialog.dismiss();
				if (networkStatus == 200) {
					Map<String, String> map = HttpUtil.elneRa_AnalyticalLoginData(response, _context);
					if (map == null) {
						Toast.makeText(_context, "登录失败", Toast.LENGTH_LONG).show();
						Users.setLoginResult(false);
						return;
					}
					LoginDialogDefault.thirdType = "001";
					Users.setLoginResult(true);
					Toast toast = Toast.makeText(_context, "登录成功", Toast.LENGTH_SHORT);
					toast.setMargin(0, 0.5f);
					toast.show();

					// The event is reported as "register" when the registration date equals today,
					// otherwise as "login".
					ElneraSDK.adverManager(userName, _context, isNewUser() ? "register" : "login");
					SharedPreferences.Editor lastEditor = _context
							.getSharedPreferences("lastLoginInfo", Context.MODE_PRIVATE).edit();
					// The clear runs even when autoCheckBox is false. A login with the box
					// unchecked therefore wipes any previously saved name and password.
					lastEditor.clear();
					if (autoCheckBox) {
						lastEditor.putString("name", userName);
						lastEditor.putString("password", ZQSDK_3DesKey.DES3_encrypt(passWord));
						lastEditor.putBoolean("mark", false);
					}
					lastEditor.commit();
					// Closes the fragment's host activity; afterLogin then runs with ac, the
					// activity taken from context.
					_fragment.getActivity().finish();
					afterLogin(ac);
				} else if (networkStatus == 417) {
					showRefused(response);
				} else {
					Toast toast = Toast.makeText(_context, "错误代码" + networkStatus, Toast.LENGTH_LONG);
					toast.setMargin(0, 0.5f);
					toast.show();
				}
			}
		});

	}

	/**
	 * 登录成功后：按需打开实名认证、绑定手机，并回调登录结果
	 */
	static void afterLogin(Activity fromWhere) {
		{
			// Worked cases with authflag "1": authresult "4" opens UserBindActivity only when
			// isFillIdCard is 1; authresult "2" always opens it; any other authresult opens
			// nothing.
			String authflag = Users.getAuthflag();
			String authresult = Users.getAuthresult();
			int isFillIdCard = Users.getIsFillIdCard();// 是否填写身份证号
			Log.e("判断是哈哈哈哈哈哈",
					"authflag:" + authflag + "authresult:" + authresult + "isFillIdCard:"
							+ isFillIdCard);
			if ("1".equals(authflag)) // 判断是否开启实名认证
			{
				if ("4".equals(authresult)) {
					if (isFillIdCard == 1) {
						Log.e("error", "打开认证界面");
						UserBindActivity.startMe(_context);
					}
				} else if ("2".equals(authresult)) {
					UserBindActivity.startMe(_context);
				}
			}

		}
		// Phone binding and the callback are skipped only when authflag is "1" and loginflag is
		// "0". For example, authflag "1" with loginflag "1" still goes on.
		if (!("1".equals(Users.getAuthflag()) // 判断是否开启实名认证
				&& "0".equals(Users.getLoginflag())))// 判断是否需要进行实名认证
		{

			// An empty or null phone opens BindPhoneActivity. loginFinish is still called straight
			// after, without waiting for that screen.
			if (TextUtils.isEmpty(Users.getPhone())) {
				BindPhoneActivity.startMe(fromWhere, _callback, 0);
			}
			_callback.loginFinish(Users.getLogin_Result(), Users.getLogin_id(),
					Users.getLogin_userName(), Users.getLogin_tocken());
		}
	}

	/**
	 * Builds a code/msg map from the JSON reply. Invalid JSON or a missing key throws
	 * JSONException, which sets the map to null and leads to the generic failure toast.
	 */
	static void showRefused(String response) {
		Map<String, String> map = new HashMap<String, String>();
		try {
			JSONObject jsonObject = new JSONObject(response);
			map.put("code", jsonObject.getString("code"));
			map.put("msg", jsonObject.getString("msg"));
		} catch (JSONException e) {
			map = null;
		}

		if (map == null) {
			Toast toast = Toast.makeText(_context, "登录失败", Toast.LENGTH_LONG);
			toast.setMargin(0, 0.5f);
			toast.show();
		} else {
			// A code of "417" shows msg briefly; any other code shows the same msg for the long
			// duration.
			if ("417".equals(map.get("code"))) {
				Toast toast = Toast.makeText(_context, map.get("msg"), Toast.LENGTH_SHORT);
				toast.setMargin(0, 0.5f);
				toast.show();
			} else {
				Toast toast = Toast.makeText(_context, map.get("msg"), Toast.LENGTH_LONG);
				toast.setMargin(0, 0.5f);
				toast.show();
			}
		}
	}

	/**
	 * True only when the registration date string from Users exactly matches today, formatted as
	 * yyyy-MM-dd in the device's default time zone. A null registration date would throw at the
	 * equals call.
	 */
	static boolean isNewUser() {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd"); // 获取YYYY-MM-DD
		Date date = new Date(System.currentTimeMillis());
		String getDate = sDateFormat.format(date);
		// 从Users中得到注册时间并且进行对比
		ZqDebug.debug("DoNetRequest", Users.getRegistDate() + ":" + getDate);
		if (Users.getRegistDate().equals(getDate)) {
			return true;
		} else {
			return false;
		}
	}

}
