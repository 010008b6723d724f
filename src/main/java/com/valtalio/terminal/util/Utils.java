/*
 * Masks phone-like strings and makes six-digit random numbers.
 */
package com.valtalio.terminal.util;

import android.text.TextUtils;

public class Utils {

    public static String getPhone(String s) {
        // Indices 3 to 6 become asterisks; null, empty or input of up to six characters is
        // returned as is.
        if (TextUtils.isEmpty(s) || s.length() <= 6) return s;

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (i >= 3  && i <= 6) {
                sb.append('*');
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public static int getRandom() {
        // Scales [0,1) to [100000,1000000), so the result runs from 100000 to 999999.
        return (int) ((Math.random() * 9 + 1) * 100000);
    }
}
