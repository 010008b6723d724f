/*
 * Runs a slide-to-match image check tied to a code that is requested from the server.
 * onCreateDialog draws a random code and requests it for the given phone and type. On success it
 * stores the returned sign and loads a bundled image into SwipeCaptchaView. Dragging the SeekBar
 * moves the piece and releasing it asks the view to match. A match hands code and sign to the
 * OnListener and closes the dialog, while a miss rebuilds the puzzle.
 */
package com.valtalio.terminal.ui.dialog;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.valtalio.terminal.R;
import com.valtalio.terminal.common.MyException;
import com.valtalio.terminal.model.CaptchaInfo;
import com.valtalio.terminal.net.Api;
import com.valtalio.terminal.net.HandlerCallback;
import com.valtalio.terminal.net.HttpUtil;
import com.valtalio.terminal.util.Utils;
import com.mcxtzhang.captchalib.SwipeCaptchaView;

public class CaptchaDialog extends BaseDialogFragment {

    OnListener listener;
    SeekBar mSeekBar;
    SwipeCaptchaView mSwipeCaptchaView;
    /**
     * Starts empty and is replaced only when requestCode succeeds, so onMatched receives "" if
     * that request failed or has not returned.
     */
    String sign = "";

    /**
     * phone and type are read back in onCreateDialog and passed unchanged into the code request
     * URL.
     */
    public static CaptchaDialog newInstance(String phone, String type) {
        Bundle args = new Bundle();
        args.putString("phone", phone);
        args.putString("type", type);
        CaptchaDialog dialog = new CaptchaDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public CaptchaDialog setListener(OnListener listener) {
        this.listener = listener;
        return this;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View view = LayoutInflater.from(context).inflate(R.layout.catcha_layout, null, false);

        final Dialog dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // A tap outside closes the dialog without calling the listener.
        dialog.setCanceledOnTouchOutside(true);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);


        // This value goes to the request URL and to onMatched, so it is the code the server signs.
        final int code = Utils.getRandom();
        Bundle args = getArguments();
        final String phone = args.getString("phone");
        final String type = args.getString("type");

        mSwipeCaptchaView = view.findViewById(R.id.swipeCaptchaView);
        mSeekBar = view.findViewById(R.id.dragBar);

        view.findViewById(R.id.btnChange).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });

        mSwipeCaptchaView.setOnCaptchaMatchCallback(new SwipeCaptchaView.OnCaptchaMatchCallback() {
            @Override
            public void matchSuccess(SwipeCaptchaView swipeCaptchaView) {
                // The bar is locked so further drags cannot trigger matching again before dismiss.
                mSeekBar.setEnabled(false);

                if (listener != null) {
                    listener.onMatched(code, sign);
                }
                dismiss();
            }

            @Override
            public void matchFailed(SwipeCaptchaView swipeCaptchaView) {

                Toast.makeText(context, "验证失败", Toast.LENGTH_SHORT).show();
                // A miss only rebuilds the image puzzle; code and sign stay the same and no new
                // server request is made.
                refresh();
            }
        });

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mSwipeCaptchaView.setCurrentSwipeValue(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The bar's max is reset to the view's max swipe value at each touch, so progress
                // maps one to one onto the view's swipe value.
                mSeekBar.setMax(mSwipeCaptchaView.getMaxSwipeValue());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Matching runs only when the drag is released, not while dragging.
                mSwipeCaptchaView.matchCaptcha();
            }
        });

        // The request is made once per dialog creation; neither the change button nor a failed
        // match repeats it.
        requestCode(phone, type, code);

        return dialog;
    }

    /**
     * Builds a fresh puzzle and returns the slider to zero with it enabled again, undoing the lock
     * set on a match.
     */
    void refresh(){
        // 1.先重新生成验证码图片
        mSwipeCaptchaView.createCaptcha();
        // 2.归位滑块视图
        mSeekBar.setEnabled(true);
        mSeekBar.setProgress(0);
    }


    void requestCode(final String phone, final String type, final int code) {

        String urlCode = Api.getSendCatpchUrl(phone, type, code);
        HttpUtil.get(urlCode, new HandlerCallback<CaptchaInfo>(CaptchaInfo.class) {
            @Override
            public void onSuccess(CaptchaInfo resInfo) {
                // sign is stored before the image loads, so it is already set by the time the
                // puzzle can be matched.
                sign = resInfo.getData().sign;

                // The image is a bundled drawable, not server data; createCaptcha runs after
                // setImageBitmap, once the image is in the view.
                Glide.with(context).load(R.drawable.img_capcha).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {

                        mSwipeCaptchaView.setImageBitmap(resource);
                        mSwipeCaptchaView.createCaptcha();

                    }
                });

            }

            // On error sign stays "" and no image is loaded; the user is told why.
            @Override
            public void onError(MyException e) {
                Toast.makeText(context, e.getErrMsg() + "", Toast.LENGTH_SHORT).show();
            }
        });

    }


    /**
     * code is the random value sent in the request and sign is the value taken from its response.
     */
    public interface OnListener {
        void onMatched(int code, String sign);
    }

}
