/*
 * Always returns null, whatever context is passed.
 */
package com.obderia.wecontacts.util;

import android.accounts.Account;
import android.content.Context;

public class AccountSelector {
	public static Account get(Context context) {
		return null;
	}
}
