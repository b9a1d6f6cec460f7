/*
 * Binder callbacks that keep the owning BindListActivity's socket field and isBind flag in step
 * with the service connection.
 */
package com.obderia.wecontacts.util;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.obderia.netservice.socketState;

class BindListSocketConnection implements ServiceConnection {
	final BindListActivity activity;

	BindListSocketConnection(BindListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		activity.socket = socketState.Stub.asInterface(service);
		// Set before onBindComplete runs, so the hook sees a bound socket. A disconnect clears
		// both fields again.
		activity.isBind = true;
		activity.onBindComplete();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		activity.socket = null;
		activity.isBind = false;
	}
}
