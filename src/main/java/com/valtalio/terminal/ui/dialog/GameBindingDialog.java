/*
 * Bottom-sheet fragment that fetches a game list from the server and reports the game the user
 * taps. onAttach keeps the activity for sizing, and onCreateDialog builds the views and the
 * adapter. onStart then requests the list and fills that adapter, so it relies on onCreateDialog
 * having run first, as the fragment lifecycle ensures. A tapped row goes to the optional listener
 * set through setListener, and the dialog then closes itself.
 */
package com.valtalio.terminal.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.valtalio.terminal.R;
import com.valtalio.terminal.common.MyException;
import com.valtalio.terminal.model.GameListInfo;
import com.valtalio.terminal.net.Api;
import com.valtalio.terminal.net.HandlerCallback;
import com.valtalio.terminal.net.HttpUtil;
import com.valtalio.terminal.ui.adpter.GameBindingAdapter;
import com.valtalio.terminal.util.DeviceUtil;
import com.valtalio.terminal.util.ToastUtil;

/**
 * GameBindingDialog: 使用方法 如下代码
 * <p>
 * GameBindingDialog.newInstance()
 *     .setListener(new GameBindingDialog.OnClickListener() {
 *       @Override
 *       public void onCallback(GameListInfo.Bean gameBean) {
 *               Toast.makeText(context, "您点击了:" + gameBean.branchName, Toast.LENGTH_SHORT).show();
 *          }
 *     })
 *     .show(getChildFragmentManager(), null);
 */
public class GameBindingDialog extends BaseDialogFragment {

  /**
   * Set in onAttach and read in onCreateDialog for the screen width; attach always happens before
   * the dialog is created.
   */
  Activity activity;
  RecyclerView recyclerView;
  GameBindingAdapter adapter;
  OnClickListener listener;

  /**
   * No arguments are needed, so the bundle stays empty.
   */
  public static GameBindingDialog newInstance() {
    Bundle args = new Bundle();
    GameBindingDialog fragment = new GameBindingDialog();
    fragment.setArguments(args);
    return fragment;
  }

  public interface OnClickListener {
    void onCallback(GameListInfo.Bean gameBean);
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    this.activity = activity;
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_game_binding, null, false);
    Dialog dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(rootView);
    dialog.setCanceledOnTouchOutside(true); // 外部点击取消

    // 设置弹出Dialog的大小和位置
    Window dlgWindow = dialog.getWindow();
    WindowManager.LayoutParams lp = dlgWindow.getAttributes();
    lp.gravity = Gravity.BOTTOM;
    // The width is the screen width minus 100 px: on a 1080 px wide screen the sheet is 980 px.
    lp.width = DeviceUtil.getScreenWidth(activity) - 100;
    dlgWindow.setAttributes(lp);

    // 业务处理
    ((TextView)rootView.findViewById(R.id.dialog_title)).setText("绑定需要代理的应用");
    rootView.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });
    recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
    // The listener is null-checked, so it is optional. The dialog closes on every row tap, whether
    // or not a listener is set.
    adapter = new GameBindingAdapter(context, new GameBindingAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(GameListInfo.Bean bean) {
        if (listener != null)  {
          listener.onCallback(bean);
        }
        dismiss();
      }
    });
    recyclerView.setLayoutManager(new LinearLayoutManager(context));
    recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
    recyclerView.setAdapter(adapter);

    return dialog;
  }

  @Override
  public void onStart() {
    super.onStart();
    // onStart runs each time the fragment becomes visible again, so returning from the background
    // triggers a fresh request.
    loadGameList();
  }

  void loadGameList() {
    HttpUtil.get(Api.URL_GET_GAMELIST,
        new HandlerCallback<GameListInfo>(GameListInfo.class) {
          @Override
          public void onSuccess(GameListInfo data) {
            // Replaces the adapter's rows with the fetched list.
            adapter.setData(data.list);
          }

          // On error the list stays as it was, which is empty on the first load, and the error is shown.
          @Override
          public void onError(MyException ex) {
            ToastUtil.show(context, ex.getErrMsg() + "");
            checkException(ex);
          }
        });
  }

  /**
   * Returns this for chaining before show. The listener is only read when a row is tapped, so it
   * can be set or replaced at any point before that.
   */
  public GameBindingDialog setListener(OnClickListener listener) {
    this.listener = listener;
    return this;
  }

}
