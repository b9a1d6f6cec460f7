/*
 * Runs on the handler's looper and turns adapter messages into UI-thread work: MSG_UPDATE_LIST
 * re-queries the call log through the activity, MSG_START_WORKER starts the adapter's lookup
 * thread, and other codes are ignored.
 */
package com.obderia.wecontacts;

import android.os.Handler;
import android.os.Message;

class AdapterHandler extends Handler {
	
	final RecentCallsAdapter adapter;
	
	AdapterHandler(RecentCallsAdapter adapter) {
		super();
		this.adapter = adapter;
	}

	@Override
	public void handleMessage(Message msg) {
		switch(msg.what) {
        case RecentCallsAdapter.MSG_UPDATE_LIST: // refresh the call log list
            adapter.activity.queryCallLog();
            break;
        case RecentCallsAdapter.MSG_START_WORKER: // start the updater thread
            this.adapter.startWorker();
            break;
		}
		super.handleMessage(msg);
	}
}
