/*
 * Receives the member query's cursor on the handler's thread and hands it to the group screen's
 * adapter, restoring a saved list position once.
 */
package com.obderia.wecontacts;

import android.content.AsyncQueryHandler;
import android.database.Cursor;

import java.lang.ref.WeakReference;

/** Hands the picked members' rows to the group screen's list. */
class MemberQueryHandler extends AsyncQueryHandler {

	/**
	 * Weak, so a pending query does not keep a destroyed screen in memory.
	 */
	private final WeakReference<GroupCreateActivity> activityRef;

	MemberQueryHandler(GroupCreateActivity activity) {
		super(activity.getContentResolver());
		activityRef = new WeakReference<GroupCreateActivity>(activity);
	}

	@Override
	protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
		GroupCreateActivity activity = activityRef.get();
		if (activity == null || activity.isFinishing()) {
			// No adapter will own this cursor, so it is closed here.
			if (cursor != null) {
				cursor.close();
			}
			return;
		}
		// Cleared before the swap, so an empty result can show the empty view.
		activity.adapter.setLoading(false);
		activity.adapter.changeCursor(cursor);
		if (activity.listState != null) {
			activity.getListView().onRestoreInstanceState(activity.listState);
			// Cleared, so later re-queries keep the user's current scroll position.
			activity.listState = null;
		}
	}
}
