/*
 * Response type for the shop page, whose data bundles one Board and a list of product Items.
 * ShopInfoItem holds a Board field and an Item field next to a viewType.
 */
package com.valtalio.terminal.model;

import com.valtalio.terminal.net.ResInfo;

import java.util.List;

public class ShopInfo extends ResInfo {

    Data data;
    public Data getData(){
        return data;
    }

    public static class Data {
        public Board board;
        public List<Item> products;
    }
    public static class Board {
        public String content;
        public String url;
        public String action;
        /**
         * An int rather than a boolean; this class attaches no meaning to particular values.
         */
        public int visible;
        public String title; // 标题
        /**
         * Colours are kept as strings; nothing here parses or checks them.
         */
        public String titleColor; // 标题颜色
        public String contentColor; // 内容颜色

        /**
         * Leaves out title, titleColor and contentColor.
         */
        @Override
        public String toString() {
            return "Board{" +
                    ", content='" + content + '\'' +
                    ", url='" + url + '\'' +
                    ", action='" + action + '\'' +
                    ", visible=" + visible +
                    '}';
        }
    }
    public static class Item{
        public int productid;
        public String name;
        /**
         * pname and psubName sit beside name and subname as separate strings; nothing in this
         * class links them.
         */
        public String pname;
        public int price;
        public int minnum;
        public int onsale;
        public String label;
        public String description;
        public String psubName;
        public int dsctPrice;
        public int hasActivity;//是否有活动
        public int hour;
        public String subname;

        /**
         * Leaves out productid, pname, psubName, dsctPrice and hasActivity.
         */
        @Override
        public String toString() {
            return "Item{" +
                    ", price=" + price +
                    ", minnu,=" + minnum +
                    ", label='" + label + '\'' +
                    ", name='" + name + '\'' +
                    ", hour='" + hour + '\'' +
                    ", subname='" + subname + '\'' +
                    ", onsale=" + onsale +
                    ", description='" + description + '\'' +
                    '}';
        }
    }
}
