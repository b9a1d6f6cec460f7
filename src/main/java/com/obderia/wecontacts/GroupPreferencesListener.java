/*
 * Forwards every contacts-preferences change to startMemberQuery on the GroupCreateActivity it was
 * built with.
 */
package com.obderia.wecontacts;

import com.obderia.wecontacts.ui.ContactsPreferences;

/** Queries the members again when the name order changes. */
class GroupPreferencesListener implements ContactsPreferences.ChangeListener {

	final GroupCreateActivity activity;

	GroupPreferencesListener(GroupCreateActivity activity) {
		this.activity = activity;
	}

	public void onChange() {
		activity.startMemberQuery();
	}
}
