/*
 * Server reply with one page of withdrawal records, nested one level under data. DataBean carries
 * the page number and the list, and each record carries its start and end times, amount, disPath
 * and state, all read through getters.
 */
package com.valtalio.terminal.model;

import com.valtalio.terminal.net.ResInfo;

import java.util.List;

/**
 * One page of withdrawal records.
 */
public class WithdrawInfo extends ResInfo {
    DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        int withdrawPageNo;
        List<WithdrawalsBean> withdrawals;

        public List<WithdrawalsBean> getWithdrawals() {
            return withdrawals;
        }

        public int getWithdrawPageNo() {
            return withdrawPageNo;
        }

        /**
         * One withdrawal record; its state is lower-case "success" when done, unlike the
         * upper-case "SUCCESS" of recharge records, so the two cannot share one comparison.
         */
        public static class WithdrawalsBean {
            long startime;
            float money;
            String disPath;
            long endtime;
            String state;//success 为完成

            public long getStartime() {
                return startime;
            }

            public float getMoney() {
                return money;
            }

            public String getDisPath() {
                return disPath;
            }

            public long getEndtime() {
                return endtime;
            }

            public String getState() {
                return state;
            }
        }
    }
}
