/*
 * Base for the user-center screens. setUp applies a title-less layout looked up by name and makes
 * a back view finish the screen. find and text look views up by resource name. request runs a GET
 * through HttpUtil and shows a toast for every outcome that is not success.
 */
package com.elnera.sdk;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.beldaza.utils.MResource;
import com.elnera.sdk.net.HttpUtil;
import com.elnera.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * 用户中心各界面（绑定手机、邮箱、修改密码、实名认证）的公共部分
 */
abstract class UserCenterActivity extends Activity {
	/**
	 * Called on the main thread with the response's data object, which is null when the response
	 * has no object under data.
	 */
	interface OnSuccess {
		void onSuccess(JSONObject data);
	}

	/**
	 * Must be the first step after super.onCreate in a subclass, since requestWindowFeature has to
	 * precede setContentView and find needs the content view.
	 */
	void setUp(String layout, String backId) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(MResource.getIdByName(this, "layout", layout));
		find(backId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	<T extends View> T find(String id) {
		// The generic return is an unchecked cast, so asking for the wrong view type fails with
		// ClassCastException where the result is used.
		return findViewById(MResource.getIdByName(this, "id", id));
	}

	String text(String id) {
		// Trimmed, so callers treat whitespace-only input as empty.
		return this.<TextView>find(id).getText().toString().trim();
	}

	void toast(String msg) {
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		// A vertical margin of 0.5 is half the container height, moving the toast up from its
		// default spot.
		toast.setMargin(0, 0.5f);
		toast.show();
	}

	void sendCode(String phone) {
		request(HttpUtil.elneRa_GetSendCodeURL(phone), new OnSuccess() {
			@Override
			public void onSuccess(JSONObject data) {
				toast("验证码已发送");
			}
		});
	}

	/**
	 * 发起请求：服务器返回 code 200 时回调 onSuccess，否则提示服务器的信息
	 */
	void request(String url, final OnSuccess onSuccess) {
		HttpUtil.elneRa_DoGet(url, new RequestListener() {
			@Override
			public void onComplete(int networkStatus, String response) {
				// Default text carrying the HTTP status, e.g. status 500 with a non-JSON body
				// shows this text with 500; a JSON body's msg replaces it.
				String msg = "请求失败，错误代码" + networkStatus;
				try {
					JSONObject json = new JSONObject(response);
					// Both checks are needed: HTTP 200 with JSON code "201" falls through to the
					// server's msg; a numeric code 200 also matches, since optString turns it into
					// "200".
					if (networkStatus == 200 && "200".equals(json.optString("code"))) {
						onSuccess.onSuccess(json.optJSONObject("data"));
						return;
					}
					msg = json.optString("msg", msg);
				} catch (JSONException e) {
				}
				toast(msg);
			}

			@Override
			public void onIOException(IOException e) {
				toast("网络异常，请检查网络");
			}

			@Override
			public void onError(ZQException e) {
				toast("请求失败");
			}
		});
	}
}
