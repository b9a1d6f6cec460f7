/*
 * Copies the tab_index extra from one intent to another, or stores it in the "contacts"
 * preferences. Nothing happens when the source is null or has no such extra.
 */
package com.obderia.wecontacts;

import android.content.Context;
import android.content.Intent;

/**
 * Carries the tab the user came from to the screens started from it. The app has a single list
 * screen per tab, so only the extra is passed on.
 */
class StickyTabs {

	static final String EXTRA_TAB_INDEX = "tab_index";

	static void setTab(Intent target, Intent source) {
		if (source != null && source.hasExtra(EXTRA_TAB_INDEX)) {
			target.putExtra(EXTRA_TAB_INDEX, source.getIntExtra(EXTRA_TAB_INDEX, -1));
		}
	}

	static void saveTab(Context context, Intent source) {
		if (source != null && source.hasExtra(EXTRA_TAB_INDEX)) {
			// commit writes the value before returning.
			context.getSharedPreferences("contacts", Context.MODE_PRIVATE).edit()
					.putInt(EXTRA_TAB_INDEX, source.getIntExtra(EXTRA_TAB_INDEX, -1)).commit();
		}
	}
}
