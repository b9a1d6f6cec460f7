/*
 * Handles the delete confirmation by closing the dialog first. If any type "3" calls are selected,
 * their ids go to SyncService as a Delete request and the progress dialog is shown. With none
 * selected, the activity's clearSelectedContacts is called with null.
 */
package com.obderia.wecontacts;

import android.content.Intent;
import android.view.View;

import com.obderia.netservice.SyncService;

class DeleteSelectionListener implements View.OnClickListener {
	
	final RecentCallsListActivity activity;
	
	DeleteSelectionListener(RecentCallsListActivity activity) {
		super();
		this.activity = activity;
	}

	public void onClick(View v) {
		
		if (activity.mDeleteDialog != null) {
			activity.mDeleteDialog.dismiss();
			activity.mDeleteDialog = null;
		}
		
		if (activity.mWePhoneSelection.size() > 0) {
			Intent intent = new Intent(activity.getApplicationContext(), SyncService.class);
			intent.putExtra("type", 1);
			intent.putExtra("cmd", "Delete");
			intent.putExtra("subtype", 0);
			
			// The keys of mWePhoneSelection are the call ids, passed to the service as a String
			// array under "delete".
			String[] callIds = activity.mWePhoneSelection.keySet().toArray(new String[activity.mWePhoneSelection.size()]);
			
			intent.putExtra("delete", callIds);
			
			activity.startService(intent);
			
			// Flags the sync in flight; show is skipped if the progress dialog is already up.
			activity.syncing = true;
			if (!activity.progressDialog.isShowing()) {
				activity.progressDialog.show();
			}
		} else {
			activity.clearSelectedContacts(null);
		}
	}
}
