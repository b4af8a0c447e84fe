/*
 * Phone unbinding screen for the phone already held in Users. It shows the user name and a masked
 * number and sends a verification code to that stored number on request. It then submits the
 * number with the entered code and the session uid and token. Success clears the phone and closes.
 */
package com.elnera.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elnera.sdk.entity.Users;
import com.elnera.sdk.net.HttpUtil;

import org.json.JSONObject;

/**
 * 解绑手机
 */
public class UnBindPhoneActivity extends UserCenterActivity {
	public static void startMe(Context context, ElneraSDKInterface listener, int flag) {
		context.startActivity(new Intent(context, UnBindPhoneActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setUp("zq_new_un_bind_phone_activity", "un_phone_gamecenterback");
		final String phone = Users.getPhone();
		this.<TextView>find("un_useraccount").setText(Users.getLogin_userName());
		// Keeps the first 3 characters and characters 9 and 10, so 12345678901 shows as
		// 123******01; the stored phone needs at least 11 characters.
		this.<TextView>find("un_bindnum").setText(phone.substring(0, 3) + "******" + phone.substring(9, 11));
		find("un_phone_yzm_button").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendCode(phone);
			}
		});
		find("un_BindPhone_submit").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = text("un_phone_yzm_text");
				if (code.isEmpty()) {
					toast("请输入验证码");
					return;
				}
				request(HttpUtil.elneRa_GetUnBindPhoneURL(phone, code), new OnSuccess() {
					@Override
					public void onSuccess(JSONObject data) {
						// Set to an empty string, not null, so later reads of getPhone get an
						// empty value.
						Users.setPhone("");
						toast("手机解绑成功");
						finish();
					}
				});
			}
		});
	}
}
