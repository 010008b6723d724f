/*
 * Response type whose data wraps a single float balance.
 */
package com.valtalio.terminal.model;

import com.valtalio.terminal.net.ResInfo;

public class BalanceInfo extends ResInfo{
    public Bean data;

    public static class Bean {
        public float balance;
    }
}
