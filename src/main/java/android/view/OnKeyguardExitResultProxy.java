/*
 * Sends the keyguard-exit outcome to a remote receiver. The proxy holds the IBinder it was built
 * with and turns each onKeyguardExitResult call into a one-way transaction carrying the interface
 * token and the success flag. Nothing is read back, so the caller never learns whether the
 * receiving side handled it.
 */
package android.view;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Proxy that forwards onKeyguardExitResult to a remote receiver over Binder.
 */
class OnKeyguardExitResultProxy implements IOnKeyguardExitResult {
    // The remote reference returned by the service.
    private IBinder remote;
    /**
     * Accepts a remote reference, returned typically through a service call.
     * @param remote remote reference.
     */
    OnKeyguardExitResultProxy(IBinder remote) {
        this.remote = remote;
    }
    /**
     * Returns the same string that onKeyguardExitResult writes as its interface token; the two
     * must stay identical.
     */
    public String getInterfaceDescriptor() {
        return "android.view.IOnKeyguardExitResult";
    }
    @Override
    public IBinder asBinder() {
        return remote;
    }
    // Calls the "onKeyguardExitResult()" method.
    @Override
    public void onKeyguardExitResult(boolean success) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.view.IOnKeyguardExitResult");
            // The boolean travels as an int: 1 for true, 0 for false.
            data.writeInt((success) ? 1 : 0);
            // One-way call: returns without waiting, so there is no reply parcel; code 1 must
            // match the receiver's dispatch.
            remote.transact(1, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }
}
