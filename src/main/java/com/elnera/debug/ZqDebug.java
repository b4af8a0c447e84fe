/*
 * Debug log gate: a message reaches Log.d only while canDebug is true and the message is non-null;
 * canDebug starts false.
 */
package com.elnera.debug;

import android.util.Log;

public class ZqDebug {
	public static boolean canDebug = false;

	public static void debug(String tag, String msg) {
		if (canDebug && msg != null) {
			Log.d(tag, msg);
		}
	}
}
