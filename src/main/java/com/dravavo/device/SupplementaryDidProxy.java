/*
 * Binder client that reads one identifier string from a supplementary device-ID service through
 * the wrapped IBinder, returning null when the call throws.
 */
package com.dravavo.device;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public final class SupplementaryDidProxy implements IInterface {

    private IBinder remote;


    public SupplementaryDidProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }


    public String getDid() {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String did = null;
        try {
            data.writeInterfaceToken("com.asus.msa.SupplementaryDID.IDidAidlInterface");
            remote.transact(3, data, reply, 0);
            // The string is read only after readException finds no remote error, and the parcels
            // are recycled after the catch either way.
            reply.readException();
            did = reply.readString();
        } catch (Throwable th) {
            th.printStackTrace();
        }
        data.recycle();
        reply.recycle();
        return did;
    }
}
