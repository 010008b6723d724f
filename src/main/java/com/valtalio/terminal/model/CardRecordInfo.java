/*
 * Paged response of card usage records, where each Item holds ids, card and order names, a time
 * span, ip, device details and region. PARENT_ITEM and CHILD_ITEM name the int values 0 and 1, and
 * each Item carries an int viewType and an isExpand flag beside the record data.
 */
package com.valtalio.terminal.model;

import com.valtalio.terminal.net.ResInfo;

import java.util.List;

public class CardRecordInfo extends ResInfo {
    public static final int PARENT_ITEM = 0;
    public static final int CHILD_ITEM = 1;
    int pageSize;
    int pageNo;
    List<Item> list;

    public List<Item> getList(){
        return list;
    }
    public int getPageSize(){
        return pageSize;
    }
    public int getPageNo(){
        return pageNo;
    }

    public static class Item{
        public int id;//记录id
        /**
         * serialno, devicemodel, devicelabel and uuid start as non-null strings, so calling
         * methods on them needs no null check unless something later assigns null.
         */
        public String serialno="";//卡号
        public String ordername;//订单名称
        public long startime;
        public long endtime;
        public String ip;
        public String devicemodel="";
        public String devicelabel="";
        public String uuid="";
        public int userid;
        public String area;//区域
        public String label;
        public String subname;//线路类型
        /**
         * Defaults to 0, which equals PARENT_ITEM; isExpand defaults to false.
         */
        public int viewType;
        public boolean isExpand;

        /**
         * Leaves out viewType and isExpand, so two records with the same data but different view
         * state print alike.
         */
        @Override
        public String toString() {
            return "Item{" +
                    "id= '" + id+
                    "'serialno='" + serialno + '\'' +
                    ", ordername='" + ordername + '\'' +
                    ", startime='" + startime + '\'' +
                    ", endtime='" + endtime + '\'' +
                    ", ip='" + ip + '\'' +
                    ", devicemodel='" + devicemodel + '\'' +
                    ", devicelabel='" + devicelabel + '\'' +
                    ", uuid='" + uuid + '\'' +
                    ", userid='" + userid + '\'' +
                    ", area='" + area + '\'' +
                    ", label='" + label + '\'' +
                    ", subname='" + subname + '\'' +
                    '}';
        }
    }
}
