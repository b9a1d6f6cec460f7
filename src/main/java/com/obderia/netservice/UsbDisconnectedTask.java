/*
 * Runs on delayHandler right after a USB mass-storage disconnect broadcast, frees the handler
 * slot, and sends SocketService the usbenable_fail action only if sIsUSBEnable is still false.
 */
package com.obderia.netservice;

import android.content.Intent;

class UsbDisconnectedTask implements Runnable {
	final NetStatusReceiver receiver;
	
	UsbDisconnectedTask(final NetStatusReceiver r) {
		receiver = r;
	}
	
	@Override
	public void run() {
		NetStatusReceiver.delayHandler = null;
		
		if(NetStatusReceiver.sIsUSBEnable == false) {
			Intent serviceIntent = new Intent(receiver.context, SocketService.class);
			serviceIntent.setAction("com.saumsungsns.sdm.usbenable_fail");
			receiver.context.startService(serviceIntent);
		}
	}
}
