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
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        boolean z = true;
        try {
            obtain.writeInterfaceToken("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
            remote.transact(2, obtain, obtain2, 0);
            obtain2.readException();
            if (obtain2.readInt() == 0) {
                z = false;
            }

        } catch (Throwable th) {
            z = false;
        }
        obtain.recycle();
        obtain2.recycle();
        return z;
    }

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
            th.printStackTrace();
        }
        obtain.recycle();
        obtain2.recycle();
        return str;
    }
}
