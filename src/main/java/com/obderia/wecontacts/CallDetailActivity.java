/*
 * Looks up the tapped call row by _id to learn its number and caller name, and closes at once if
 * nothing is found. Otherwise it titles the screen and gives the adapter a cursor over every call
 * to that number in the same log, newest first. onDestroy takes the cursor back out of the
 * adapter.
 */
package com.obderia.wecontacts;

import android.app.ListActivity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The calls of one number, newest first and grouped by day. The intent's data is the call log
 * the row came from and extra_contact_id the _id of the call row that was tapped.
 */
public class CallDetailActivity extends ListActivity {

	/**
	 * View holder for one list row, used by the adapter.
	 */
	static final class ListItemViewCache {
		RelativeLayout rootView;
		TextView dateView;
		TextView callCountView;
		TextView typeText;
		TextView durationView;
		TextView timeView;
		ImageView typeIcon;
	}

	private CallDetailAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new CallDetailAdapter(this, this);
		setListAdapter(adapter);

		Uri callLogUri = getIntent().getData();
		// Returns -1 when the extra is missing, and the query then looks for _id -1.
		long callId = getIntent().getLongExtra("extra_contact_id", -1);
		String number = null;
		String name = null;
		Cursor call = getContentResolver().query(callLogUri, RecentCallsListActivity.CALL_LOG_PROJECTION, "_id=?",
				new String[] { String.valueOf(callId) }, null);
		if (call != null) {
			if (call.moveToFirst()) {
				number = call.getString(RecentCallsListActivity.NUMBER_COLUMN_INDEX);
				name = call.getString(RecentCallsListActivity.CALLER_NAME_COLUMN_INDEX);
			}
			call.close();
		}
		// Also reached when the query returns no cursor or no row.
		if (number == null) {
			finish();
			return;
		}
		// Example: name "Ann" and number "555" give the title "Ann 555"; with no name the title is
		// just "555".
		setTitle(TextUtils.isEmpty(name) ? number : name + " " + number);
		Cursor calls = getContentResolver().query(callLogUri, RecentCallsListActivity.CALL_LOG_PROJECTION, "number=?",
				new String[] { number }, "date DESC");
		adapter.changeCursor(calls);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Passing null detaches the calls cursor from the adapter as the screen is destroyed.
		adapter.changeCursor(null);
	}

	String formatDuration(long seconds) {
		// Example: 125 seconds are formatted as "02:05".
		return DateUtils.formatElapsedTime(seconds);
	}
}
