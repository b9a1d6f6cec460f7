/*
 * Clears both call selections unless the list is in edit mode, then dismisses and forgets any open
 * delete dialog.
 */
package com.obderia.wecontacts;

import android.view.View;

class ClearSelectionListener implements View.OnClickListener {
	
	final RecentCallsListActivity activity;
	
	ClearSelectionListener(RecentCallsListActivity activity) {
		super();
		this.activity = activity;
	}

	public void onClick(View v) {
		if (!activity.mEditMode) {
			activity.mWePhoneSelection.clear();
			activity.mPhoneSelection.clear();
		}
		
		if (activity.mDeleteDialog != null) {
			activity.mDeleteDialog.dismiss();
			activity.mDeleteDialog = null;
		}
		
	}
}
