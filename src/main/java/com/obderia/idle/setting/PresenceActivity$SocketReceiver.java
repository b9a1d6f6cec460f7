/*
 * Listens for "PresenceUpdated" broadcasts for one PresenceActivity. It asks that activity for a
 * fresh presence query only when the activity is on top and the parsed control message reports an
 * update.
 */
package com.obderia.idle.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obderia.common.EnvironmentCheck;
import com.obderia.netservice.dto.control.CtrlPresenceUpdated;

public class PresenceActivity$SocketReceiver extends BroadcastReceiver {

	final PresenceActivity activity;

	public PresenceActivity$SocketReceiver(PresenceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent){
		
		// A broadcast that arrives while another screen is in front is dropped, not queued.
		if (EnvironmentCheck.isTopActivity(activity)) {
			String action = intent.getAction();
			
			if (action.equals("PresenceUpdated")) {
				
				CtrlPresenceUpdated ctrlPresenceUpdated = 
						CtrlPresenceUpdated.parse(intent.getAction(), intent.getStringExtra("message"));
				
				if (ctrlPresenceUpdated.isUpdated()) {
					activity.requestPresenceQuery();
				}
			}
		}
		
	}
}
