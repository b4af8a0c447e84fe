/*
 * Real-name verification screen. It checks a name and an 18-character ID number, submits them with
 * the session uid and token, and stores the server's authresult and loginflag. If login was held
 * until verification, it resumes it through DoNetRequest.afterLogin.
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
 * 实名认证
 */
public class UserBindActivity extends UserCenterActivity {
	public static void startMe(Context context) {
		context.startActivity(new Intent(context, UserBindActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setUp("zq_user_bind_fragment", "gamecenterback");
		find("userBindOK").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = text("userName");
				String idNumber = text("userID");
				if (name.isEmpty() || idNumber.isEmpty()) {
					toast("请输入姓名和身份证号");
					return;
				}
				// Exactly 17 digits followed by a digit, X or x, e.g. 12345678901234567X passes
				// and a 17-character value fails.
				if (!idNumber.matches("^[0-9]{17}[0-9Xx]$")) {
					toast("身份证号码格式不正确");
					return;
				}
				request(HttpUtil.elneRa_GetUserBindURL(name, idNumber), new OnSuccess() {
					@Override
					public void onSuccess(JSONObject data) {
						// Computed before the Users fields are overwritten, so it records the
						// state at submission: real-name checks on (authflag "1") and login
						// withheld (loginflag "0").
						boolean held = "1".equals(Users.getAuthflag()) && "0".equals(Users.getLoginflag());
						// optString gives an empty string when the server omits the field.
						Users.setAuthresult(data.optString("authresult"));
						Users.setLoginflag(data.optString("loginflag"));
						toast("实名认证已提交");
						finish();
						// When login was not held, submission just closes the screen.
						if (held) {
							DoNetRequest.afterLogin(UserBindActivity.this);
						}
					}
				});
			}
		});
	}
}
