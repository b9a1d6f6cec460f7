/*
 * Timer tick for the socket keep-alive: with no connected socket manager it stops the keep-alive;
 * otherwise it sends one once the last was acknowledged, or else checks for timeout.
 */
package com.obderia.netservice;

import java.util.TimerTask;

class KeepAliveTask extends TimerTask {
	final SocketService service;
	KeepAliveTask(SocketService socketService){
		service = socketService;
	}
	@Override
	public void run() {
		if (service.socketManager == null || !service.socketManager.isConnected()) {
			service.stopKeepAlive();
			return;
		}

		if (!service.keepAliveAck) {
			service.checkKeepAliveTimeout();
		} else {
			service.sendKeepAlive();
		}
	}
}
