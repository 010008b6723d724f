/*
 * Row wrapper pairing a viewType with board and goods slots; the three view type values are static
 * but not final, so they can't serve as switch case labels.
 */
package com.valtalio.terminal.model;

public class ShopInfoItem {
    public static int VIEW_TYPE_GOODS = 0;// 独立商品
    public static int VIEW_TYPE_BOARD = 1; // 公告
    public static int VIEW_TYPE_GROUP_GOODS = 2; // 分组的商品
    public int viewType;
    public ShopInfo.Board board;
    public ShopInfo.Item goods; // 单个商品
}
