/*
 * Tells whether a content provider with that authority is installed.
 */
package com.obderia.wecontacts.util;

import android.content.ContentProviderClient;
import android.content.Context;

public class CheckWeWork {

	/** Whether the other app's directory provider (com.sec.weclient.provider) is there. */
	public static boolean check(Context context) {
		ContentProviderClient client = context.getContentResolver().acquireContentProviderClient("com.sec.weclient.provider");
		if (client == null) {
			return false;
		}
		// The client serves only as a probe, so it is released at once. A null client means there
		// is no such provider.
		client.release();
		return true;
	}
}
