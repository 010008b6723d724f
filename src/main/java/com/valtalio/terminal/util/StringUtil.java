package com.valtalio.terminal.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringUtil {

    /** Formats epoch milliseconds in the device's time zone as "yyyy-MM-dd HH:mm:ss". */
    public static String formatTimestamp(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(millis));
    }

    /** Sum of a and b, for example a timestamp plus a duration in milliseconds. */
    public static long bigIntAdd(long a, long b) {
        return a + b;
    }

    /** True for null, "" or a string of only whitespace. */
    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
