/*
 * Centered dialog with two states: a progress message while work runs, then a completion message
 * with a hook animation. newInstance stores both texts in the arguments, and onCreateDialog binds
 * the views and fills in both texts at once. The caller later calls loadingComplete to swap from
 * the loading layout to the completion layout. The view fields are assigned only in
 * onCreateDialog, so loadingComplete works only after the dialog has been shown.
 */
package com.valtalio.terminal.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.valtalio.terminal.R;
import com.valtalio.terminal.ui.DrawHookView;

/**
 * OptLoadingDialog: 使用方法 如下代码
 * <p>
 * OptLoadingDialog dialog = OptLoadingDialog.newInstance("加载中", "加载成功");
 * dialog.show(activity.getFragmentManager(), null);
 */
public class OptLoadingDialog extends BaseDialogFragment {
  /**
   * Argument keys shared by newInstance and onCreateDialog; both names must match for the texts to
   * reach the views.
   */
  static final String PROGRESS_MEG = "progress_msg";
  static final String COMPLETE_MEG = "complete_msg";

  /**
   * Set in onAttach and used to read the display width when the dialog is sized.
   */
  Activity activity;
  View loadingView;
  DrawHookView hookAnimView;
  View complteView;
  TextView tvLoadingMsg;
  TextView tvCompleteMsgView;

  public static OptLoadingDialog newInstance(String progressMsg, String completeMsg) {
    OptLoadingDialog fragment = new OptLoadingDialog();
    Bundle args = new Bundle();
    args.putString(PROGRESS_MEG, progressMsg);
    args.putString(COMPLETE_MEG, completeMsg);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    this.activity = activity;
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_option_success, null, false);
    Dialog dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(rootView);
    dialog.setCanceledOnTouchOutside(true); // 外部点击取消

    // 设置弹出Dialog的大小和位置
    Window dlgWindow = dialog.getWindow();
    WindowManager.LayoutParams lp = dlgWindow.getAttributes();
    lp.gravity = Gravity.CENTER;
    // The width is the display width minus 180 px and the height is a fixed 280 px: a 1080 px
    // display gives a 900 × 280 px dialog.
    lp.width = activity.getWindowManager().getDefaultDisplay().getWidth() - 180;
    lp.height = 280;
    dlgWindow.setAttributes(lp);

    // 业务处理
    loadingView = rootView.findViewById(R.id.id_layout_loading);
    hookAnimView = (DrawHookView)rootView.findViewById(R.id.id_ok_anim_view);
    complteView = rootView.findViewById(R.id.id_layout_complete_anim);
    tvCompleteMsgView = (TextView)rootView.findViewById(R.id.id_complete_message);
    tvLoadingMsg = (TextView)rootView.findViewById(R.id.id_progress_message);

    String progressMsg = getArguments().getString(PROGRESS_MEG);
    String completeMsg = getArguments().getString(COMPLETE_MEG);

    // Concatenating with "" means a missing message is shown as the text "null" rather than
    // throwing.
    tvLoadingMsg.setText(progressMsg + "");
    tvCompleteMsgView.setText(completeMsg + "");

    return dialog;
  }

  /**
   * The loading layout becomes INVISIBLE rather than GONE, so it keeps its space while the
   * completion layout is shown. The hook animation then starts drawing.
   */
  public void loadingComplete() {
    loadingView.setVisibility(View.INVISIBLE);
    complteView.setVisibility(View.VISIBLE);
    hookAnimView.startAnim();
  }
}
