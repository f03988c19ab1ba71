/*
 * Client side of a binder device-identifier service. Each getter writes the interface token, sends
 * a fixed transaction code through the wrapped IBinder, and reads one string from the reply. Any
 * exception during the call is logged and gives a null result, and both parcels are recycled on
 * every path.
 */
package com.dravavo.device;

import android.os.IBinder;
import android.os.Parcel;

public class DeviceIdInterfaceProxy implements IDeviceIdInterface {
    /**
     * Binder handle given at construction; the code shown only assigns it in the constructor.
     */
    private IBinder remote;

    public DeviceIdInterfaceProxy(IBinder remote) {
        this.remote = remote;
    }

    /**
     * 获取oaid
     */
    @Override
    public String getOaid() {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        String result;
        try {
            data.writeInterfaceToken("com.zui.deviceidservice.IDeviceidInterface");
            this.remote.transact(1, data, reply, 0);
            // Rethrows an exception that the remote side wrote into the reply, so it lands in the
            // catch and gives null.
            reply.readException();
            result = reply.readString();
            // The finally block still recycles both parcels after this return.
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        } finally {
            reply.recycle();
            data.recycle();
        }

        return result;
    }

    /**
     * 获取Udid
     */
    @Override
    public String getUdid() {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        String result;
        try {
            data.writeInterfaceToken("com.zui.deviceidservice.IDeviceidInterface");
            this.remote.transact(2, data, reply, 0);
            reply.readException();
            result = reply.readString();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        } finally {
            reply.recycle();
            data.recycle();
        }

        return result;
    }

    /**
     * 获取Property
     */
    @Override
    public String getProperty(String key) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        String result;
        try {
            data.writeInterfaceToken("com.zui.deviceidservice.IDeviceidInterface");
            // The key must follow the token, because the service reads fields in the order they
            // were written.
            data.writeString(key);
            this.remote.transact(5, data, reply, 0);
            reply.readException();
            result = reply.readString();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        } finally {
            reply.recycle();
            data.recycle();
        }

        return result;
    }


    @Override
    public IBinder asBinder() {
        return null;
    }
}
