/*
 * Runs call-log queries and updates off the main thread and binds each query result to the
 * activity's list. The activity is held only weakly, so a pending query does not keep a closed
 * screen alive. A result that arrives after the activity is gone or finishing is closed instead of
 * bound. The worker handler catches and logs three SQLite failure types so they do not escape the
 * background thread; other exceptions still propagate.
 */
package com.obderia.wecontacts;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteFullException;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

final class RecentCallsListActivity$QueryHandler extends AsyncQueryHandler {
	private final WeakReference activityRef;
	public RecentCallsListActivity$QueryHandler(Context context) {
		super(context.getContentResolver());
		activityRef = new WeakReference((RecentCallsListActivity)context);
	}
	@Override
	protected Handler createHandler(Looper looper) {
		// Replaces the default worker so the storage errors caught below are logged rather than
		// thrown on the query thread.
		return new CatchingWorkerHandler(this,looper);
	}
	@Override
	protected synchronized void onQueryComplete(int token,Object cookie,Cursor cursor)
	{
		RecentCallsListActivity localActivity = (RecentCallsListActivity)activityRef.get();
		// The cursor belongs to this method until it is handed to `changeCursor`, so on this path
		// it must be closed here or it leaks.
		if((localActivity == null || localActivity.isFinishing())){
			cursor.close();
		}
		else {
			RecentCallsAdapter localAdapter = localActivity.mAdapter ;
			localAdapter.setEmptyHidden(false);
			localAdapter.changeCursor(cursor);
			// Jumping to row 5 first keeps the smooth scroll short. For example, from row 40 the
			// list snaps to 5 and then glides to 0.
			if (localActivity.mScrollToTop) {
				ListView localListView = localActivity.getListView();
				if (localListView.getFirstVisiblePosition() > 5){
					localListView.setSelection(5);
			    }
				localListView.smoothScrollToPosition(0);
				localActivity.mScrollToTop = false;
			}
			// The option menu depends on the row count, so it is rebuilt after every new cursor.
			localActivity.updateOptionMenu();
		}
	}
protected class CatchingWorkerHandler extends WorkerHandler {
	final RecentCallsListActivity$QueryHandler queryHandler;
	CatchingWorkerHandler(RecentCallsListActivity$QueryHandler queryHandler,Looper looper) {
		super(looper);
		this.queryHandler = queryHandler;
	}
 
    @Override

	public void handleMessage(Message msg)
	{
        try {
            super.handleMessage(msg);
		}
		catch (SQLiteDiskIOException sqle) {
			Log.w("RecentCallsList","Exception on background worker thread", sqle);
		}
		catch (SQLiteFullException sqle2) {
			Log.w("RecentCallsList","Exception on background worker thread", sqle2);
		}
		catch (SQLiteDatabaseCorruptException sqle3) {
			Log.w("RecentCallsList","Exception on background worker thread", sqle3);
		}
	}
 }
}
