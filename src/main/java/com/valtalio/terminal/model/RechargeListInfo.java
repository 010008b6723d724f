/*
 * Server reply with one page of recharge records: the page number and a list of entries, each with
 * start and end times, amount, payment channel and state, all read through getters.
 */
package com.valtalio.terminal.model;

import com.valtalio.terminal.net.ResInfo;

import java.util.List;

/**
 * One page of recharge records.
 */
public class RechargeListInfo extends ResInfo {
    int pageNo;
    List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public int getPageNo() {
        return pageNo;
    }

    /**
     * One recharge record; type and state hold the server's strings as sent, so compare them with
     * the same case, such as upper-case "SUCCESS" here.
     */
    public static class ListBean {
        long startime;
        float money;
        String type;//alipay 支付宝；wxpay 微信
        long endtime;
        String state;//SUCCESS 为完成

        public long getStartime() {
            return startime;
        }

        public float getMoney() {
            return money;
        }

        public String getType() {
            return type;
        }

        public long getEndtime() {
            return endtime;
        }

        public String getState() {
            return state;
        }
    }
}
