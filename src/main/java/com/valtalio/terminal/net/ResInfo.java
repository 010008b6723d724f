package com.valtalio.terminal.net;

/**
 * Base type for JSON replies. Gson fills retStatus and retMsg, and HandlerCallback treats any
 * retStatus other than 200 as an error.
 */
public class ResInfo {
    int retStatus;
    /**
     * Starts as "" so a reply without retMsg yields an empty message rather than null.
     */
    String retMsg = "";


    public int getRetStatus() {
        return retStatus;
    }

    public String getRetMsg() {
        return retMsg;
    }

    @Override
    public String toString() {
        return "ResInfo{" +
                "retStatus=" + retStatus +
                ", retMsg='" + retMsg + '\'' +
                '}';
    }
}
