/*
 * Records the current time in milliseconds as a static launch timestamp.
 */
package com.elnera.sdk.role;

public class elneraSDKUtil {
	private static long launchTime;

	/**
	 * 记录启动时间
	 */
	public static void elneRa_getlanuchTime() {
		launchTime = System.currentTimeMillis();
	}
}
