package com.dravavo.device;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

/**
 * Hand-written binder client; only transaction code 3 of the remote interface is used.
 */
public final class SupplementaryDidProxy implements IInterface {

    private IBinder remote;


    public SupplementaryDidProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }


    /**
     * Returns the string reply of transaction 3, or null if the call throws.
     */
    public String getDid() {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        String str = null;
        try {
            obtain.writeInterfaceToken("com.asus.msa.SupplementaryDID.IDidAidlInterface");
            remote.transact(3, obtain, obtain2, 0);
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
