package com.obderia.wecontacts;

import android.view.View;

class ClearSelectionListener implements View.OnClickListener {
	
	final RecentCallsListActivity activity;
	
	ClearSelectionListener(RecentCallsListActivity activity) {
		super();
		this.activity = activity;
	}

	public void onClick(View v) {
		// Selections survive while in edit mode; the confirm dialog is dismissed in either case.
		if (!activity.editMode) {
			activity.selectedContacts.clear();
			activity.selectedSimContacts.clear();
		}
		
		if (activity.confirmDialog != null) {
			activity.confirmDialog.dismiss();
			activity.confirmDialog = null;
		}
		
	}
}
