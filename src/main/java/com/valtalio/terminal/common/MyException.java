package com.valtalio.terminal.common;

/**
 * An error reported to the screens: a message to show and the server's status code (0 when the
 * error did not come from the server).
 */
public class MyException extends Exception {

    /** Message of the no-argument form, used when the request could not reach the server. */
    public static final String NETWORK_ERROR = "网络连接失败，请检查网络";

    private final String errMsg;
    private final int statusCode;

    public MyException() {
        this(NETWORK_ERROR);
    }

    public MyException(String msg) {
        this(msg, 0);
    }

    public MyException(String msg, int statusCode) {
        super(msg);
        this.errMsg = msg;
        this.statusCode = statusCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
