/*
 * Runs on delayHandler right after a USB mass-storage connect broadcast, frees the handler slot,
 * and sends SocketService the usbenable_success action only if sIsUSBEnable is still true.
 */
package com.obderia.netservice;

import android.content.Intent;

class UsbConnectedTask implements Runnable {
	final NetStatusReceiver receiver;
	
	UsbConnectedTask(final NetStatusReceiver r) {
		receiver = r;
	}
	
	@Override
	public void run() {
		NetStatusReceiver.delayHandler = null;
		
		if(NetStatusReceiver.sIsUSBEnable) {
			Intent serviceIntent = new Intent(receiver.context, SocketService.class);
			serviceIntent.setAction("com.saumsungsns.sdm.usbenable_success");
			receiver.context.startService(serviceIntent);
		}
	}
}
