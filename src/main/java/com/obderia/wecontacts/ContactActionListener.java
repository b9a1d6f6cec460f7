/*
 * Deletes the viewed contact on click according to where it is stored: type "3" asks SyncService
 * to delete its raw contact id and marks a sync pending, type "1" calls the activity's
 * deleteContact, and other types do nothing.
 */
package com.obderia.wecontacts;

import android.content.Intent;
import android.view.View;

import com.obderia.netservice.SyncService;

class ContactActionListener implements View.OnClickListener {
	
	final ViewContactActivity activity;
	
	ContactActionListener(ViewContactActivity activity) {
		super();
		this.activity = activity;
	}

	public void onClick(View v) {
		if (activity.deviceType.equals("3")) {
			Intent intent = new Intent(activity.getApplicationContext(), SyncService.class);
			intent.putExtra("type", 2);
	        intent.putExtra("cmd", "Delete");
	        intent.putExtra("subtype", 2);
	        String ids[] = {String.valueOf(activity.rawContactId)};
	        intent.putExtra("delete", ids);
	        
	        activity.startService(intent);
	        activity.pendingSync = true;
		} else if (activity.deviceType.equals("1")) {
			activity.deleteContact();
		}
	}
}
