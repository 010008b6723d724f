/*
 * Turns an OkHttp reply into a call of onSuccess or onError on the Android main thread, so these
 * methods can touch views. Work on OkHttp's thread parses the JSON into the reply type and chooses
 * an outcome. A reply that parses but has retStatus other than 200 becomes an error. The outcome
 * is posted as a Message to a Handler bound to the main looper. That Handler holds this callback
 * and dispatches on the message code.
 */
package com.valtalio.terminal.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;

import com.valtalio.terminal.common.MyException;
import com.valtalio.terminal.util.GsonUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class HandlerCallback<T extends ResInfo> implements okhttp3.Callback {
    Class<T> clazz;

    /**
     * Created with each callback instance, so the Handler exists before OkHttp can call back, and
     * the callback may be constructed on any thread.
     */
    UIHandler<T> handler = new UIHandler<>(this);

    private static final int CALLBACK_SUCCESSFUL = 0x01;
    private static final int CALLBACK_FAILED = 0x02;

    public HandlerCallback(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Message.obtain reuses pooled messages instead of allocating a new one.
        Message message = Message.obtain();
        message.what = CALLBACK_FAILED;
        // The IOException text is not carried over, so onError receives an exception with no
        // message.
        message.obj = new MyException();
        handler.sendMessage(message);
    }

    @Override
    public void onResponse(Call call, @NonNull Response response) throws IOException {
        ResponseBody body = response.body();
        Message message = Message.obtain();
        if (body != null && response.isSuccessful()) {
            // Parsed here, off the main thread, so the UI thread only dispatches the result.
            T info = GsonUtil.getGson().fromJson(body.string(), clazz);
            // any status other than 200 is reported as an error
            if (info!=null&&info.getRetStatus()!=200){
                message.what=CALLBACK_FAILED;
                message.obj=new MyException(info.getRetMsg(),info.getRetStatus());
                handler.sendMessage(message);
                return;
            }
            // This branch is also taken when Gson returns null for an empty body, so onSuccess can
            // receive null.
            message.what = CALLBACK_SUCCESSFUL;
            message.obj = info;
            handler.sendMessage(message);
        } else {
            // Closing the unread body releases its connection.
            if (body != null) body.close();
            message.what = CALLBACK_FAILED;
            message.obj = new MyException(response.message());
            handler.sendMessage(message);
        }
    }

    public abstract void onSuccess(T result);

    public abstract void onError(MyException myException);

    private static class UIHandler<T extends ResInfo> extends Handler {

        // Held strongly: once OkHttp has handed over the reply, nothing else keeps the callback
        // until the main thread runs it.
        private HandlerCallback callback;

        public UIHandler(HandlerCallback<T> callback) {
            super(Looper.getMainLooper());
            this.callback = callback;
        }

        @Override
        public void handleMessage(Message msg) {
            // Handler's own handleMessage does nothing, so this call has no effect on dispatch.
            super.handleMessage(msg);
            switch (msg.what) {
                case CALLBACK_SUCCESSFUL:
                    // The callback is stored as a raw type, so this cast compiles. The object is
                    // the T parsed for this same callback.
                    callback.onSuccess((ResInfo) msg.obj);
                    break;
                case CALLBACK_FAILED:
                    callback.onError(((MyException) msg.obj));
                    // Codes other than the two above are ignored.
                    break;
            }
        }
    }
}
