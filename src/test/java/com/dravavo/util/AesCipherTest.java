package com.dravavo.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;

import java.security.GeneralSecurityException;

import org.junit.Test;

public class AesCipherTest {
    private static final String IV = "0123456789abcdef";

    @Test
    public void decryptReturnsTheDataOnlyWithTheSameKey() throws Exception {
        byte[] data = "{\"adid\":\"ad-1\",\"price\":1.5}".getBytes("UTF-8");
        byte[] sealed = AesCipher.encrypt(IV, "k3y-of-16-bytes!", data);
        assertArrayEquals(data, AesCipher.decrypt(IV, "k3y-of-16-bytes!", sealed));
        assertThrows(GeneralSecurityException.class, () -> AesCipher.decrypt(IV, "another-16-byte!", sealed));
    }
}
