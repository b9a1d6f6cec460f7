package com.obderia.wecontacts;

import android.content.AsyncQueryHandler$WorkerHandler;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteFullException;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/**
 * Catches SQLite disk I/O, disk-full and corrupt-database exceptions on the worker thread and logs
 * them instead of letting them escape the handler. Other exception types still propagate.
 */
public class RecentCallsListActivity$QueryHandler$CatchingWorkerHandler extends AsyncQueryHandler$WorkerHandler {
	final RecentCallsListActivity$QueryHandler queryHandler;
	public RecentCallsListActivity$QueryHandler$CatchingWorkerHandler(RecentCallsListActivity$QueryHandler queryHandler,Looper looper) {
		super(queryHandler,looper);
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
