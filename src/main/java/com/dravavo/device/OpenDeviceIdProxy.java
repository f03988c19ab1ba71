package com.dravavo.device;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

/**
 * Hand-written binder client; both calls send transaction code 1 with the same interface token.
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
     * The default of true holds only while the reply int is 0; a nonzero int or any throw gives
     * false.
     */
    public boolean isTrackingLimited() {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        boolean z = true;
        try {
            obtain.writeInterfaceToken("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
            remote.transact(1, obtain, obtain2, 0);
            obtain2.readException();
            if (obtain2.readInt() != 0) {
                z = false;
            }

        } catch (Throwable th) {
            // After a throw the parcels are recycled here and again below.
            obtain.recycle();
            obtain2.recycle();
            z = false;
        }
        obtain.recycle();
        obtain2.recycle();
        return z;
    }

    /**
     * Uses the same transaction code as isTrackingLimited, so the reply is read as a string
     * instead of an int.
     */
    public String getOaid() {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        String str = null;
        try {
            obtain.writeInterfaceToken("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
            remote.transact(1, obtain, obtain2, 0);
            obtain2.readException();
            str = obtain2.readString();
        } catch (Throwable th) {
            obtain.recycle();
            obtain2.recycle();
            th.printStackTrace();
        }
        obtain.recycle();
        obtain2.recycle();
        return str;
    }
}
