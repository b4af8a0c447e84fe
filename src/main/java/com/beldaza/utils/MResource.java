/*
 * Turns a resource type and name into its ID in the app's own package through
 * Resources.getIdentifier, which gives 0 when nothing matches.
 */
package com.beldaza.utils;

import android.content.Context;

/**
 * 用于根据资源名返回各个kind的资源id
 * 
 */
public class MResource {
	private static int lookupId(Context context, String name, String defType) {
		return context.getResources().getIdentifier(name, defType,
				context.getPackageName());
	}

	/**
	 * Callers pass the type before the name; lookupId takes them in the opposite order.
	 */
	public static int getIdByName(Context context, String defType, String name) {
		return lookupId(context, name, defType);
	}
}
