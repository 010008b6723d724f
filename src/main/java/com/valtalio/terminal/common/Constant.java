/*
 * Holds server host strings and named string constants shared across the app; BASE is the same
 * value as API_HOST, while HOST is a separate host.
 */
package com.valtalio.terminal.common;

public class Constant {

    public static final String API_HOST = "https://www.proxyvendor.example";
  public static final String HOST = "https://api.proxyvendor.example";
    public static final String BASE = API_HOST;
    /**
     * Not final, so code elsewhere can reassign it at runtime.
     */
    public static String WX_APP_ID = "";
  public final static String WX_BIND_RESULT = "com.valtalio.terminal_subscribe";
  public final static String PAY_RESULT = "com.valtalio.terminal_payresult";
}
