/*
 * A class whose only constructor takes a Context and does nothing with it.
 */
package com.elnera.sdk.util;

import android.content.Context;

public class AccessTokenKeeper {
	public AccessTokenKeeper(Context context) {
	}
}
