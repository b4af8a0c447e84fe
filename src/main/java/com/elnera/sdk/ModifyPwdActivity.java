/*
 * Password change screen. It requires old and new passwords and sends both with the session uid
 * and token. On success it updates the remembered password when the logged-in account is the one
 * remembered for auto-login, then closes.
 */
package com.elnera.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.elnera.sdk.entity.Users;
import com.elnera.sdk.net.HttpUtil;
import com.elnera.sdk.util.ZQSDK_3DesKey;

import org.json.JSONObject;

/**
 * 修改密码
 */
public class ModifyPwdActivity extends UserCenterActivity {
	public static void startMe(Context context, ElneraSDKInterface listener, int flag) {
		context.startActivity(new Intent(context, ModifyPwdActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setUp("zq_new_modify_pwd_activity", "mopw_gamecenterback");
		find("modify_pwd_submit").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String oldPwd = text("oldPwd");
				final String newPwd = text("newPwd");
				// text() trims, so whitespace-only input counts as empty.
				if (oldPwd.isEmpty() || newPwd.isEmpty()) {
					toast("请输入原密码和新密码");
					return;
				}
				request(HttpUtil.elneRa_GetModifyPwdURL(oldPwd, newPwd), new OnSuccess() {
					@Override
					public void onSuccess(JSONObject data) {
						SharedPreferences lastLoginInfo = getSharedPreferences("lastLoginInfo", Context.MODE_PRIVATE);
						// Only the remembered account's password is replaced; a different
						// remembered name keeps its own stored password.
						if (Users.getLogin_userName().equals(lastLoginInfo.getString("name", ""))) {
							// Stored encrypted, matching ElneraSDK.login, which decrypts it for
							// auto-login.
							lastLoginInfo.edit().putString("password", ZQSDK_3DesKey.DES3_encrypt(newPwd)).commit();
						}
						toast("密码修改成功");
						finish();
					}
				});
			}
		});
	}
}
