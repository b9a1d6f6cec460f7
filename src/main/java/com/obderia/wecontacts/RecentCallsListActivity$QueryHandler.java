package com.obderia.wecontacts;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;

import java.lang.ref.WeakReference;

/**
 * Holds the activity weakly so a pending operation does not keep a destroyed activity reachable.
 */
final class RecentCallsListActivity$QueryHandler extends AsyncQueryHandler {
	private final WeakReference activityRef;
	public RecentCallsListActivity$QueryHandler(Context context) {
		super(context.getContentResolver());
		activityRef = new WeakReference((RecentCallsListActivity)context);
	}
	@Override
	protected Handler createHandler(Looper looper) {
		return new RecentCallsListActivity$QueryHandler$CatchingWorkerHandler(this,looper);
	}
	@Override
	protected synchronized void onQueryComplete(int token,Object cookie,Cursor cursor)
	{
		RecentCallsListActivity localActivity = (RecentCallsListActivity)activityRef.get();
		// If the activity is gone or finishing, nobody will use the cursor, so it is closed here.
		if((localActivity == null || localActivity.isFinishing())){
			cursor.close();
		}
		else {
			RecentCallsAdapter localAdapter = localActivity.mAdapter ;
			localAdapter.setEmptyHidden(false);
			localAdapter.changeCursor(cursor);
			// From beyond row 5 the list first jumps to row 5 so the smooth scroll to the top
			// stays short. This happens once per mScrollToTop.
			if (localActivity.mScrollToTop) {
				ListView localListView = localActivity.mList;
				if (localListView.getFirstVisiblePosition() > 5){
					localListView.setSelection(5);
			    }
				localListView.smoothScrollToPosition(0);
				localActivity.mScrollToTop = false;
			}
			// Must follow changeCursor, because the menu items depend on the new row count.
			localActivity.updateOptionMenu();
		}
	}
}
