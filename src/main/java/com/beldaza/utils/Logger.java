/*
 * Wraps android.util.Log and System.out behind one threshold. A message is printed only when it is
 * non-null and its level number is at least LOWEST_LOG_LEVEL.
 */
package com.beldaza.utils;

import android.util.Log;

public class Logger {
	/**
	 * The default of 7 is above every level from 1 to 6, so nothing prints until this is lowered.
	 * For example, 3 enables d, i, w and e, but not v or s.
	 */
	public static int LOWEST_LOG_LEVEL = 7;
	private static int LEVEL_PRINT = 1;
	private static int LEVEL_VERBOSE = 2;
	private static int LEVEL_DEBUG = 3;
	private static int LEVEL_INFO = 4;
	private static int LEVEL_WARN = 5;
	private static int LEVEL_ERROR = 6;

	public static void d(String tag, String msg) {
		if ((msg != null) && (LOWEST_LOG_LEVEL <= LEVEL_DEBUG))
			Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		if ((msg != null) && (LOWEST_LOG_LEVEL <= LEVEL_ERROR))
			Log.e(tag, msg);
	}

	public static void i(String tag, String msg) {
		if ((msg != null) && (LOWEST_LOG_LEVEL <= LEVEL_INFO))
			Log.i(tag, msg);
	}

	public static void s(String msg) {
		if ((msg != null) && (LOWEST_LOG_LEVEL <= LEVEL_PRINT))
			System.out.println(msg);
	}

	public static void v(String tag, String msg) {
		if ((msg != null) && (LOWEST_LOG_LEVEL <= LEVEL_VERBOSE))
			Log.v(tag, msg);
	}

	public static void w(String tag, String msg) {
		if ((msg != null) && (LOWEST_LOG_LEVEL <= LEVEL_WARN))
			Log.w(tag, msg);
	}
}
