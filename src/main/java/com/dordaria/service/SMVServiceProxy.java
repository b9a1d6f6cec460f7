/*
 * Client side of ISMVService over Binder: the four getters each send a request carrying only the
 * interface token and read a single int or String back. All of them funnel through call(), which
 * makes a synchronous transaction and picks the reply type from a flag.
 */
package com.dordaria.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

// Remote side of ISMVService: each call writes the token, transacts and reads the reply as Stub writes it
class SMVServiceProxy implements ISMVService {
	private static final String DESCRIPTOR = "com.dordaria.service.ISMVService";
	private IBinder remote;

	SMVServiceProxy(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public IBinder asBinder() {
		return remote;
	}

	@Override
	public int getVoipState() throws RemoteException {
		return (Integer) call(ISMVService.Stub.TRANSACTION_getVoipState, true);
	}

	@Override
	public String getWeWorkInfo() throws RemoteException {
		return (String) call(ISMVService.Stub.TRANSACTION_getWeWorkInfo, false);
	}

	@Override
	public String getVoipExtNumber() throws RemoteException {
		return (String) call(ISMVService.Stub.TRANSACTION_getVoipExtNumber, false);
	}

	@Override
	public int endCallVoIP() throws RemoteException {
		return (Integer) call(ISMVService.Stub.TRANSACTION_endCallVoIP, true);
	}

	/**
	 * intResult picks readInt for getVoipState and endCallVoIP and readString for the other two;
	 * each caller casts the returned Object.
	 */
	private Object call(int code, boolean intResult) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			// Flags 0 make this a blocking call that waits for the reply parcel.
			remote.transact(code, data, reply, 0);
			// Rethrows an exception reported by the remote side before the result is read, so an
			// error is never taken for a value.
			reply.readException();
			return intResult ? (Object) reply.readInt() : reply.readString();
		} finally {
			// Both parcels are recycled on every path, including when transact or readException
			// throws.
			reply.recycle();
			data.recycle();
		}
	}
}
