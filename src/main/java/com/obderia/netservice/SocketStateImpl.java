/*
 * Service-side implementation of the socketState binder interface. Each socket call forwards to
 * the service's current socketManager, returning false or doing nothing when it is null; the
 * caller-ID calls read and write static fields of SocketService.
 */
package com.obderia.netservice;

import com.obderia.wecontacts.util.SaveLog;

class SocketStateImpl extends socketState.Stub {
	final SocketService service;
	SocketStateImpl(SocketService socketService){
		service = socketService;
	}
	

	@Override
	public void socketDisconnect() {
		if(service.socketManager != null){
			SaveLog.write("socketDisconnect() is called",0);
			service.socketManager.disconnect(true); 
		}
	}

	@Override
	public boolean sendMessagebySet(String msg, String charset) {
		if(service.socketManager != null){
			return service.socketManager.sendMessage(msg, charset);
		} else {
			return false;
		}
	}

	@Override
	public boolean isConnect() {
		boolean ret = false;
		if(service.socketManager != null){
			ret = service.socketManager.isConnected();
		}
		return ret;
	}
	
	@Override
	public boolean sendMessage(String msg) {
		if(service.socketManager != null){
			return service.socketManager.sendMessage(msg);
		} else {
			return false;
		}
	}

	@Override
	public boolean isRegisterd() {
		// Registration requires a present, connected socket manager as well as the static
		// registered flag, so the flag alone never reports true after a disconnect.
		return (service.socketManager != null
				&& service.socketManager.isConnected() 
				&& SocketService.registered == true);
	}

	@Override
	public void setCIDEnable(boolean bEnable){
		SocketService.cidRingEnabled = bEnable;
	}

	@Override
	public String getCIDNumber() {
		return SocketService.callNumber;
	}

	@Override
	public String getCIDLine() {
		return SocketService.callLine;
	}

	@Override
	public void setCIDSound(boolean bFlag) {
		SocketService.cidSound = bFlag;
	}

	@Override
	public void setCIDVibe(boolean bFlag) {
		SocketService.cidVibe = bFlag;
	}

	@Override
	public boolean isCIDOn() {
		// Reads cidOn while holding the service's monitor, whereas the static caller-ID setters
		// write without locking.
		synchronized (service) {
			return service.cidOn;
		}
	}
}
