/*
 * Runs content resolver queries off the calling thread and delivers each result, with its token
 * and cookie, to the listener if it is still reachable.
 */
package com.obderia.wecontacts.util;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;

import java.lang.ref.WeakReference;

/** An AsyncQueryHandler that hands query results to a listener it holds weakly. */
public class NotifyingAsyncQueryHandler extends AsyncQueryHandler {
	private final WeakReference<AsyncQueryListener> listener;

	public interface AsyncQueryListener {
		void onQueryComplete(int token, Object cookie, Cursor cursor);
	}

	public NotifyingAsyncQueryHandler(Context context, AsyncQueryListener listener) {
		super(context.getContentResolver());
		this.listener = new WeakReference<AsyncQueryListener>(listener);
	}

	@Override
	protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
		// The weak reference lets the listener be collected while a query is pending. Once it is
		// gone, nobody else owns the cursor, so it is closed here.
		AsyncQueryListener l = listener.get();
		if (l != null) {
			l.onQueryComplete(token, cookie, cursor);
		} else if (cursor != null) {
			cursor.close();
		}
	}
}
