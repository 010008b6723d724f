/*
 * Bottom sheet offering two actions for an invite reward: move it to the balance or withdraw it to
 * Alipay. newInstance stores the amount and account in the arguments, and onCreateDialog reads
 * them. A positive amount turns the Alipay row into a red status line with no click handler;
 * otherwise a tap on that row calls the listener. The balance row always calls the listener and
 * then closes the dialog.
 */
package com.valtalio.terminal.ui.dialog;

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

public class InviteOptDialog extends BaseDialogFragment {

  /**
   * The click handlers call this without a null check, so setListener must be called before the
   * user can tap a row.
   */
  OnClickListener listener = null;

  public static InviteOptDialog newInstance(float awardCurr, String accountAli) {
    Bundle args = new Bundle();
    args.putFloat("awardCurr", awardCurr);
    args.putString("accountAli", accountAli);

    InviteOptDialog fragment = new InviteOptDialog();
    fragment.setArguments(args);
    return fragment;
  }

  public interface OnClickListener {
    void transToBalance();
    void transToAlipay();
  }


  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_invite_opt, null, false);
    Dialog dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(rootView);
    dialog.setCanceledOnTouchOutside(true); // 外部点击取消

    // 设置弹出Dialog的大小和位置
    Window dlgWindow = dialog.getWindow();
    WindowManager.LayoutParams lp = dlgWindow.getAttributes();
    lp.gravity = Gravity.BOTTOM;
    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
    dlgWindow.setAttributes(lp);

    // 业务处理
    TextView transToBalance = (TextView)rootView.findViewById(R.id.id_to_balance);
    TextView transToAlipay = (TextView)rootView.findViewById(R.id.id_to_alipay);

    // A missing key defaults to 0, which keeps the Alipay row clickable.
    float awardCurr = getArguments().getFloat("awardCurr", 0);
    String accountAli = getArguments().getString("accountAli");
    if (awardCurr > 0) {
      // The format receives the amount and the account in that order; for example, 12.5 and the
      // stored account fill the string's first and second placeholders.
      transToAlipay.setText(String.format(context.getResources().getString(R.string.applying_withdraw), awardCurr, accountAli));
      transToAlipay.setTextColor(context.getResources().getColor(R.color.red1));
    } else {
      // Unlike the balance row, this row leaves the dialog open after calling the listener.
      transToAlipay.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          listener.transToAlipay();
        }
      });
    }


    transToBalance.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
            listener.transToBalance();
            dismiss();
      }
    });

    return dialog;
  }

  public InviteOptDialog setListener(OnClickListener listener) {
    this.listener = listener;
    return this;
  }


}
