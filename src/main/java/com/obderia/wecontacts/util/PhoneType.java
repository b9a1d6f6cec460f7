/*
 * Converts phone kinds between the strings used by the desk phone and the directory and the
 * Android Phone.TYPE constants.
 */
package com.obderia.wecontacts.util;

import android.provider.ContactsContract.CommonDataKinds.Phone;

/**
 * Phone kinds as the desk phone names them ("home", "mobile", "office", "fax", "etc"), and as the
 * other app's directory numbers them ("1" home, "2" mobile, "3" office), against Phone.TYPE_*.
 */
public class PhoneType {

	public static int getSmartPhoneType(String kind) {
		// Anything unmatched, including null, becomes TYPE_OTHER. "fax" maps to TYPE_FAX_WORK.
		if ("home".equals(kind) || "1".equals(kind)) {
			return Phone.TYPE_HOME;
		} else if ("mobile".equals(kind) || "2".equals(kind)) {
			return Phone.TYPE_MOBILE;
		} else if ("office".equals(kind) || "3".equals(kind)) {
			return Phone.TYPE_WORK;
		} else if ("fax".equals(kind)) {
			return Phone.TYPE_FAX_WORK;
		}
		return Phone.TYPE_OTHER;
	}

	public static String getDeskPhoneTypeStr(int type) {
		switch (type) {
		case Phone.TYPE_HOME:
			return "home";
		case Phone.TYPE_MOBILE:
			return "mobile";
		case Phone.TYPE_WORK:
			return "office";
		case Phone.TYPE_FAX_WORK:
		// Both fax types are sent as "fax", so a home fax comes back from getSmartPhoneType as
		// TYPE_FAX_WORK. Unmapped types such as TYPE_OTHER go out as "etc".
		case Phone.TYPE_FAX_HOME:
			return "fax";
		default:
			return "etc";
		}
	}
}
