/*
 * Adapts an OkHttp callback so a successful HTTP reply is parsed by Gson into the caller's reply
 * type and passed to onSuccess, and any other outcome is passed to onError. Both methods run on
 * OkHttp's worker thread, not the UI thread. Unlike HandlerCallback, it does not check retStatus.
 */
package com.valtalio.terminal.net;

import android.support.annotation.NonNull;

import com.valtalio.terminal.common.MyException;
import com.valtalio.terminal.util.GsonUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class AsyncCallback<T extends ResInfo> implements Callback {
    /**
     * The target type for Gson, passed in because type erasure removes T at runtime.
     */
    Class<T> clazz;

    public AsyncCallback(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    public void onFailure(Call call, @NonNull IOException e) {
        onError(new MyException(e.getMessage()));
    }

    @Override
    public void onResponse(Call call, @NonNull Response response) throws IOException {
        ResponseBody body = response.body();
        if (body != null && response.isSuccessful()) {
            // body.string() reads and closes the body. If the body is empty, Gson can return null,
            // which is passed on as the result.
            onSuccess(GsonUtil.getGson().fromJson(body.string(), clazz));
        } else {
            // Closing the unread body releases its connection.
            if (body != null) body.close();
            onError(new MyException(response.message()));
        }
    }

    public abstract void onSuccess(T result);

    public abstract void onError(MyException myException);
}
