/*
 * Applies the filter chosen in a dialog: the clicked item index becomes the call-type filter, the
 * title is updated, and the call log is queried again.
 */
package com.obderia.wecontacts;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

	class RecentCallsSortListener implements OnClickListener {
		
		final RecentCallsListActivity activity;
		
		RecentCallsSortListener(RecentCallsListActivity activity) {
			super();
			this.activity = activity;
		}
		
        public void onClick(DialogInterface dialog, int which) {
            activity.mCallTypeFilter = which;
            activity.mTitleView.setText(activity.getViewTypeTitle());
            activity.queryCallLog();
        }
    }
