package com.valtalio.terminal.util;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.bumptech.glide.Glide;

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

    /** Loads the image through Glide, as the app's other network images are. */
    public void setImageURL(String url) {
        Glide.with(getContext()).load(url).asBitmap().into(this);
    }
}
