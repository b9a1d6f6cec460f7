/*
 * Reads two integer settings from a private preferences file and passes changes to them on to one
 * ChangeListener. registerChangeListener stores the listener and subscribes this object to the
 * preferences; unregisterChangeListener undoes both. Edits to other keys are ignored.
 */
package com.obderia.wecontacts.ui;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The contact lists' sort order and name display order (1 = given name first, 2 = family name
 * first), kept in the app's preferences.
 */
public class ContactsPreferences implements SharedPreferences.OnSharedPreferenceChangeListener {

	public interface ChangeListener {
		void onChange();
	}

	private static final String SORT_ORDER_KEY = "sort_order";
	private static final String DISPLAY_ORDER_KEY = "display_order";

	private final SharedPreferences preferences;
	private ChangeListener listener;

	public ContactsPreferences(Context context) {
		preferences = context.getSharedPreferences("contacts_preferences", Context.MODE_PRIVATE);
	}

	/**
	 * Returns 1 when the key has never been written; getDisplayOrder has the same default.
	 */
	public int getSortOrder() {
		return preferences.getInt(SORT_ORDER_KEY, 1);
	}

	public int getDisplayOrder() {
		return preferences.getInt(DISPLAY_ORDER_KEY, 1);
	}

	public void registerChangeListener(ChangeListener listener) {
		this.listener = listener;
		preferences.registerOnSharedPreferenceChangeListener(this);
	}

	public void unregisterChangeListener() {
		preferences.unregisterOnSharedPreferenceChangeListener(this);
		listener = null;
	}

	/**
	 * SharedPreferences calls this for every key in the file. Only the two order keys reach the
	 * listener, and only between register and unregister.
	 */
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (listener != null && (SORT_ORDER_KEY.equals(key) || DISPLAY_ORDER_KEY.equals(key))) {
			listener.onChange();
		}
	}
}
