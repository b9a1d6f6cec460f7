/*
 * Runs one second after a tethering broadcast and acts on the latest sIsTetherEnable, not the
 * value when it was scheduled.
 */
package com.obderia.netservice;

import android.content.Intent;

class DelayedTetherTask implements Runnable {
	final NetStatusReceiver receiver;
	
	DelayedTetherTask(final NetStatusReceiver r) {
		receiver = r;
	}
	
	@Override
	public void run() {
		// Freeing the shared handler slot first lets the next tether, Wi-Fi or USB broadcast
		// schedule a new task.
		NetStatusReceiver.delayHandler = null;
		
		if(NetStatusReceiver.sIsTetherEnable == false) {
			Intent serviceIntent = new Intent(receiver.context, SocketService.class);
			serviceIntent.setAction("com.saumsungsns.sdm.disconnect");
			receiver.context.startService(serviceIntent);
		}
		else {
			Intent serviceIntent = new Intent(receiver.context, SocketService.class);
			serviceIntent.setAction("com.saumsungsns.sdm.usb_connect");
			receiver.context.startService(serviceIntent);

			// Reconnection starts only on the tether-on path.
			ConnectionManager.getManager().startReconnection();
		}
	}
}
