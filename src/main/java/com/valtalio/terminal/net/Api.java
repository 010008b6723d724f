/*
 * Builds the server URLs and request parameters the client sends. Every endpoint is a path under
 * one base address, which the system property "api.url" can replace. The URL builders start from
 * wrapPath(), which adds the client identity, a millisecond timestamp and the stored session id
 * and user id. They append their own fields and then percent-encode the whole query, separators
 * included, behind the endpoint's trailing '?'. getArgs() carries the same identity fields as a
 * map that HttpUtil.post sends as a JSON body.
 */
package com.valtalio.terminal.net;

import com.valtalio.terminal.App;
import com.valtalio.terminal.util.DeviceUtil;
import com.valtalio.terminal.util.SpUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class Api {
    // The system property "api.url" points the app at another server, such as the stand-in in stubs/
    public final static String URL = System.getProperty("api.url", "https://api.vendor.example/api/cli/");
    /**
     * Endpoints without a trailing '?' are not combined with a query by any builder in this class.
     */
    public final static String URL_SIGNUP = URL + "signup.do";
    public final static String URL_LOGIN = URL + "login.do";
    public static final String URL_FINDPSD = URL + "updatepsd.do";
    public final static String URL_CHECK_VERSION = URL + "checkversion.do?";

    public final static String URL_GET_RECHARGE_ORDER = URL + "paymentorder.do";
    public final static String URL_GET_RECHARGE_AMOUNT = URL + "rechargeamount.do";
    public final static String URL_GET_AREAR_LIST = URL + "getstaticarea.do?";
    public final static String URL_GET_GAMELIST = URL + "getstaticgame.do";
    public static String URL_TESTDATA = URL + "tmpmaindata.do?";
    public final static String URL_WITHDRAW_LIST = URL + "widrawallist.do?";
    public final static String URL_RECHARGE_LIST = URL + "rechargelist.do?";
    public final static String URL_GET_BALANCE = URL + "getbalance.do?";

    public final static String URL_USER_INFO = URL + "getuserinfo.do?";
    public final static String URL_OVERVIEW_DATA = URL + "overviewdata.do?";
    public final static String URL_GET_PRODUCT_LABEL = URL + "productlist.do?";
    public final static String URL_GET_RENEW_AMOUNT = URL + "calrenew.do?";
    public final static String URL_ORDER_BUY_COMMIT = URL + "cardbuy.do";
    public final static String URL_ORDER_RENEW_COMMIT = URL + "cardrenew.do";
    public final static String URL_ORDER_TRIAL_ACTIVE = URL + "activetrialcard.do";
    public final static String URL_SHOP_INFO = URL + "shopinfo.do?";
    /**
     * Ends in "text=", so a caller must append the value itself; no builder here adds wrapPath()
     * to it.
     */
    public final static String URL_GEN_AFFI_QRCODE = URL + "affiqrcode.do?text=";
    public final static String URL_CHECK_ORDERNAME = URL + "checkorderexist.do?";
    public final static String URL_BINDING_RCODE = URL + "bindrcode.do";
    public final static String URL_BINDING_ALIPAY = URL + "alipaybinding.do";
    public final static String URL_RELEASE_CARD = URL + "releasecard.do";
    public final static String URL_RESET_SERIALNO=URL + "resetserialno.do";
    public final static String URL_DEL_ERROR_DEVICE = URL + "rverrordevice.do";
    public final static String URL_SEND_VERIFY_CODE = URL + "sendverifycode.do";
    public final static String URL_BINDING_PHONE = URL + "phonechange.do";
    public final static String URL_GET_INVITE_INFO = URL + "getaffiliates.do?";
    public final static String URL_HANDLE_WITHDRAW = URL + "withdrawal.do";
    public final static String URL_MYCENTER_INFO = URL + "mycenterinfo.do?";
    public final static String URL_SEND_CAPTCHA_CODE = URL + "sendcaptchacode.do?";
    public final static String URL_CARDORDER_LIST = URL + "cardorderlist.do?";
    public final static String URL_CARDRECORD_LIST = URL + "cardrecordlist.do?";

    /// external web pages
    public static final String TO_AFFILIATE_URL = "http://www.vendor.example/mobile/affiliates";
    public static final String TO_RECHARGE_AGREEMENT_URL = "http://www.vendor.example/rechargeagreement";
    public static final String TO_AGREEMENT_URL = "http://www.vendor.example/agreement";
    public static final String QQ_URL = "http://wpa.qq.com/msgrd?v=3&uin=10000&site=qq&menu=yes";

    /// request param name
    public static final String PRAM_USERNAME = "username";
    public static final String PRAM_PSD = "password";
    public static final String PRAM_SIGN = "sign";
    public static final String PRAM_PHONE = "phone";
    public static final String PRAM_VERIFY_CODE = "verifyCode";
    public static final String PRAM_NEW_PSD = "new_password";
    public static final String PRAM_VERIFY_CODE_TYPE = "type";
    public static final String PRAM_INVITE_CODE = "inviteCode";
    public static final String PRAM_OLD_PSD = "old_password";
    public static final String PRAM_CAPTCHA_CODE = "captchaCode";

    public static String getUrlTestdata() {
        // The query is encoded as one string, so "clitype=android&versionCode=…" goes out as
        // "clitype%3Dandroid%26versionCode%3D…" after the '?'.
        return URL_TESTDATA + encode(wrapPath().toString());
    }

    public static String getUrlCheckVersion() {
        return URL_CHECK_VERSION + encode(wrapPath().toString());
    }

    /**
     * phone and type are appended as given and are encoded together with the rest of the query; an
     * int captcha code appears as its decimal text.
     */
    public static final String getSendCatpchUrl(String phone,String type, int captchaCode){
        return URL_SEND_CAPTCHA_CODE + encode(wrapPath()
                    .append("&phone=").append(phone)
                    .append("&type=").append(type)
                    .append("&captchaCode=").append(captchaCode)
                .toString());
    }

    /**
     * A null filterValue or filterTag is appended as the text "null" by StringBuilder.
     */
    public static final String getCardOrderURL(int pageSize, int pageNo, String filterValue, String filterTag) {
        return URL_CARDORDER_LIST + encode(wrapPath()
                    .append("&pageSize=").append(pageSize)
                    .append("&pageNo=").append(pageNo)
                    .append("&filterValue=").append(filterValue)
                    .append("&filterTag=").append(filterTag)
                    .toString());
    }

    public static final String getUrlCardrecordList(int pageSize, int pageNo, String filterValue, String filterTag) {
        return URL_CARDRECORD_LIST + encode(wrapPath()
                    .append("&pageSize=").append(pageSize)
                    .append("&pageNo=").append(pageNo)
                    .append("&filterValue=").append(filterValue)
                    .append("&filterTag=").append(filterTag)
                    .toString());
    }

    public static String getUserInfo() {
        return URL_USER_INFO + encode(wrapPath().toString());
    }

    public static String getMycenterInfo() {
        return URL_MYCENTER_INFO + encode(wrapPath().toString());
    }

    public static String getUrlShopInfo() {
        return URL_SHOP_INFO + encode(wrapPath().toString());
    }

    public static String getUrlOverviewData() {
        return URL_OVERVIEW_DATA + encode(wrapPath().toString());
    }

    /**
     * id and num are passed as strings, so no range or format is checked here.
     */
    public static String getAreaList(String id, String num) {
        return URL_GET_AREAR_LIST + encode(wrapPath()
                    .append("&id=").append(id)
                    .append("&num=").append(num)
                .toString());
    }

    public static String getUrlProductLabel(String label) {
        return URL_GET_PRODUCT_LABEL + encode(wrapPath()
                    .append("&label=").append(label)
                .toString());
    }

    public static String getUrlRenewAmount(String label, int hour, int num, int oriNum, long oriEndTime) {
        // orinum is written before num, which differs from the parameter order; the server reads
        // names, not positions.
        return URL_GET_RENEW_AMOUNT + encode(wrapPath()
                    .append("&label=").append(label)
                    .append("&hour=").append(hour)
                    .append("&orinum=").append(oriNum)
                    .append("&num=").append(num)
                    .append("&oriendtime=").append(oriEndTime)
                .toString());
    }

    public static final String getUrlCheckOrdername(String oname) {
        return URL_CHECK_ORDERNAME + encode(wrapPath()
                    .append("&ordername=").append(oname)
                .toString());
    }

    public static final String getUrlWithdrawList(int pageIndex) {
        // Sends only pageNo; the page size is left to the server.
        return URL_WITHDRAW_LIST + encode(wrapPath().append("&pageNo=").append(pageIndex).toString());
    }

    public static final String getUrlRechargeList(int pageIndex, int pageSize) {
        return URL_RECHARGE_LIST + encode(wrapPath()
                    .append("&pageNo=").append(pageIndex)
                    .append("&pageSize=").append(pageSize)
                .toString());
    }

    public static final String getUrlGetBalance(){
        return URL_GET_BALANCE+encode(wrapPath().toString());
    }

    /**
     * Encodes as application/x-www-form-urlencoded, so spaces become '+'. If UTF-8 were
     * unsupported the query would be lost and the URL would end at its '?'.
     */
    static String encode(String s) {
        try {
            return URLEncoder.encode(s, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Each call reads the "sp_name_user" store again, so a new login is reflected in the next URL
     * without any reset. HttpUtil.extracTimestamp looks for the "rtimestamp" key in the encoded
     * form this produces.
     */
    static StringBuilder wrapPath() {
        // If the store has no "sessid", whatever getString returns is appended; a null becomes the
        // text "null".
        SpUtil sp = SpUtil.getSp("sp_name_user");
        return new StringBuilder(
                "clitype=" + "android")
                .append("&versionCode=").append(DeviceUtil.getVersionCode())
                .append("&packageName=").append(App.app().getPackageName())
                .append("&versionName=").append(DeviceUtil.getVersionName())
                .append("&rtimestamp=").append(System.currentTimeMillis())
                .append("&sessid=").append(sp.getString("sessid"))
                .append("&userid=").append(sp.getInt("userid"));
    }

    /**
     * Holds the same seven fields as wrapPath() for JSON bodies. Values are strings, so userid is
     * sent as "42", not 42. The map is new on each call, so callers may add their own fields to
     * it.
     */
    public static Map<String, String> getArgs() {
        Map<String, String> args = new HashMap<>();
        SpUtil sp = SpUtil.getSp("sp_name_user");
        args.put("userid", "" + sp.getInt("userid"));
        args.put("sessid", sp.getString("sessid"));
        args.put("clitype", "android");
        args.put("versionCode", "" + DeviceUtil.getVersionCode());
        args.put("packageName", App.app().getPackageName());
        args.put("versionName", DeviceUtil.getVersionName());
        // HashMap keeps no order, so the JSON field order is not fixed.
        args.put("rtimestamp", "" + System.currentTimeMillis());
        return args;
    }
}
