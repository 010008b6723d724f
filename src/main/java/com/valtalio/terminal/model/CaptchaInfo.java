/*
 * Response type whose data holds a sign and a timestamp, both strings; data is package-private and
 * read only through getData, and toString prints both fields.
 */
package com.valtalio.terminal.model;

import com.valtalio.terminal.net.ResInfo;

public class CaptchaInfo extends ResInfo {
    Item data;
    public Item getData(){
        return data;
    }
    public static class Item{
        public String sign;
        public String timestamp;
        @Override
        public String toString() {
            return "Item{" +
                    "sign='" + sign + '\'' +
                    ", timestamp='" + timestamp + '\'' +
                    '}';
        }
    }
}
