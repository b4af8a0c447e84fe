/*
 * Email binding screen that shows the logged-in user name and checks the typed address against a
 * pattern. It sends the address with the session uid and token through UserCenterActivity.request.
 * On success it stores the address in Users and closes.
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
 * 绑定邮箱
 */
public class BindEmailActivity extends UserCenterActivity {
	public static void startMe(Context context, ElneraSDKInterface listener, int flag) {
		context.startActivity(new Intent(context, BindEmailActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setUp("zq_new_bind_email_activity", "mail_gamecenterback");
		this.<TextView>find("useraccount").setText(Users.getLogin_userName());
		find("mail_submit").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String email = text("bindmail");
				if (!email.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$")) {
					toast("请输入正确的邮箱地址");
					return;
				}
				request(HttpUtil.elneRa_GetBindEmailURL(email), new OnSuccess() {
					@Override
					public void onSuccess(JSONObject data) {
						// request delivers results on the main thread, so the Users update, toast
						// and finish run on the UI thread.
						Users.setEmail(email);
						toast("邮箱绑定成功");
						finish();
					}
				});
			}
		});
	}
}
