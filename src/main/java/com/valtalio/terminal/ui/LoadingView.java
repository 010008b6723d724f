/*
 * Switches a page between loading, retry, empty and error states by toggling the visibility of
 * views found by fixed ids, either under a given root view or in an activity. The outer container
 * shows or hides everything. Inside it, the progress bar and the retry panel take turns. The show
 * methods change only what they name, so text, listeners and the retry button keep whatever an
 * earlier call set.
 */
package com.valtalio.terminal.ui;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valtalio.terminal.R;

public class LoadingView {

    View layout;
    ProgressBar progressBar;
    View retryLayout;
    TextView tvDesc;
    ImageView imageView;
    Button btnRetry;

    public LoadingView(View layout) {
        // The field takes the loading container found under the parameter. The other views are
        // looked up from that same root, not from the container.
        this.layout = layout.findViewById(R.id.id_layout_page_loading);
        progressBar = layout.findViewById(R.id.id_progress_bar);
        retryLayout = layout.findViewById(R.id.id_layout_retry);
        tvDesc = layout.findViewById(R.id.tv_embarrass_desc);
        imageView = layout.findViewById(R.id.tmp_img_embarrass);
        btnRetry = layout.findViewById(R.id.btn_embarrass_desc);
    }

    public LoadingView(Activity activity) {
        this.layout = activity.findViewById(R.id.id_layout_page_loading);
        progressBar = activity.findViewById(R.id.id_progress_bar);
        retryLayout = activity.findViewById(R.id.id_layout_retry);
        tvDesc = activity.findViewById(R.id.tv_embarrass_desc);
        imageView = activity.findViewById(R.id.tmp_img_embarrass);
        btnRetry = activity.findViewById(R.id.btn_embarrass_desc);
    }

    public void hideLoading() {
        layout.setVisibility(View.GONE);
    }

    public void showLoading() {
        layout.setVisibility(View.VISIBLE);
    }

    public void showRetry(View.OnClickListener onClickListener) {
        retryLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        retryLayout.setOnClickListener(onClickListener);
    }

    /**
     * This overload also reveals the button and replaces the description; the shorter overload
     * leaves both as they were.
     */
    public void showRetry(String retryDesc, View.OnClickListener onClickListener, View.OnClickListener onClickListenerBtn) {
        retryLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        btnRetry.setVisibility(View.VISIBLE);
        retryLayout.setOnClickListener(onClickListener);
        btnRetry.setOnClickListener(onClickListenerBtn);
        tvDesc.setText(retryDesc);
    }

    public void showEmpty() {
        retryLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        tvDesc.setText("暂无数据");
    }

    /**
     * Hiding the retry panel brings the progress bar back for a new load.
     */
    public void hideRetry() {
        retryLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }


    public void showError() {
        retryLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }


}
