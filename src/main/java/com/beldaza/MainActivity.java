/*
 * Hosts the game screen: it hands itself to the SDK object that MainApplication built, then routes
 * the Back key to that object instead of the default handling.
 */
package com.beldaza;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

public class MainActivity extends Activity {
	private SdkCommonObject sdkObject;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sdkObject = MainApplication.getInstance().getSdkObject();
		sdkObject.onActivityCreate(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			sdkObject.onKeyBack();
			// Returning true consumes Back, so the system does not finish the activity; closing is
			// left to the SDK object.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
