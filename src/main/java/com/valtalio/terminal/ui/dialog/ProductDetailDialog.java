/*
 * Centered dialog that shows a title above a detail list, one row per '#'-separated piece of the
 * content. newInstance puts both strings into the arguments, and onCreateDialog reads them to fill
 * the views. onAttach keeps the activity so the width can be derived from the screen width. The
 * close button is the only in-dialog control, and a touch outside also dismisses.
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
import android.widget.ListView;
import android.widget.TextView;

import com.valtalio.terminal.App;
import com.valtalio.terminal.R;
import com.valtalio.terminal.ui.adpter.UpdateInfoAdapter;
import com.valtalio.terminal.util.DeviceUtil;

public class ProductDetailDialog extends BaseDialogFragment {

  Activity activity;

  public static ProductDetailDialog newInstance(String title, String content) {
    Bundle args = new Bundle();
    args.putString("title", title);
    args.putString("content", content);
    ProductDetailDialog fragment = new ProductDetailDialog();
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
    View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_product_detail, null, false);
    Dialog dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(rootView);
    dialog.setCanceledOnTouchOutside(true); // 外部点击取消

    // 设置弹出Dialog的大小和位置
    Window dlgWindow = dialog.getWindow();
    WindowManager.LayoutParams lp = dlgWindow.getAttributes();
    lp.gravity = Gravity.CENTER;
    // On a 1080 px wide screen the dialog is 980 px wide.
    lp.width = DeviceUtil.getScreenWidth(activity) - 100;
    dlgWindow.setAttributes(lp);


    // 业务处理
    TextView titleView = (TextView)rootView.findViewById(R.id.dialog_title);
    ListView contentView = (ListView) rootView.findViewById(R.id.id_listview);

    Bundle args = getArguments();
    // Prefixing "" turns a missing title into the text "null".
    titleView.setText("" + args.getString("title"));
    String detail = args.getString("content");
    // With null content no adapter is set, so the list stays empty. Content "A#B#C" gives three
    // rows.
    if (detail != null) {
      // 详情内容按 # 分行显示
      UpdateInfoAdapter updateInfoAdapter = new UpdateInfoAdapter(App.app(), detail.split("#"));
      contentView.setAdapter(updateInfoAdapter);
    }

    rootView.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });

    return dialog;
  }
}
