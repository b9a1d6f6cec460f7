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
        // Cases 1 and 2 must match MSG_UPDATE_LIST and MSG_START_WORKER in RecentCallsAdapter.
        case 1: // refresh the call log list
            adapter.activity.queryCallLog();
            break;
        case 2: // start the updater thread
            this.adapter.startWorker();
            break;
		}
		super.handleMessage(msg);
	}
}
