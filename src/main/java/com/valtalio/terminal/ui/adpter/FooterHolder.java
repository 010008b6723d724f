/*
 * Holds the footer row's progress bar and message, which MainAdapter shows or changes according to
 * its isNoData flag.
 */
package com.valtalio.terminal.ui.adpter;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valtalio.terminal.R;

public class FooterHolder extends BaseViewHolder {
    ProgressBar progressBar;
    TextView message;

    public FooterHolder(View view) {
        super(view);
        progressBar = view.findViewById(R.id.item_footer_progress);
        message = view.findViewById(R.id.item_footer_message);
    }
}
