package com.valtalio.terminal.model;

import com.valtalio.terminal.net.ResInfo;

/**
 * Reply of calrenew.do: the price of a renewal, in yuan.
 */
public class RenewAmountInfo extends ResInfo {
    public Bean data;

    public static class Bean {
        public int money;
    }
}
