/*
 * Tests three vendor device-id proxies against in-process Binders built by service. Each proxy
 * writes an interface token and calls a transaction code. The Binder checks the token and answers
 * by code from an array. When answers are present the ids come back. When a service reports an
 * exception for every code, each getter gives null or false.
 */
package com.dravavo.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdProxyTest {
    /**
     * Interface tokens the Binders enforce; a proxy that writes a different token makes
     * enforceInterface throw.
     */
    private static final String ZUI = "com.zui.deviceidservice.IDeviceidInterface";
    private static final String HUAWEI = "com.uodis.opendevice.aidl.OpenDeviceIdentifierService";
    private static final String ASUS = "com.asus.msa.SupplementaryDID.IDidAidlInterface";

    /**
     * A vendor service: checks the interface token, answers transaction code c with answers[c]
     * (a String, an int, or a Map looked up with the key the caller sent) and reports an error for
     * codes it does not know.
     */
    private static IBinder service(final String token, final Object... answers) {
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                data.enforceInterface(token);
                // Codes past the end of the array, and every code of a service made with no
                // answers, get an exception reply.
                if (code >= answers.length) {
                    reply.writeException(new SecurityException("denied"));
                } else if (answers[code] instanceof Map) {
                    reply.writeNoException();
                    // The proxy's argument follows the token, so this reads the key the caller
                    // passed and answers its value, or null.
                    reply.writeString((String) ((Map<?, ?>) answers[code]).get(data.readString()));
                } else if (answers[code] instanceof Integer) {
                    reply.writeNoException();
                    reply.writeInt((Integer) answers[code]);
                } else {
                    reply.writeNoException();
                    reply.writeString((String) answers[code]);
                }
                return true;
            }
        };
    }

    @Test
    public void idsComeBackFromTheirServices() {
        // The index is the transaction code; user codes start at 1, so index 0 is a null filler.
        // Here codes 1, 2 and 5 give the OAID, the UDID and the property lookup.
        DeviceIdInterfaceProxy zui = new DeviceIdInterfaceProxy(service(ZUI, null, "zui-oaid", "zui-udid", null, null,
                Collections.singletonMap("key", "zui-prop")));
        assertEquals("zui-oaid", zui.getOaid());
        assertEquals("zui-udid", zui.getUdid());
        assertEquals("zui-prop", zui.getProperty("key"));

        // Code 2 answers an int: 1 means tracking is limited and 0 means it is not.
        OpenDeviceIdProxy limited = new OpenDeviceIdProxy(service(HUAWEI, null, "hw-oaid", 1));
        assertEquals("hw-oaid", limited.getOaid());
        assertTrue(limited.isTrackingLimited());
        assertFalse(new OpenDeviceIdProxy(service(HUAWEI, null, "hw-oaid", 0)).isTrackingLimited());

        // This proxy asks for its id with code 3.
        assertEquals("asus-did", new SupplementaryDidProxy(service(ASUS, null, null, null, "asus-did")).getDid());
    }

    @Test
    public void failingServiceGivesNull() {
        // No answers, so every call gets the exception reply.
        DeviceIdInterfaceProxy zui = new DeviceIdInterfaceProxy(service(ZUI));
        assertNull(zui.getOaid());
        assertNull(zui.getUdid());
        assertNull(zui.getProperty("key"));
        OpenDeviceIdProxy huawei = new OpenDeviceIdProxy(service(HUAWEI));
        assertNull(huawei.getOaid());
        // A failed int call counts as not limited.
        assertFalse(huawei.isTrackingLimited());
        assertNull(new SupplementaryDidProxy(service(ASUS)).getDid());
        // Each parcel goes back to the pool once, so Parcel logs no second recycle.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> String.valueOf(log.msg).contains("recycle twice")));
    }
}
