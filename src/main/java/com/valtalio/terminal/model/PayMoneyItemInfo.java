/*
 * Response type whose data is a list of Items, each holding one money amount as a string.
 */
package com.valtalio.terminal.model;

import com.valtalio.terminal.net.ResInfo;

import java.util.List;

public class PayMoneyItemInfo extends ResInfo {
    List<Item> data;

    public List<Item> getData(){
        return data;
    }
    public static class Item{
        public String money;
    }
}
