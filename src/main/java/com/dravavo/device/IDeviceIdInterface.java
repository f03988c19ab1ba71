/*
 * Identifier lookups offered by a binder service, implemented by DeviceIdInterfaceProxy.
 */
package com.dravavo.device;

import android.os.IInterface;

public interface IDeviceIdInterface extends IInterface {
    String getOaid();

    String getUdid();

    String getProperty(String key);
}
