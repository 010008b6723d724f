package com.valtalio.terminal.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import okhttp3.ResponseBody;

/**
 * Downloads the update APK into the app's external files folder and hands it to the system
 * installer.
 */
public class DownloadApkUtil {

    /**
     * Must match the provider authority in the manifest.
     */
    public static final String FILE_PROVIDER_AUTHORITY = "com.valtalio.terminal.fileprovider";
    static final String APK_MIME = "application/vnd.android.package-archive";
    static final String APK_NAME = "update.apk";

    static final String MSG_FAILED = "新版本下载失败，请稍后重试";

    public static void downloadBoboApk(String apkUrl) {
        final Context context = App.app();
        final Handler handler = new Handler(Looper.getMainLooper());
        final File dir = SdCardUtil.getExternalFilesDir(context);

        toast(handler, context, "开始下载新版本");
        try {
            HttpUtil.get(apkUrl, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogUtil.e("DownloadApkUtil", e.toString());
                    toast(handler, context, MSG_FAILED);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    ResponseBody body = response.body();
                    try {
                        if (!response.isSuccessful() || body == null) {
                            LogUtil.e("DownloadApkUtil", "http " + response.code());
                            toast(handler, context, MSG_FAILED);
                            return;
                        }
                        final File apk = save(body.byteStream(), dir);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                install(context, apk);
                            }
                        });
                    } catch (IOException e) {
                        LogUtil.e("DownloadApkUtil", e.toString());
                        toast(handler, context, MSG_FAILED);
                    } finally {
                        response.close();
                    }
                }
            });
        } catch (IllegalArgumentException e) {
            // A null or malformed URL is refused by the request builder before any call is made.
            LogUtil.e("DownloadApkUtil", e.toString());
            toast(handler, context, MSG_FAILED);
        }
    }

    /**
     * Writes to a temporary file first, so a broken download never replaces the APK name.
     */
    static File save(InputStream in, File dir) throws IOException {
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File tmp = new File(dir, APK_NAME + ".tmp");
        File apk = new File(dir, APK_NAME);
        OutputStream out = new FileOutputStream(tmp);
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } finally {
            out.close();
            in.close();
        }
        if ((apk.exists() && !apk.delete()) || !tmp.renameTo(apk)) {
            throw new IOException("cannot rename " + tmp);
        }
        return apk;
    }

    static void install(Context context, File apk) {
        try {
            Uri uri = FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, apk);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, APK_MIME);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (IllegalArgumentException | ActivityNotFoundException e) {
            // No matching provider path, or no installer on the device.
            LogUtil.e("DownloadApkUtil", e.toString());
            ToastUtil.show(context, "无法打开安装程序");
        }
    }

    static void toast(Handler handler, final Context context, final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(context, msg);
            }
        });
    }
}
