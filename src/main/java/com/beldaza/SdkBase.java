/*
 * Declares every operation a platform SDK adapter must supply: application and activity lifecycle
 * hooks, account actions (login, logout, switching, user center), payment, toolbar display and
 * game pause and resume notices. SdkCommonObject fills in onActivityCreate and pay and leaves the
 * rest to a concrete adapter.
 */
package com.beldaza;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.beldaza.models.PayData;

public abstract class SdkBase {
	/**
	 * Two-value outcome returned by getLoginCode.
	 */
	public enum LoginCode {
		Success, Fail
	}

	public abstract LoginCode getLoginCode();

	public abstract void onActivityCreate(Activity activity);

	public abstract void onActivityDestroy();

	public abstract void onApplicationStart(Application app);

	public abstract void onApplicationTerminate();

	public abstract void onKeyBack();

	public abstract void login();

	public abstract void pay(PayData data);

	/**
	 * Returns void, so an implementation has to deliver the anti-addiction answer by its own
	 * means.
	 */
	public abstract void getIsAntiAddiction();

	public abstract String getAdCode(Context context);

	public abstract void logout();

	public abstract void showToolBar();

	public abstract void destroyToolBar();

	public abstract void setRestartWhenSwitchAccount(boolean restart);

	public abstract void showUserCenter();

	public abstract void changeAccount();

	public abstract void onGameFade();

	public abstract void onGameResume();
}
