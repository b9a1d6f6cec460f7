package com.obderia.wecontacts;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Reloads the viewed contact whenever the observed content changes, including changes made by this
 * app itself, but only while the activity's contact cursor is open.
 */
class ContactObserver extends ContentObserver {
	
	final ViewContactActivity activity;
	
	ContactObserver(ViewContactActivity activity, Handler handler) {
		super(handler);
		this.activity = activity;
	}
	
	@Override
	public boolean deliverSelfNotifications() {
		return true;
	}

	@Override
	public void onChange(boolean selfChange) {
		if (activity.contactCursor != null && !activity.contactCursor.isClosed()) {
			activity.loadContact();
		}
	}
}
