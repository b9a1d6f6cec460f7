package android.view;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class t implements IRotationWatcher {
    // The remote reference returned by the service.
    private IBinder a;
    /**
     * Accepts a remote reference, returned typically through a service call.
     * @param remote remote reference.
     */
    t(IBinder remote) {
        this.a = remote;
    }
    public String a() {
        return "android.view.IRotationWatcher";
    }
    @Override
    public IBinder asBinder() {
        return a;
    }
    // Calls the "onRotationChanged()" method.
    @Override
    public void onRotationChanged(int rotation) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            // Written first; the receiver checks this token before reading the rotation.
            data.writeInterfaceToken("android.view.IRotationWatcher");
            data.writeInt(rotation);
            // One-way call: returns without waiting, so there is no reply parcel; code 1 must
            // match the receiver's dispatch.
            a.transact(1, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }
}
