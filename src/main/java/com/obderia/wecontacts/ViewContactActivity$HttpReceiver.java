/*
 * Applies the reply to a sync request made by ViewContactActivity, and acts only while the
 * activity's pendingSync flag is set. A delete reply whose first boolean is true calls
 * deleteContact. A success reply whose first long is positive calls saveContact with that id. Any
 * other "sync" reply shows the add_failed toast.
 */
package com.obderia.wecontacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class ViewContactActivity$HttpReceiver extends BroadcastReceiver
{
    
    final ViewContactActivity activity;
    
    public ViewContactActivity$HttpReceiver(ViewContactActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        boolean success = true;
        // Broadcasts that arrive when no request is pending are ignored entirely.
        if(activity.pendingSync) {
            if (intent.getAction().equals("sync")) {
                if (intent.getBooleanExtra("delete", false)) {
                    boolean[] resultVaule = intent.getBooleanArrayExtra("result");
                    // An empty or missing array counts as failure, the same as false, so an
                    // incomplete reply never deletes the contact.
                    if (resultVaule == null || resultVaule.length <= 0 || !resultVaule[0]) {
                        success = false;
                    }
                    else {
                        activity.deleteContact();
                    }
                } else if (intent.getBooleanExtra("success", false)) {
                    long[] resultVaule = intent.getLongArrayExtra("return");
                    if (resultVaule == null || resultVaule.length <= 0 || resultVaule[0] <= 0) {
                        success = false;
                    }
                    else {
                        activity.saveContact(resultVaule[0]);
                    }
                } else {
                    success = false;
                }
                if (!success) {
                    Toast.makeText(activity.getApplicationContext(),  R.string.add_failed, Toast.LENGTH_SHORT).show();
                }
            }
            // Cleared after any broadcast that arrives while pending, so only the first reply is
            // handled until addToSync sets the flag again.
            activity.pendingSync = false;
        }
    }
}
