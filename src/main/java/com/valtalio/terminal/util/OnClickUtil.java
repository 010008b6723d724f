package com.valtalio.terminal.util;

/**
 * Guards against double taps. State is shared by every caller.
 */
public class OnClickUtil {

    private static boolean clicked;
    private static long lastClickTime;

    /**
     * True when called again within the given seconds of the last click let through (the caller
     * should then ignore this click); otherwise records this click and returns false.
     */
    public static synchronized boolean isMostPost(long seconds) {
        long now = System.currentTimeMillis();
        long elapsed = now - lastClickTime;
        if (clicked && elapsed >= 0 && elapsed < seconds * 1000L) {
            return true;
        }
        clicked = true;
        lastClickTime = now;
        return false;
    }
}
