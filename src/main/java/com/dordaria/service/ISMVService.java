/*
 * Exposes four VoIP-related queries and actions over Binder IPC. A service subclasses Stub and
 * implements the four methods; Stub attaches itself under its descriptor string so asInterface can
 * hand same-process callers the object directly, while other callers get a proxy wrapping the
 * binder. Incoming calls arrive in onTransact, which maps each transaction code to one method,
 * checks the interface token, runs the method and writes an exception-free header followed by the
 * int or String result.
 */
package com.dordaria.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface ISMVService extends IInterface {
	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends Binder implements ISMVService {
		private static final java.lang.String DESCRIPTOR = "com.dordaria.service.ISMVService";
		/** Construct the stub at attach it to the interface. */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}
		/**
		 * Cast an IBinder object into an com.dordaria.service.ISMVService interface,
		 * generating a proxy if needed.
		 */
		public static ISMVService asInterface(android.os.IBinder obj) {
			ISMVService iface = null;
			if (obj != null) {
				// Finds the object registered by attachInterface in the constructor, which is only
				// present when the binder lives in this process, so calls can skip parceling.
				android.os.IInterface localiface = obj.queryLocalInterface(DESCRIPTOR);
				if (localiface != null && localiface instanceof ISMVService) {
					iface = (ISMVService) localiface;
				} else {
					iface = new SMVServiceProxy(obj);
				}
			}
			return iface;
		}
		@Override
		public android.os.IBinder asBinder() {
			return this;
		}
		@Override
		public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
				throws android.os.RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_getVoipState: {
				// Throws a SecurityException before the method runs if the parcel's interface
				// token is not this descriptor.
				data.enforceInterface(DESCRIPTOR);
				int result = this.getVoipState();
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_getWeWorkInfo: {
				data.enforceInterface(DESCRIPTOR);
				String result = this.getWeWorkInfo();
				reply.writeNoException();
				reply.writeString(result);
				return true;
			}
			case TRANSACTION_getVoipExtNumber: {
				data.enforceInterface(DESCRIPTOR);
				String result = this.getVoipExtNumber();
				reply.writeNoException();
				reply.writeString(result);
				return true;
			}
			case TRANSACTION_endCallVoIP: {
				data.enforceInterface(DESCRIPTOR);
				int result = this.endCallVoIP();
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}
		/**
		 * Codes are offsets from FIRST_CALL_TRANSACTION and must match those a caller sends;
		 * getVoipExtNumber, for example, is FIRST_CALL_TRANSACTION + 2.
		 */
		static final int TRANSACTION_getVoipState = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_getWeWorkInfo = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_getVoipExtNumber = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_endCallVoIP = (IBinder.FIRST_CALL_TRANSACTION + 3);
	}
	/** get Voip state */
	public int getVoipState() throws android.os.RemoteException;
	/** get WeWork Info */
	public String getWeWorkInfo() throws android.os.RemoteException;
	/** get local extension number for making voip call */
	public String getVoipExtNumber() throws android.os.RemoteException;
	/** end voip call */
	public int endCallVoIP() throws android.os.RemoteException;
}
