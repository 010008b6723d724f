/*
 * Response type whose data holds a single order_endtime, kept as a string rather than the long
 * used for times in CardOrderInfo. toString nests Item's own toString inside its output.
 */
package com.valtalio.terminal.model;

import com.valtalio.terminal.net.ResInfo;

public class ChatInfo extends ResInfo {
    Item data;
    public Item getData(){
        return data;
    }

    @Override
    public String toString() {
        return "ChatInfo{" +
                "data=" + data +
                '}';
    }

    public static class Item{
        public String order_endtime;

        @Override
        public String toString() {
            return "Item{" +
                    "order_endtime='" + order_endtime + '\'' +
                    '}';
        }
    }
}
