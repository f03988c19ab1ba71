/*
 * Binder client for an open device identifier service, reading the identifier and a tracking-limit
 * flag through the wrapped IBinder. Both calls catch every Throwable and recycle their parcels
 * afterwards, so a failed call gives null or false instead of an exception.
 */
package com.dravavo.device;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

/**
 * Hand-written binder client; getOaid sends transaction code 1, isTrackingLimited code 2, with the
 * same interface token.
 */
public final class OpenDeviceIdProxy implements IInterface {

    private IBinder remote;


    public OpenDeviceIdProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }


    /**
     * A nonzero reply int (limited) gives true, 0 gives false; any throw gives false.
     */
    public boolean isTrackingLimited() {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // Starts as true so that only a reply int of exactly 0 clears it; any other value,
        // negatives included, means limited.
        boolean limited = true;
        try {
            data.writeInterfaceToken("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
            remote.transact(2, data, reply, 0);
            // Rethrows an exception from the remote side, which the catch turns into false.
            reply.readException();
            if (reply.readInt() == 0) {
                limited = false;
            }

        } catch (Throwable th) {
            limited = false;
        }
        data.recycle();
        reply.recycle();
        return limited;
    }

    public String getOaid() {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String oaid = null;
        try {
            data.writeInterfaceToken("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
            remote.transact(1, data, reply, 0);
            reply.readException();
            // oaid stays null when the call throws.
            oaid = reply.readString();
        } catch (Throwable th) {
            th.printStackTrace();
        }
        data.recycle();
        reply.recycle();
        return oaid;
    }
}
