/*
 * Response type nesting a product catalogue: data is a Product holding a list of Items and a long
 * timestamp. Each Item gives a product id, name, label, int price and dsctPrice, minnum, onsale
 * and hasActivity kept as ints, an hour and a labelName.
 */
package com.valtalio.terminal.model;

import com.valtalio.terminal.net.ResInfo;

import java.util.List;

public class ProductInfo extends ResInfo {
    Product data;
    public Product getData(){
        return data;
    }
    /**
     * Fields are package-private; callers read them through getList and getTimestamp.
     */
    public static class Product{
        List<Item> list;
        long timestamp;

        public List<Item> getList(){
            return list;
        }
        public long getTimestamp(){
            return timestamp;
        }

    }
    public static class Item{
        public int productid;
        public String name;
        public int price;
        public int minnum;
        public int onsale;
        public String label;
        public int dsctPrice;
        public int hasActivity;//是否有活动
        public int hour;
        public String labelName;

        /**
         * Prints every Item field.
         */
        @Override
        public String toString() {
            return "Item{" +
                    "productid=" + productid +
                    ", name='" + name + '\'' +
                    ", price=" + price +
                    ", minnum=" + minnum +
                    ", onsale=" + onsale +
                    ", label='" + label + '\'' +
                    ", dsctPrice=" + dsctPrice +
                    ", hasActivity=" + hasActivity +
                    ", hour=" + hour +
                    ", labelName='" + labelName + '\'' +
                    '}';
        }
    }
}
