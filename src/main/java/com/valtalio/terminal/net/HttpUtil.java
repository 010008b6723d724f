/*
 * Sends HTTP requests through one shared OkHttp client, created on first use. Results come back
 * asynchronously to the callback the caller supplies. GET requests carry their data in the URL
 * that Api builds. POST requests send a string map as a JSON body. A helper pulls the timestamp
 * back out of an encoded query string.
 */
package com.valtalio.terminal.net;

import com.valtalio.terminal.util.GsonUtil;
import com.valtalio.terminal.util.LogUtil;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class HttpUtil {
    private static OkHttpClient mOkHttpClient;
    public final static MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    static OkHttpClient getHttp() {
        // Made on first use and then reused, so every request shares one connection pool. Connect
        // times out after 15 s, and read and write each after 10 s.
        mOkHttpClient = mOkHttpClient != null ? mOkHttpClient : new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();
        return mOkHttpClient;
    }

    public static void get(String url, Callback callback) {
        // the query carries the session id, so only the part before it is logged
        int queryStart = url != null ? url.indexOf('?') : -1;
        LogUtil.e("http", queryStart >= 0 ? url.substring(0, queryStart) : url);
        Request request = new Request.Builder()
                .url(url).build();
        // enqueue returns at once, and the callback is invoked later from OkHttp's thread pool.
        getHttp().newCall(request).enqueue(callback);
    }

    public static void post(String url, Map<String, String> args, Callback callback) {
        // Gson turns the map into a flat JSON object, such as {"userid":"42","sessid":"…"}.
        RequestBody body = RequestBody.create(JSON, GsonUtil.getGson().toJson(args));
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        getHttp().newCall(request).enqueue(callback);
    }

    // skips "rtimestamp" and the URL-encoded '=' ("%3D"), then reads the 13-digit millisecond value
    static String extracTimestamp(String url) {
        // "rtimestamp" is 10 characters and "%3D" is 3, hence 11 + 2. For example, if the key
        // starts at index 100, the value spans 113 to 126.
        int from = url.indexOf("rtimestamp") + 11 + 2;
        int to = from + 13;
        return url.substring(from, to);
    }

}
