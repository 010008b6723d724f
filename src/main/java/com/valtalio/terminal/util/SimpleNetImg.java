package com.valtalio.terminal.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An ImageView that downloads its picture from a URL. A failed download leaves the view as it was.
 */
public class SimpleNetImg extends AppCompatImageView {

    public SimpleNetImg(Context context) {
        super(context);
    }

    public SimpleNetImg(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleNetImg(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Fetches and decodes the image on a background thread, then shows it on the main thread. */
    public void setImageURL(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                if (bitmap == null) return;
                post(new Runnable() {
                    @Override
                    public void run() {
                        setImageBitmap(bitmap);
                    }
                });
            }
        }, "SimpleNetImg").start();
    }

    private static Bitmap download(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogUtil.e("SimpleNetImg", "HTTP " + conn.getResponseCode());
                return null;
            }
            InputStream in = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            LogUtil.e("SimpleNetImg", e.toString());
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
