/*
 * Logs error-level messages, writing the text "null" for a null message.
 */
package com.valtalio.terminal.util;

import android.util.Log;

public class LogUtil {

    public static void e(String tag, String msg) {
        Log.e(tag, msg == null ? "null" : msg);
    }
}
