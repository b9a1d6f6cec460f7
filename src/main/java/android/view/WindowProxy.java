/*
 * Sends window events to a remote IWindow through the IBinder given to the constructor, one method
 * per event. Every method follows the same steps: obtain a pooled Parcel, write the interface
 * token, write the arguments, call transact one-way with its own code, and recycle the parcel in
 * finally. No reply parcel is used, so none of these calls returns data or learns whether the
 * receiver handled it. Codes run from 1 for executeCommand to 10 for
 * dispatchSystemUiVisibilityChanged, independent of the order the methods appear in.
 */
package android.view;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

/**
 * Proxy for a remote window: every call is one-way, writes the interface token first, then writes
 * arguments in the exact order the receiver reads them.
 */
class WindowProxy implements IWindow {
    // The remote reference returned by the service.
    private IBinder remote;
    /**
     * Accepts a remote reference, returned typically through a service call.
     * @param remote remote reference.
     */
    WindowProxy(IBinder remote) {
        // The reference is stored as given and every later call transacts on it, so a null here
        // fails on the first call rather than at construction.
        this.remote = remote;
    }
    public String getInterfaceDescriptor() {
        // Must equal the token each method writes with writeInterfaceToken.
        return "android.view.IWindow";
    }
    @Override
    public IBinder asBinder() {
        // Hands back the wrapped reference itself, not a new object.
        return remote;
    }
    // Calls the "closeSystemDialogs()" method.
    @Override
    public void closeSystemDialogs(String reason) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.view.IWindow");
            // Parcel.writeString also accepts null, so a missing reason is sent rather than
            // rejected.
            data.writeString(reason);
            // Each method has its own code, 1 to 10 across this class; changing one sends the call
            // to a different method on the receiver.
            remote.transact(6, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            // Recycling in finally returns the parcel to the pool even when transact throws.
            data.recycle();
        }
    }
    // Calls the "dispatchAppVisibility()" method.
    @Override
    public void dispatchAppVisibility(boolean visible) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.view.IWindow");
            // Same 1/0 encoding used for every boolean in this class.
            data.writeInt((visible) ? 1 : 0);
            // Code 3 belongs to dispatchAppVisibility; being one-way, the change of visibility is
            // never confirmed back to the caller.
            remote.transact(3, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }
    // Calls the "dispatchDragEvent()" method.
    @Override
    public void dispatchDragEvent(DragEvent event) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.view.IWindow");
            // A nullable object is preceded by a presence flag, 1 or 0; for null only the 0 is
            // written, so the receiver skips reading an object.
            if (event != null) {
                data.writeInt(1);
                event.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            remote.transact(9, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }
    // Calls the "dispatchGetNewSurface()" method.
    @Override
    public void dispatchGetNewSurface() throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.view.IWindow");
            // Takes no arguments, so the parcel carries only the interface token.
            remote.transact(4, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }
    // Calls the "dispatchSystemUiVisibilityChanged()" method.
    @Override
    public void dispatchSystemUiVisibilityChanged(
        int seq,
        int globalUi,
        int localValue,
        int localChanges
    ) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.view.IWindow");
            // The four ints are read back by position only, so seq, globalUi, localValue and
            // localChanges must keep this order.
            data.writeInt(seq);
            data.writeInt(globalUi);
            data.writeInt(localValue);
            data.writeInt(localChanges);
            remote.transact(10, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }
    // Calls the "dispatchWallpaperCommand()" method.
    @Override
    public void dispatchWallpaperCommand(
        String action,
        int x,
        int y,
        int z,
        Bundle extras,
        boolean sync
    ) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.view.IWindow");
            data.writeString(action);
            // x, y and z follow the action string; none of them is range-checked.
            data.writeInt(x);
            data.writeInt(y);
            data.writeInt(z);
            // extras may be null; sync is written after its flag and data, matching the receiver's
            // read order.
            if (extras != null) {
                data.writeInt(1);
                extras.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            // Written whether or not extras was null, so the receiver always finds sync in the
            // last slot.
            data.writeInt((sync) ? 1 : 0);
            remote.transact(8, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }
    // Calls the "dispatchWallpaperOffsets()" method.
    @Override
    public void dispatchWallpaperOffsets(
        float x,
        float y,
        float xStep,
        float yStep,
        boolean sync
    ) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.view.IWindow");
            // Floats go through writeFloat, not writeInt, so the receiver must read them as floats
            // in this exact sequence: x, y, xStep, yStep.
            data.writeFloat(x);
            data.writeFloat(y);
            data.writeFloat(xStep);
            data.writeFloat(yStep);
            // Four floats precede the sync flag; swapping any pair would silently swap values on
            // the receiving side.
            data.writeInt((sync) ? 1 : 0);
            remote.transact(7, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }
    // Calls the "executeCommand()" method.
    @Override
    public void executeCommand(String command, String parameters,
                                                                  ParcelFileDescriptor descriptor) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.view.IWindow");
            // command and parameters go before the descriptor flag; either string may be null.
            data.writeString(command);
            data.writeString(parameters);
            if (descriptor != null) {
                data.writeInt(1);
                // Flags 0 leave out PARCELABLE_WRITE_RETURN_VALUE, so writing does not close the
                // descriptor and the caller still owns it.
                descriptor.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            // executeCommand uses code 1; the descriptor, when present, is written into the parcel
            // after the two strings.
            remote.transact(1, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }
    // Calls the "resized()" method.
    @Override
    public void resized(
        int w,
        int h,
        Rect contentInsets,
        Rect visibleInsets,
        boolean reportDraw,
        Configuration newConfig
    ) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.view.IWindow");
            // Width and height go first as plain ints, before any of the flagged blocks.
            data.writeInt(w);
            data.writeInt(h);
            // contentInsets, visibleInsets and newConfig each have their own presence flag, so any
            // may be null independently of the others.
            if (contentInsets != null) {
                data.writeInt(1);
                contentInsets.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            if (visibleInsets != null) {
                data.writeInt(1);
                visibleInsets.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            // reportDraw sits between the two inset blocks and the config block; its position is
            // part of the wire layout.
            data.writeInt((reportDraw) ? 1 : 0);
            // newConfig comes last, after reportDraw, so a null config still adds one int, the 0
            // flag, at the end.
            if (newConfig != null) {
                data.writeInt(1);
                newConfig.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            // Example: resized(w, h, null, r, true, null) leaves token, w, h, 0, 1, the fields of
            // r, 1, 0 in the parcel, which the receiver walks in the same order.
            remote.transact(2, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }
    // Calls the "windowFocusChanged()" method.
    @Override
    public void windowFocusChanged(boolean hasFocus, boolean touchEnabled) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.view.IWindow");
            // hasFocus precedes touchEnabled; both are sent as 1 or 0.
            data.writeInt((hasFocus) ? 1 : 0);
            data.writeInt((touchEnabled) ? 1 : 0);
            // Code 5; like every call here it returns without waiting for the receiver.
            remote.transact(5, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }
}
