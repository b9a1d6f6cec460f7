/*
 * Tracks telephony call-state changes for one ConnectionManager and rebroadcasts each new IDLE,
 * RINGING or OFFHOOK state as the matching ConnectionManager action, ignoring a repeat of the last
 * state seen. On each change it first starts binding ISMVService if the manager has none. When the
 * phone returns to idle with callEnded set, it has SocketService send a call-accept control
 * message.
 */
package com.obderia.netservice;

import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.obderia.netservice.dto.control.CtrlSmartCidCallAccept;
import com.dordaria.service.ISMVService;

class CallStateListener extends PhoneStateListener {
	final ConnectionManager manager;
	
	CallStateListener(final ConnectionManager manager) {
		this.manager = manager;
	}
	
	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		
		// phoneState is written only at the end, so a repeated state returns before any bind or
		// broadcast.
		if (state == manager.phoneState) return;
		
		if(manager.smvService == null) {
			// bindService only starts the bind, so smvService is still null for the rest of this
			// call.
			ConnectionManager.appContext.bindService(new Intent(ISMVService.class.getName()), manager.smvConnection, Context.BIND_AUTO_CREATE);
		}
		
		if(state == TelephonyManager.CALL_STATE_IDLE) {
			Log.i("ConnectionManager", "IDLE");
			
			Intent idleintent = new Intent(ConnectionManager.PHONE_STATE_IDLE);
			ConnectionManager.appContext.sendBroadcast(idleintent);
			
			if(manager.callEnded) {
				// send a call-accept control message to the socket service
				Intent mIntent = new Intent(ConnectionManager.appContext.getApplicationContext(), SocketService.class);
				String message = (new CtrlSmartCidCallAccept()).getXMLMessage();
				mIntent.putExtra("message", message);
				ConnectionManager.appContext.startService(mIntent);
				// Cleared after one send, so later idle transitions stay quiet until callEnded is
				// set again.
				manager.callEnded = false;
			}
		}
		else if(state == TelephonyManager.CALL_STATE_RINGING) {
			Log.i("ConnectionManager", "RINGING");

			Intent ringingIntent = new Intent(ConnectionManager.PHONE_STATE_RINGING);
			ConnectionManager.appContext.sendBroadcast(ringingIntent);
		}
		else if(state == TelephonyManager.CALL_STATE_OFFHOOK) {
			Log.i("ConnectionManager", "OFFHOOK");
			
			Intent offhookintent = new Intent(ConnectionManager.PHONE_STATE_OFFHOOK);
			ConnectionManager.appContext.sendBroadcast(offhookintent);
		}

		manager.phoneState = state;
	}
}
