/*
 * Client-side binder proxy for socketState, returned by Stub.asInterface when the binder is not
 * local. Every method writes the interface token and its arguments into a fresh Parcel, makes a
 * blocking transact call with the matching TRANSACTION code, rethrows any exception the remote
 * side wrote, and then reads the result. The argument order and the reply reading must mirror
 * Stub.onTransact exactly, and the token must equal Stub's DESCRIPTOR, or the remote
 * enforceInterface rejects the call.
 */
package com.obderia.netservice;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class SocketStateProxy implements socketState {
    /**
     * Every call goes through this remote binder, and asBinder hands back the same object.
     */
    private IBinder remote;
    SocketStateProxy(IBinder remote) {
        this.remote = remote;
    }
    /**
     * Must equal Stub.DESCRIPTOR; it is the same literal written as the token in every call.
     */
    public String getInterfaceDescriptor() {
        return "com.obderia.netservice.socketState";
    }
    public IBinder asBinder() {
        return remote;
    }
    public String getCIDLine() throws RemoteException {
        // Parcels come from the shared pool via obtain and go back with recycle in finally, so
        // they are released even when transact or readException throws.
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String _result;
        try {
            _data.writeInterfaceToken("com.obderia.netservice.socketState");
            // Flags 0 make this a synchronous call: the thread blocks until the service's
            // onTransact returns.
            remote.transact(socketState.Stub.TRANSACTION_getCIDLine, _data, _reply, 0);
            // readException rethrows an exception that onTransact wrote into the reply; after
            // writeNoException it returns normally and the result follows.
            _reply.readException();
            // Whatever string the service wrote comes back as is, null included.
            _result = _reply.readString();
        }
        finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }
    public String getCIDNumber() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String _result;
        try {
            _data.writeInterfaceToken("com.obderia.netservice.socketState");
            remote.transact(socketState.Stub.TRANSACTION_getCIDNumber, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readString();
        }
        finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }
    public boolean isCIDOn() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
            _data.writeInterfaceToken("com.obderia.netservice.socketState");
            remote.transact(socketState.Stub.TRANSACTION_isCIDOn, _data, _reply, 0);
            _reply.readException();
            // Booleans travel as ints: the stub writes 1 or 0, and any non-zero value reads as
            // true.
            _result = (0 != _reply.readInt());
        }
        finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }
    public boolean isConnect() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
            _data.writeInterfaceToken("com.obderia.netservice.socketState");
            remote.transact(socketState.Stub.TRANSACTION_isConnect, _data, _reply, 0);
            _reply.readException();
            _result = (0 != _reply.readInt());
        }
        finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }
    public boolean isRegisterd() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
            _data.writeInterfaceToken("com.obderia.netservice.socketState");
            remote.transact(socketState.Stub.TRANSACTION_isRegisterd, _data, _reply, 0);
            _reply.readException();
            _result = (0 != _reply.readInt());
        }
        finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }
    public boolean sendMessage(String msg) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
            _data.writeInterfaceToken("com.obderia.netservice.socketState");
            // The single string argument follows the token, matching the one readString in the
            // stub.
            _data.writeString(msg);
            remote.transact(socketState.Stub.TRANSACTION_sendMessage, _data, _reply, 0);
            _reply.readException();
            _result = (0 != _reply.readInt());
        }
        finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }
    public boolean sendMessagebySet(String msg, String charset) throws RemoteException
    {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try
        {
            _data.writeInterfaceToken("com.obderia.netservice.socketState");
            // msg must come before charset, because the stub reads its first string as the message
            // and its second as the charset.
            _data.writeString(msg);
            _data.writeString(charset);
            remote.transact(socketState.Stub.TRANSACTION_sendMessagebySet, _data, _reply, 0);
            _reply.readException();
            _result = (0 != _reply.readInt());
        }
        finally
        {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }
    public void setCIDEnable(boolean cidEnable) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.obderia.netservice.socketState");
            // Encodes the flag as 1 or 0; the stub decodes it with readInt() != 0.
            _data.writeInt(((cidEnable)?(1):(0)));
            remote.transact(socketState.Stub.TRANSACTION_setCIDEnable, _data, _reply, 0);
            // Void calls still read the reply, so that a remote exception surfaces here.
            _reply.readException();
        }
        finally {
            _reply.recycle();
            _data.recycle();
        }
    }
    public void setCIDSound(boolean bSound) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.obderia.netservice.socketState");
            _data.writeInt(((bSound)?(1):(0)));
            remote.transact(socketState.Stub.TRANSACTION_setCIDSound, _data, _reply, 0);
            _reply.readException();
        }
        finally {
            _reply.recycle();
            _data.recycle();
        }
    }
    public void setCIDVibe(boolean bVibe) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.obderia.netservice.socketState");
            _data.writeInt(((bVibe)?(1):(0)));
            remote.transact(socketState.Stub.TRANSACTION_setCIDVibe, _data, _reply, 0);
            _reply.readException();
        }
        finally {
            _reply.recycle();
            _data.recycle();
        }
    }
    public void socketDisconnect() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.obderia.netservice.socketState");
            remote.transact(socketState.Stub.TRANSACTION_socketDisconnect, _data, _reply, 0);
            _reply.readException();
        }
        finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
