/*
 * Receives content change notifications and either refreshes the recent-calls screen at once or
 * flags it for a later refresh.
 */
package com.obderia.wecontacts;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Requeries the recent calls when a call log or the contacts change; while the screen is not in
 * front the refresh waits for its next onResume.
 */
class CallLogObserver extends ContentObserver {

	final RecentCallsListActivity activity;

	CallLogObserver(RecentCallsListActivity activity, Handler handler) {
		// Change notifications are delivered on the thread of the handler passed in.
		super(handler);
		this.activity = activity;
	}

	@Override
	public void onChange(boolean selfChange) {
		if (activity.isResumed()) {
			activity.queryCallLog();
		} else {
			activity.pendingRefresh = true;
		}
	}
}
