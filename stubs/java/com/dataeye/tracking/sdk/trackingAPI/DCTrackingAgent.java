/*
 * Stand-in for the DataEye tracking SDK (not available here): it only writes what it is given to the log.
 */
package com.dataeye.tracking.sdk.trackingAPI;

import android.content.Context;
import android.util.Log;

public class DCTrackingAgent {
	public static void initWithAppIdAndChannelId(Context context, String appId, String channelId) {
		Log.i("DCTrackingAgent", "init appId=" + appId + " channelId=" + channelId);
	}
}
