/*
 * Process-wide entry point that publishes itself as a static singleton and loads config.properties
 * from assets into a Properties table. It then builds a GameSdkObject and starts it. Activities
 * and the SDK object reach the settings and the result sink through getInstance().
 */
package com.beldaza;

import android.app.Application;
import android.util.Log;

import com.beldaza.sdk.GameSdkObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class MainApplication extends Application {
	private static final String TAG = MainApplication.class.getSimpleName();
	private static MainApplication instance;

	Properties settings = new Properties();
	private SdkCommonObject sdkObject;

	public static MainApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first, so code run from onApplicationStart can already call getInstance().
		instance = this;
		try {
			InputStream in = getAssets().open("config.properties");
			settings.load(in);
			in.close();
		} catch (IOException e) {
			Log.e(TAG, "config.properties: " + e);
		}
		sdkObject = new GameSdkObject();
		sdkObject.onApplicationStart(this);
	}

	public SdkCommonObject getSdkObject() {
		return sdkObject;
	}

	public String getPropertiesByKey(String key) {
		return settings.getProperty(key);
	}

	/**
	 * Final sink for SDK results; it only logs the code and message.
	 */
	public void onResult(int code, String msg) {
		Log.i(TAG, "onResult " + code + " " + msg);
	}
}
