/*
 * Forwards rotation changes to a remote watcher: each onRotationChanged call packs the interface
 * token and the rotation int into a pooled Parcel and sends it one-way with code 1 through the
 * IBinder given to the constructor.
 */
package android.view;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class RotationWatcherProxy implements IRotationWatcher {
    // The remote reference returned by the service.
    private IBinder remote;
    /**
     * Accepts a remote reference, returned typically through a service call.
     * @param remote remote reference.
     */
    RotationWatcherProxy(IBinder remote) {
        this.remote = remote;
    }
    public String getInterfaceDescriptor() {
        return "android.view.IRotationWatcher";
    }
    @Override
    public IBinder asBinder() {
        return remote;
    }
    // Calls the "onRotationChanged()" method.
    @Override
    public void onRotationChanged(int rotation) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            // Written first; the receiver checks this token before reading the rotation.
            data.writeInterfaceToken("android.view.IRotationWatcher");
            // Passed through unchanged; no range is checked here, so any int reaches the receiver.
            data.writeInt(rotation);
            // One-way call: returns without waiting, so there is no reply parcel; code 1 must
            // match the receiver's dispatch.
            remote.transact(1, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            // Recycled in finally so the pooled parcel goes back even if transact throws.
            data.recycle();
        }
    }
}
