/*
 * Binder callbacks that keep the owning BindActivity's socket state interface and isBind flag in
 * step with the service connection.
 */
package com.obderia.wecontacts.util;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.obderia.netservice.socketState;

class BindActivitySocketConnection implements ServiceConnection {
	final BindActivity activity;

	BindActivitySocketConnection(BindActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		activity.mSocketState = socketState.Stub.asInterface(service);
		// Both fields are set before onBindComplete, so that hook can use the interface right
		// away.
		activity.isBind = true;
		activity.onBindComplete();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		activity.mSocketState = null;
		activity.isBind = false;
	}
}
