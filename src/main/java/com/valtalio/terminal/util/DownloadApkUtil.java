/*
 * Downloads an APK from the given URL, writes it to update.apk in the app's external files folder,
 * and starts the system installer on it. Both the failure toast from failed and the installer
 * start are posted to a main-looper handler, since toasts and activity starts belong on the main
 * thread.
 */
package com.valtalio.terminal.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.valtalio.terminal.App;
import com.valtalio.terminal.net.HttpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Downloads the update APK into the app's external files folder and hands it to the system
 * installer.
 */
public class DownloadApkUtil {

    public static void downloadBoboApk(String apkUrl) {
        final Context context = App.app();
        final Handler handler = new Handler(Looper.getMainLooper());
        HttpUtil.get(apkUrl, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                failed(handler, context);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx reply is closed to release its connection and reported as a failure.
                if (!response.isSuccessful()) {
                    response.close();
                    failed(handler, context);
                    return;
                }
                // The same name is used each time, so a new download overwrites the previous file.
                final File apk = new File(SdCardUtil.getExternalFilesDir(context), "update.apk");
                // try-with-resources closes both streams before the installer is posted, so it
                // sees the whole file.
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(apk)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) != -1; ) {
                        out.write(buf, 0, n);
                    }
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // getUriForFile needs a FileProvider registered under this authority whose
                        // paths cover the file; the installer gets a content URI rather than a
                        // file path.
                        intent.setDataAndType(FileProvider.getUriForFile(context, "com.valtalio.terminal.fileprovider", apk),
                                "application/vnd.android.package-archive");
                        // The grant lets the installer read that URI; NEW_TASK is needed because
                        // the context is the application, not an activity.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                });
            }
        });
    }

    static void failed(Handler handler, final Context context) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(context, "新版本下载失败");
            }
        });
    }
}
