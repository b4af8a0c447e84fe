package com.elnera.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.elnera.sdk.entity.Users;
import com.elnera.sdk.net.HttpUtil;
import com.elnera.sdk.net.RequestListener;
import com.elnera.sdk.util.ZQSDK_3DesKey;

import java.io.IOException;
import java.util.Map;

/**
 * 账号密码登录的请求回调
 */
class DoNetRequest$2 implements RequestListener {
	private final Activity ac;
	private final String userName;
	private final String passWord;
	private final boolean autoCheckBox;

	DoNetRequest$2(Activity ac, String userName, String passWord, boolean SDCard, boolean autoCheckBox,
			boolean ishalf) {
		this.ac = ac;
		this.userName = userName;
		this.passWord = passWord;
		this.autoCheckBox = autoCheckBox;
	}

	@Override
	public void onIOException(IOException e) {
		DoNetRequest._cusProcessDialog.dismiss();
		Toast.makeText(DoNetRequest._context, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onError(ZQException e) {
		DoNetRequest._cusProcessDialog.dismiss();
		Toast.makeText(DoNetRequest._context, "登录失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onComplete(int networkStatus, String response) {
		DoNetRequest._cusProcessDialog.dismiss();
		if (networkStatus == 200) {
			Map<String, String> map = HttpUtil.elneRa_AnalyticalLoginData(response, DoNetRequest._context);
			if (map == null) {
				Toast.makeText(DoNetRequest._context, "登录失败", Toast.LENGTH_LONG).show();
				Users.setLoginResult(false);
				return;
			}
			LoginDialogDefault.thirdType = "001";
			Users.setLoginResult(true);
			Toast toast = Toast.makeText(DoNetRequest._context, "登录成功", Toast.LENGTH_SHORT);
			toast.setMargin(0, 0.5f);
			toast.show();

			ElneraSDK.adverManager(userName, DoNetRequest._context, DoNetRequest.isNewUser() ? "register" : "login");
			SharedPreferences.Editor lastEditor = DoNetRequest._context
					.getSharedPreferences("lastLoginInfo", Context.MODE_PRIVATE).edit();
			lastEditor.clear();
			if (autoCheckBox) {
				lastEditor.putString("name", userName);
				lastEditor.putString("password", ZQSDK_3DesKey.DES3_encrypt(passWord));
				lastEditor.putBoolean("mark", false);
			}
			lastEditor.commit();
			DoNetRequest._fragment.getActivity().finish();
			DoNetRequest.afterLogin(ac);
		} else if (networkStatus == 417) {
			DoNetRequest.showRefused(response);
		} else {
			Toast toast = Toast.makeText(DoNetRequest._context, "错误代码" + networkStatus, Toast.LENGTH_LONG);
			toast.setMargin(0, 0.5f);
			toast.show();
		}
	}
}
