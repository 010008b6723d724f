/*
 * Response type whose data is an Item of recharge parameters, every one a String, including the
 * timestamp.
 */
package com.valtalio.terminal.model;

import com.valtalio.terminal.net.ResInfo;

public class RechargeInfo extends ResInfo {
    Item data;
    public Item getData(){
        return data;
    }
    public static class Item{
        public String appid;
        public String noncestr;
        public String partnerid;
        public String prepayid;
        public String timestamp;
        public String sign;
        public String packagevalue;
        public String out_trade_no;
        /**
         * Kept apart from sign; the two are separate strings and neither is derived from the other
         * here.
         */
        public String ali_sign;

        /**
         * Prints every field except ali_sign.
         */
        @Override
        public String toString() {
            return "RechargeInfo{" +
                    "appid='" + appid + '\'' +
                    ", noncestr='" + noncestr + '\'' +
                    ", partnerid='" + partnerid + '\'' +
                    ", prepayid='" + prepayid + '\'' +
                    ", timestamp='" + timestamp + '\'' +
                    ", sign='" + sign + '\'' +
                    ", packagevalue='" + packagevalue + '\'' +
                    ", out_trade_no='" + out_trade_no + '\'' +
                    '}';
        }
    }

}
