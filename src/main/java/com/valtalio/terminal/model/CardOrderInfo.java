/*
 * Response type for one card order, whose data is an Item with owner uid, names, label, start and
 * end times, quantities and four status totals. CardOrderList reuses the same Item type for its
 * pages.
 */
package com.valtalio.terminal.model;

import com.valtalio.terminal.net.ResInfo;

public class CardOrderInfo extends ResInfo {
    Item data;
    public Item getData(){
        return data;
    }

    @Override
    public String toString() {
        return "CardOrderInfo{" +
                "data=" + data +
                '}';
    }

    public static class Item{
        public int uid;
        public String name;
        public String ordername;
        public String orderpsd;
        public String label;
        public long startime;
        public long endtime;
        public int num;
        public int numAvailable;//可用数量
        /**
         * Defaults to 0 when nothing assigns it.
         */
        public int viewType=0;

        /**
         * Four separate counters; nothing in this class makes allTotal equal the sum of the other
         * three.
         */
        public int allTotal;
        public int onlineTotal;
        public int errorTotal;
        public int expireTotal;

        /**
         * Prints every Item field except name.
         */
        @Override
        public String toString() {
            return "Item{" +
                    "uid=" + uid +
                    ", ordername='" + ordername + '\'' +
                    ", orderpsd='" + orderpsd + '\'' +
                    ", label='" + label + '\'' +
                    ", startime=" + startime +
                    ", endtime=" + endtime +
                    ", num=" + num +
                    ", numAvailable=" + numAvailable +
                    ", viewType=" + viewType +
                    ", allTotal=" + allTotal +
                    ", onlineTotal=" + onlineTotal +
                    ", errorTotal=" + errorTotal +
                    ", expireTotal=" + expireTotal +
                    '}';
        }
    }
}
