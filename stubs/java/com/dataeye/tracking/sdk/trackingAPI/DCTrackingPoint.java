/*
 * Stand-in for the DataEye tracking SDK (not available here): it only writes what it is given to the log.
 */
package com.dataeye.tracking.sdk.trackingAPI;

import android.util.Log;

public class DCTrackingPoint {
	private static final String TAG = "DCTrackingPoint";

	public static void createAccount(String accountId) {
		Log.i(TAG, "createAccount " + accountId);
	}

	public static void login(String accountId) {
		Log.i(TAG, "login " + accountId);
	}

	public static void paymentSuccess(String orderId, double amount, String currency, String payType) {
		Log.i(TAG, "paymentSuccess " + orderId + " " + amount + " " + currency + " " + payType);
	}
}
