/*
 * Response type for version data: its Item holds newVersion and versionName strings, an int
 * versionCode, a downloadUrl and tips text.
 */
package com.valtalio.terminal.model;

import com.valtalio.terminal.net.ResInfo;

public class VersionInfo extends ResInfo {
    Item data;
    public Item getData(){
        return data;
    }
    public static class Item{
        public String newVersion;
        /**
         * An int like BuildConfig.VERSION_CODE, so the two can be compared numerically, unlike the
         * string name fields.
         */
        public int versionCode;
        public String versionName;
        public String downloadUrl;
        public String tips;
        @Override
        public String toString() {
            return  "VersionInfo{" +
                    "newVersion='" + newVersion + '\'' +
                    ", versionCode='" + versionCode + '\'' +
                    ", versionName='" + versionName + '\'' +
                    ", downloadUrl='" + downloadUrl + '\'' +
                    ", tips='" + tips + '\'' +
                    '}';
        }
    }

}
