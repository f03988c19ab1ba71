package com.dravavo.util;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Names of cached files.
 */
public class FileNameUtil {

    /**
     * The MD5 of the URL in hex, or the URL's hash code when MD5 is missing.
     */
    public static String fromUrl(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            // Signum 1 keeps the number positive, and %032x pads leading zeros so the name is
            // always 32 hex characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return String.valueOf(url.hashCode());
        }
    }
}
