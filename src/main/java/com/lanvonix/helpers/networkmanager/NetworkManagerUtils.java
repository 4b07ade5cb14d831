/*
 * Shared action and extra names, plus a sender that broadcasts a ping result so that only
 * receivers holding the app's permission get it.
 */
package com.lanvonix.helpers.networkmanager;

import android.content.Context;
import android.content.Intent;

public abstract class NetworkManagerUtils {
	/**
	 * Protected, so only this package and subclasses can read the keys.
	 */
	protected static final String	INTENT_INTERNET_ACCESS_ACTION	= "com.lanvonix.INTENT_INTERNET_ACCESS_ACTION";
	protected static final String	INTENT_EXTRA_HAS_INTERNET_ACCESS	= "com.lanvonix.INTENT_EXTRA_HAS_INTERNET_ACCESS";

	protected static void broadcastInternetAccess(Context context,
			boolean hasInternetAccess) {
		Intent i = new Intent(INTENT_INTERNET_ACCESS_ACTION);
		i.putExtra(INTENT_EXTRA_HAS_INTERNET_ACCESS, hasInternetAccess);
		// Only receivers holding this permission get the result.
		context.sendBroadcast(i, "com.lanvonix.permission.ALLOW_INTERNAL_BROADCASTS");
	}
}
