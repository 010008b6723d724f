/*
 * Recognises 11-digit strings starting with 1 and masks their middle digits for display, e.g.
 * 13812345678 becomes 138****5678; other text is shown unchanged.
 */
package com.valtalio.terminal.util;

import android.widget.TextView;

public class PhoneNumberUtils {
    public static void setUserName (String input, TextView textView) {
        if (isPhoneNumber(input)) {
            textView.setText(hidePhoneNumber(input));
        } else {
            textView.setText(input);
        }
    }

    public static boolean isPhoneNumber (String number) {
        if (number != null && !number.equals("")) {
            return number.matches("[1]\\d{10}");
        } else {
            return false;
        }
    }

    public static String hidePhoneNumber (String number) {
        if (number == null) return "";
        // Keeps the first three characters and everything from index 7, replacing indices 3 to 6
        // with four asterisks.
        return number.substring(0, 3) + "****" + number.substring(7);
    }

    public static String hidePhoneNumber2(String phone) {
        if(isPhoneNumber(phone)) {
            return hidePhoneNumber(phone);
        }
        return phone;
    }
}
