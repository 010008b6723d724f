/*
 * Paged response holding pageSize, pageNo and a list of CardOrderInfo.Item, all package-private
 * and exposed through getters only.
 */
package com.valtalio.terminal.model;

import com.valtalio.terminal.net.ResInfo;

import java.util.List;

public class CardOrderList extends ResInfo {
    int pageSize;
    int pageNo;
    List<CardOrderInfo.Item> list;

    public List<CardOrderInfo.Item> getList(){
        return list;
    }
    public int getPageSize(){
        return pageSize;
    }
    public int getPageNo(){
        return pageNo;
    }
}
