package com.dravavo.util;

/**
 * Time values of VAST documents.
 */
public class TimeUtil {

    /**
     * A VAST offset "HH:MM:SS" or "HH:MM:SS.mmm" in whole seconds. A percentage ("10%") cannot be
     * told in seconds without the video's duration, so it counts as unusable like any other text:
     * the answer is then -1.
     */
    public static int parseOffset(String offset) {
        if (offset == null) {
            return -1;
        }
        String[] parts = offset.trim().split(":");
        if (parts.length != 3) {
            return -1;
        }
        try {
            // Fractional seconds are cut, not rounded: "00:01:05.900" gives 65. A fractional hour
            // or minute fails parseInt and gives -1.
            return Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60
                    + (int) Double.parseDouble(parts[2]);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
