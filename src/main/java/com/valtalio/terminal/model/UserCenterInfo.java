/*
 * Response type whose data combines a UserEntity, a TodayInfo, an int minWithDrawAward and an
 * affiUrl string.
 */
package com.valtalio.terminal.model;

import com.valtalio.terminal.net.ResInfo;

public class UserCenterInfo extends ResInfo {

    public Item data;

    public static class Item{
        public UserEntity userInfo;
        public TodayInfo todayInfo;
        public int minWithDrawAward;
        public String affiUrl;
    }
}
