/*
 * Handles the broadcasts the activity registers for. While `syncing` is true, a "sync" broadcast
 * either passes its boolean "result" array to `deleteChecked` (when "delete" is set) or closes the
 * progress dialog. The finish action closes the activity, and the idle action only flags a
 * refresh.
 */
package com.obderia.wecontacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RecentCallsListActivity$HttpReceiver extends BroadcastReceiver{
	final RecentCallsListActivity activity;
	public RecentCallsListActivity$HttpReceiver(RecentCallsListActivity activity){
		this.activity = activity;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		if(activity.syncing){
		  if(intent.getAction().equals("sync")){
			  if(intent.getBooleanExtra("delete",false)){
				activity.deleteChecked(intent.getBooleanArrayExtra("result"));
			  }
			  else{
	              if (activity.progressDialog.isShowing())
	                activity.progressDialog.dismiss();
		      }
		  }
		}
		if(intent.getAction().equals(RecentCallsListActivity.FINISH_OWN_ACTIVITY)) {
			activity.finish();
		}
		else if(intent.getAction().equals("com.saumsungsns.sdm.phone_idle")) {
  			// This only sets a flag; `onResume` runs the query later, so a screen in the
  			// background is not re-queried until it comes back.
  			activity.pendingRefresh = true;
  		}
		return;

	}

}
