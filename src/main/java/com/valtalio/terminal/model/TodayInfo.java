/*
 * Plain holder for today's figures, one int count and two float amounts; it does not extend
 * ResInfo and is embedded in UserCenterInfo.Item.
 */
package com.valtalio.terminal.model;

public class TodayInfo {
    public int affiUsersToday;
    public float awardToday;//今日佣金
    public float expToday;//今日经验

    @Override
    public String toString() {
        return "TodayInfo{" +
                "affiUsersToday=" + affiUsersToday +
                ", awardToday=" + awardToday +
                ", expToday=" + expToday +
                '}';
    }
}
