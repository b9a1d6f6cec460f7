/*
 * Uris of the call history that WePhoneProvider serves, where every returned row carries a
 * contact_location column telling which device the call belongs to.
 */
package com.obderia.wecontacts.providers;

import android.net.Uri;

/**
 * Contract of the desk phone's call history kept by WePhoneProvider. Columns are CallLog.Calls'.
 */
public final class WePhoneCallLog {

	public static final class Calls {
		/**
		 * Takes query_device_type: missing or "3" for the desk phone's calls, "1" for the phone's,
		 * "0" for both.
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://com.obderia.wecontacts/calls");

		/** The desk phone's own rows only, whatever query_device_type says. */
		public static final Uri CONTENT_COUNT_URI = Uri.parse("content://com.obderia.wecontacts/calls/count");
	}
}
