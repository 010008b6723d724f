/*
 * Tests the network layer directly. Api builds URLs and argument maps from the signed-in session,
 * HttpUtil sends them through OkHttp, and HandlerCallback hands on either the parsed reply or a
 * MyException. PhoneNumberUtils' phone check and mask are tested too. send() runs each request and
 * returns whatever reached the callback; a reply, a refusal and a dead port cover the three
 * outcomes.
 */
package com.valtalio.terminal;

import android.os.Looper;

import com.valtalio.terminal.common.MyException;
import com.valtalio.terminal.model.BalanceInfo;
import com.valtalio.terminal.model.UserInfo;
import com.valtalio.terminal.net.Api;
import com.valtalio.terminal.net.HandlerCallback;
import com.valtalio.terminal.net.HttpUtil;
import com.valtalio.terminal.net.ResInfo;

import org.junit.Test;

import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.OkHttpClient;

import static com.valtalio.terminal.util.PhoneNumberUtils.hidePhoneNumber;
import static com.valtalio.terminal.util.PhoneNumberUtils.isPhoneNumber;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The rules under the account jobs: Api's query and args, HandlerCallback's delivery, phone checks. */
public class NetRulesTest extends AppTestBase {

    /** Jobs 2-25: the query is URL-encoded once as a whole and carries the session; getArgs too. */
    @Test
    public void apiQueryEncodedOnceWithSessionAndFields() {
        // Signing in first supplies the session id and user id that the query and getArgs carry.
        signIn();
        String url = Api.getCardOrderURL(18, 2, "上海 线路", "ordername");
        assertTrue(url.startsWith(Api.URL_CARDORDER_LIST));
        String query = url.substring(Api.URL_CARDORDER_LIST.length());
        // The query after the base URL must be a single encoded token, with no raw '&', '=' or
        // space. It must also contain no "%25", which a second encoding would produce: a space
        // becomes %20 once, and %2520 twice.
        assertFalse(query, query.contains("&") || query.contains("=") || query.contains(" ") || query.contains("%25"));

        Map<String, String> fields = new HashMap<>();
        // A single decode gives back "key=value&key=value"; each pair is split at its first '='.
        for (String pair : URLDecoder.decode(query, StandardCharsets.UTF_8).split("&")) {
            fields.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        assertEquals("test-session", fields.get("sessid"));
        assertEquals("10001", fields.get("userid"));
        assertEquals("android", fields.get("clitype"));
        assertEquals("18", fields.get("pageSize"));
        assertEquals("2", fields.get("pageNo"));
        // The space and the Chinese text come back intact after that one decode.
        assertEquals("上海 线路", fields.get("filterValue"));
        assertEquals("ordername", fields.get("filterTag"));

        Map<String, String> args = Api.getArgs();
        assertEquals("10001", args.get("userid"));
        assertEquals("test-session", args.get("sessid"));
    }

    /** Jobs 1-25: a 200 reply, a refusal and a network failure reach the callback, with a GC in between. */
    @Test
    public void handlerCallbackDeliversReplyRefusalAndFailure() throws Exception {
        signIn();
        // With null args, send() uses a GET request; the 1000 matches the server's balance.
        BalanceInfo balance = (BalanceInfo) send(Api.getUrlGetBalance(), null, BalanceInfo.class);
        assertEquals(1000f, balance.data.balance, 0f);

        Map<String, String> args = Api.getArgs();
        args.put("phone", "13800000001");
        args.put("password", "0123456789abcdef0123456789abcdef");
        // Credentials the server rejects produce status 201 and its message, delivered as a
        // MyException instead of a reply.
        MyException refused = (MyException) send(Api.URL_LOGIN, args, UserInfo.class);
        assertEquals("账号或密码错误", refused.getErrMsg());
        assertEquals(201, refused.getStatusCode());

        // Nothing listens on port 1 of loopback, so the request fails with NETWORK_ERROR and
        // status 0.
        MyException down = (MyException) send("http://127.0.0.1:1/api/cli/getbalance.do", null, ResInfo.class);
        assertEquals(MyException.NETWORK_ERROR, down.getErrMsg());
        assertEquals(0, down.getStatusCode());
    }

    /** Jobs 1, 3, 20 check the phone with isPhoneNumber; the mine tab masks it with hidePhoneNumber. */
    @Test
    public void phoneNumbersCheckedAndMasked() {
        assertTrue(isPhoneNumber("13800000001"));
        // Null, empty, a leading 2, twelve digits, a letter and a +86 prefix are all rejected.
        for (String bad : new String[]{null, "", "23800000001", "138000000012", "1380000000a", "+8613800000"}) {
            assertFalse(bad, isPhoneNumber(bad));
        }
        // Eleven digits keep the first 3 and the last 4, and the middle 4 become asterisks.
        assertEquals("138****0001", hidePhoneNumber("13800000001"));
    }

    /**
     * Sends the request and returns what reached the callback: the reply or the MyException. Holds
     * no reference to the callback, and runs a GC once the reply waits on the main looper and
     * OkHttp's thread has let go of it.
     */
    private static Object send(String url, Map<String, String> args, Class<? extends ResInfo> cls) throws Exception {
        AtomicReference<Object> out = new AtomicReference<>();
        if (args == null) {
            HttpUtil.get(url, callback(cls, out));
        } else {
            HttpUtil.post(url, args, callback(cls, out));
        }
        // getHttp is private, so reflection is used to reach the OkHttpClient and its dispatcher's
        // thread pool.
        Method getHttp = HttpUtil.class.getDeclaredMethod("getHttp");
        getHttp.setAccessible(true);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ((OkHttpClient) getHttp.invoke(null)).dispatcher().executorService();
        long end = System.currentTimeMillis() + 10_000;
        // Loops until something is queued on the main looper and no OkHttp thread is still
        // running, and fails after 10 seconds.
        while (shadowOf(Looper.getMainLooper()).isIdle() || pool.getActiveCount() > 0) {
            if (System.currentTimeMillis() > end) fail("no reply posted");
            Thread.sleep(10);
        }
        // Garbage is collected while the only reference to the callback is held by the queued
        // reply, so delivery is checked to survive it.
        System.gc();
        await(() -> out.get() != null);
        return out.get();
    }

    /**
     * Both outcomes write into the same reference, so send() returns either the parsed reply of
     * type T or the MyException.
     */
    private static <T extends ResInfo> HandlerCallback<T> callback(Class<T> cls, AtomicReference<Object> out) {
        return new HandlerCallback<T>(cls) {
            @Override
            public void onSuccess(T result) {
                out.set(result);
            }

            @Override
            public void onError(MyException e) {
                out.set(e);
            }
        };
    }
}
