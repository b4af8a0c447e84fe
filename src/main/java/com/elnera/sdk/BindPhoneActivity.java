/*
 * Phone binding screen in two steps. The code button validates the number and asks the server to
 * send a verification code. The submit button validates the number again, requires a non-empty
 * code, and sends phone and code with the session uid and token. Success stores the phone in Users
 * and closes the screen.
 */
package com.elnera.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elnera.sdk.entity.Users;
import com.elnera.sdk.net.HttpUtil;

import org.json.JSONObject;

/**
 * 绑定手机
 */
public class BindPhoneActivity extends UserCenterActivity {
	public static void startMe(Context context, ElneraSDKInterface listener, int flag) {
		context.startActivity(new Intent(context, BindPhoneActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setUp("zq_new_bind_phone_activity", "phone_gamecenterback");
		find("phone_yzm_button").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkPhone()) {
					sendCode(text("bindnum"));
				}
			}
		});
		find("bindPhone_submit").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// checkPhone reads and trims the same field, so the value it validates is the
				// value sent.
				final String phone = text("bindnum");
				String code = text("phone_yzm_text");
				if (!checkPhone()) {
					return;
				}
				if (code.isEmpty()) {
					toast("请输入验证码");
					return;
				}
				request(HttpUtil.elneRa_GetBindPhoneURL(phone, code), new OnSuccess() {
					@Override
					public void onSuccess(JSONObject data) {
						Users.setPhone(phone);
						toast("手机绑定成功");
						finish();
					}
				});
			}
		});
	}

	/**
	 * Shows the first failing reason and returns false; only exactly 11 ASCII digits pass, e.g.
	 * 12345678901 passes and the 10-digit 1234567890 fails.
	 */
	private boolean checkPhone() {
		String phone = text("bindnum");
		if (phone.isEmpty()) {
			toast("请输入手机号");
			return false;
		}
		if (!phone.matches("^[0-9]{11}$")) {
			toast("请输入11位手机号");
			return false;
		}
		return true;
	}
}
