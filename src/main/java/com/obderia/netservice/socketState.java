/*
 * Binder interface for controlling and querying the socket service across processes, with its
 * server-side Stub; SocketStateProxy is the client side. Stub.asInterface gives callers either the
 * local object or a proxy. The proxy sends a transaction code with parcelled arguments, and
 * onTransact decodes them, calls the matching method on the implementation, such as
 * SocketStateImpl, and writes the reply. Both sides must agree on the descriptor, the codes and
 * the argument order.
 */
package com.obderia.netservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface socketState extends IInterface
{
  public void socketDisconnect() throws RemoteException;
  public boolean sendMessage(String msg) throws RemoteException;
  public boolean sendMessagebySet(String msg, String charset) throws RemoteException;
  public boolean isConnect() throws RemoteException;
  public boolean isRegisterd() throws RemoteException;
  public void setCIDEnable(boolean cidEnable) throws RemoteException;
  public String getCIDNumber() throws RemoteException;
  public String getCIDLine() throws RemoteException;
  public void setCIDSound(boolean bSound) throws RemoteException;
  public void setCIDVibe(boolean bVibe) throws RemoteException;
  public boolean isCIDOn() throws RemoteException;

public static abstract class Stub extends Binder implements socketState
{
    /**
     * The descriptor is both the token that every proxy call writes first and the key under which
     * attachInterface registers for queryLocalInterface.
     */
    private static final String DESCRIPTOR = "com.obderia.netservice.socketState";
    /**
     * Codes are offsets from FIRST_CALL_TRANSACTION, and the proxy sends these same constants, so
     * a client and the service must be built with the same numbering.
     */
    static final int TRANSACTION_isConnect = IBinder.FIRST_CALL_TRANSACTION;
    static final int TRANSACTION_sendMessage = IBinder.FIRST_CALL_TRANSACTION+1;
    static final int TRANSACTION_sendMessagebySet = IBinder.FIRST_CALL_TRANSACTION+2;
    static final int TRANSACTION_socketDisconnect = IBinder.FIRST_CALL_TRANSACTION+3;
    static final int TRANSACTION_isRegisterd = IBinder.FIRST_CALL_TRANSACTION+4;
    static final int TRANSACTION_setCIDEnable = IBinder.FIRST_CALL_TRANSACTION+5;
    static final int TRANSACTION_getCIDNumber = IBinder.FIRST_CALL_TRANSACTION+6;
    static final int TRANSACTION_getCIDLine = IBinder.FIRST_CALL_TRANSACTION+7;
    static final int TRANSACTION_setCIDSound = IBinder.FIRST_CALL_TRANSACTION+8;
    static final int TRANSACTION_setCIDVibe = IBinder.FIRST_CALL_TRANSACTION+9;
    static final int TRANSACTION_isCIDOn = IBinder.FIRST_CALL_TRANSACTION+10;

    public Stub()
    {
        // Registering this object under the descriptor lets asInterface in the same process find
        // it and skip the proxy.
        this.attachInterface(this, DESCRIPTOR);
    }

    public static socketState asInterface(IBinder obj)
    {
        // A null binder yields null rather than a proxy.
        if (obj == null)
            return null;

        // queryLocalInterface returns the attached object only in the process that created this
        // stub; elsewhere it returns null, and calls go through a SocketStateProxy.
        IInterface iin = (IInterface) obj.queryLocalInterface(DESCRIPTOR);
        if (iin != null && iin instanceof socketState)
            return (socketState) iin;
        else
            return new SocketStateProxy(obj);
    }

    @Override
    public IBinder asBinder()
    {
        // The stub is its own binder, so the local object and the transport are one and the same.
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
    {
        String _arg0;
        String _arg1;
        switch (code)
        {
            // INTERFACE_TRANSACTION is the framework's descriptor query; it carries no token, so
            // it is answered before any enforceInterface.
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;

            case TRANSACTION_isConnect:
                // enforceInterface checks the caller's token against DESCRIPTOR and throws
                // SecurityException on a mismatch, before any argument is read.
                data.enforceInterface(DESCRIPTOR);
                boolean _result = this.isConnect();
                // writeNoException comes first, so the proxy's readException sees success before
                // it reads the result.
                reply.writeNoException();
                reply.writeInt(_result?(1):(0));
                return true;

            case TRANSACTION_sendMessage:
                data.enforceInterface(DESCRIPTOR);
                boolean _result5 = this.sendMessage(data.readString());
                reply.writeNoException();
                reply.writeInt(((_result5)?(1):(0)));
                return true;

            case TRANSACTION_sendMessagebySet:
                data.enforceInterface(DESCRIPTOR);
                // Arguments are read in the order the proxy wrote them: message first, then
                // charset.
                _arg0 = data.readString();
                _arg1 = data.readString();
                boolean _result4 = this.sendMessagebySet(_arg0,_arg1);
                reply.writeNoException();
                reply.writeInt(((_result4)?(1):(0)));
                return true;

            case TRANSACTION_socketDisconnect:
                data.enforceInterface(DESCRIPTOR);
                this.socketDisconnect();
                reply.writeNoException();
                return true;

            case TRANSACTION_isRegisterd:
                data.enforceInterface(DESCRIPTOR);
                boolean _result2 = this.isRegisterd();
                reply.writeNoException();
                reply.writeInt(_result2?(1):(0));
                return true;

            case TRANSACTION_setCIDEnable:
                data.enforceInterface(DESCRIPTOR);
                // Booleans arrive as ints, and any non-zero value is true.
                this.setCIDEnable(data.readInt() != 0);
                reply.writeNoException();
                return true;

            case TRANSACTION_getCIDNumber:
                data.enforceInterface(DESCRIPTOR);
                String _result6 = this.getCIDNumber();
                reply.writeNoException();
                reply.writeString(_result6);
                return true;

            case TRANSACTION_getCIDLine:
                data.enforceInterface(DESCRIPTOR);
                String _result3 = this.getCIDLine();
                reply.writeNoException();
                reply.writeString(_result3);
                return true;

            case TRANSACTION_setCIDSound:
                data.enforceInterface(DESCRIPTOR);
                this.setCIDSound(data.readInt() != 0);
                reply.writeNoException();
                return true;

            case TRANSACTION_setCIDVibe:
                data.enforceInterface(DESCRIPTOR);
                this.setCIDVibe(data.readInt() != 0);
                reply.writeNoException();
                return true;

            case TRANSACTION_isCIDOn:
                data.enforceInterface(DESCRIPTOR);
                boolean _result1 = this.isCIDOn();
                reply.writeNoException();
                reply.writeInt(_result1?(1):(0));
                return true;

            default:
                // Unknown codes go to Binder.onTransact, which handles the framework's own codes
                // and returns false for the rest.
                return super.onTransact(code, data, reply, flags);
        }
    }
}
}
