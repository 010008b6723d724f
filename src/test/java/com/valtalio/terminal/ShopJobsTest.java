/*
 * Robolectric tests of the shop tab, buying a card, the contact sheet, the app update flow, and
 * the TmpMainActivity home and centre tabs, all run against the shared `server`. Most tests sign
 * in, start an activity, act on its views, then check both the UI and the server's data. `network`
 * sets the connection type before the update tests and clears FileProvider's cached roots. `shown`
 * finds the newest plain dialog window holding a given view. `buy` waits out OnClickUtil's
 * one-second tap guard, and `awaitStarted` polls for the next started activity.
 */
package com.valtalio.terminal;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.valtalio.terminal.net.Api;
import com.valtalio.terminal.ui.activity.BindPhoneActivity;
import com.valtalio.terminal.ui.activity.LoginActivity;
import com.valtalio.terminal.ui.activity.MainActivity;
import com.valtalio.terminal.ui.activity.RechargeActivity;
import com.valtalio.terminal.ui.activity.RechargeListActivity;
import com.valtalio.terminal.ui.dialog.DialogUtils;
import com.valtalio.terminal.ui.test.TmpMainActivity;
import com.valtalio.terminal.util.DownloadApkUtil;
import com.valtalio.terminal.util.OnClickUtil;
import com.valtalio.terminal.util.SpUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.ZipInputStream;

import standin.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 10, 11, 12, 23 and 26: the shop, buying, contact, update and the review home. */
public class ShopJobsTest extends AppTestBase {

    /** Job 10: the buy tab shows the board and the goods grouped by label; 详情 lists the description's lines. */
    @Test
    public void shopShowsBoardGroupedGoodsAndDetail() {
        signIn();
        MainActivity activity = start(MainActivity.class);
        RecyclerView orders = fragment(activity, "TmpMainFragment").getView().findViewById(R.id.recycler_view);
        // Waits until the home tab's requests have finished. Clearing the sessions earlier would
        // make those requests fail as well.
        await(() -> rows(orders) > 1 && !text(row(orders, 0), R.id.id_all_num).equals("0"));   // home tab's calls done
        server.sessions.clear();   // the mistake: the shop asked without a session shows retry
        tap(activity.getWindow().getDecorView(), R.id.tab_shop);
        View shop = fragment(activity, "ShopFragment").getView();
        await(() -> shop.findViewById(R.id.id_layout_retry).getVisibility() == View.VISIBLE);
        // After signing in again, retrying reloads the shop: the notice board plus 5 goods rows.
        signIn();
        click(shop, R.id.id_layout_retry);
        RecyclerView list = shop.findViewById(R.id.recycler_view);
        await(() -> rows(list) == 6);

        assertEquals("公告", text(row(list, 0), R.id.board_title));
        assertEquals("动态线路·日卡", text(row(list, 1), R.id.id_card_title));
        assertEquals("动态日卡(24小时)", text(row(list, 1), R.id.id_product_name));
        // A label's title appears only on its first goods row. Row 2 is the second product under
        // row 1's label, so it has no title view.
        assertNull(row(list, 2).findViewById(R.id.id_card_title));
        assertEquals("25", text(row(list, 2), R.id.id_product_discount_price));
        assertEquals("固定线路·周卡", text(row(list, 4), R.id.id_card_title));
        assertEquals("90元/5个", text(row(list, 4), R.id.id_product_price));

        click(row(list, 1), R.id.id_show_product_detail);
        View detail = view(dialog(activity, "ProductDetailDialog"));
        assertEquals("动态线路·日卡", text(detail, R.id.dialog_title));
        ListView lines = detail.findViewById(R.id.id_listview);
        // The detail dialog lists the product description one line per list item, 3 in all.
        assertEquals(3, lines.getAdapter().getCount());
        assertEquals("按卡计时，24小时有效", lines.getAdapter().getItem(1));
    }

    /** Job 11: a static card bought with platform, app and area after a taken name: order made, balance charged. */
    @Test
    public void buyStaticCardMakesOrderAndChargesBalance() {
        signIn();
        MainActivity activity = start(MainActivity.class);
        RecyclerView list = shopList(activity);
        // Row 4 is the first row under the static-line label, with the 90 元 price.
        buy(row(list, 4));
        Fragment shop = fragment(activity, "ShopFragment");
        DialogFragment buy = child(shop, "BuyDialog");
        View v = view(buy);
        assertEquals("¥ 90元", text(v, R.id.id_sale_amount));
        type(v, R.id.id_edit_cardname, "office-a");
        // Moving focus from the name field to the password field is what checks the name with the
        // server. "office-a" already exists, so the prompt appears.
        v.findViewById(R.id.id_edit_cardname).requestFocus();
        v.findViewById(R.id.id_edit_cardpsd).requestFocus();
        await(() -> text(v, R.id.id_fail_prompt).equals("(订单名已存在)"));
        type(v, R.id.id_edit_cardname, "shop-new");
        // Changing the name clears the prompt at once, without another server check.
        assertEquals("", text(v, R.id.id_fail_prompt));
        type(v, R.id.id_edit_cardpsd, "pw1");

        click(v, R.id.id_confirm);   // the mistake: no platform chosen
        assertEquals("请选择使用平台", ShadowToast.getTextOfLatestToast());
        tap(v, R.id.rb_pc);
        click(v, R.id.id_game_binding);
        // The game and area pickers are child fragments of the buy dialog, not of the activity.
        RecyclerView games = view(child(buy, "GameBindingDialog")).findViewById(R.id.recycler_view);
        await(() -> rows(games) == 3);
        click(row(games, 1), R.id.id_game_title);
        assertEquals("绑定:华东", text(v, R.id.id_game_binding));
        click(v, R.id.id_area_binding);
        View areas = view(child(buy, "AreaBindingDialog"));
        RecyclerView areaList = areas.findViewById(R.id.recycler_view);
        await(() -> rows(areaList) == 6);
        click(row(areaList, 0), R.id.id_item);
        click(areas, R.id.dialog_complete);
        assertEquals("绑定:上海", text(v, R.id.id_area_binding));

        click(v, R.id.id_confirm);
        await(() -> order("shop-new") != null);
        ApiStandIn.Order o = order("shop-new");
        // The new order holds every choice made in the dialog: product 201, quantity 5, the
        // password, branch 3002 from the game list, region 31 from the area list, and the "pc"
        // platform.
        assertEquals("201 5 pw1 3002 31 pc", o.productid + " " + o.num + " " + o.orderpsd + " " + o.branchid + " " + o.regionid + " " + o.deviceType);
        // The balance drops by the ¥ 90 shown in the dialog, giving 910.
        assertEquals(910, server.users.get(10001).balance, 0.001);
        // The success animation lives in a loading dialog owned by the shop fragment. By the time
        // it shows, the buy dialog has been removed.
        View done = view(child(shop, "OptLoadingDialog")).findViewById(R.id.id_layout_complete_anim);
        await(() -> done.getVisibility() == View.VISIBLE);
        assertEquals("购买成功", text(done, R.id.id_complete_message));
        assertFalse(buy.isAdded());
    }

    /** Job 12: the shop's headset icon opens the contact sheet; the QQ number is copied and QQ's chat opened. */
    @Test
    public void contactCopiesQqAndOpensChat() {
        signIn();
        MainActivity activity = start(MainActivity.class);
        shopList(activity);
        click(activity.getWindow().getDecorView(), R.id.id_right_bar);
        // `shown` returns the window of the sheet that holds the QQ row.
        View sheet = shown(R.id.id_txt_ct_qq);
        click(sheet, R.id.id_txt_ct_qq);
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("123456789", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功:123456789", ShadowToast.getTextOfLatestToast());
        // Copying the number to the clipboard and opening the chat both happen on the same tap.
        Intent chat = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals("http://wpa.qq.com/msgrd?v=3&uin=123456789&site=qq&menu=yes", chat.getDataString());

        // With `checkActivities(true)`, Robolectric fails any start whose intent no activity can
        // handle. The app must catch that and toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);   // the mistake: no QQ installed
        click(sheet, R.id.id_txt_ct_qq);
        assertEquals("请检查是否安装QQ", ShadowToast.getTextOfLatestToast());
    }

    /** Job 23: a newer version shows the update dialog; on mobile data a confirm, then the APK goes to the installer. */
    @Test
    public void updateDownloadsApkAndOpensInstaller() throws IOException {
        // Mobile data is set first, so the update flow asks for confirmation before downloading.
        network(ConnectivityManager.TYPE_MOBILE);
        signIn();
        MainActivity activity = start(MainActivity.class);
        await(() -> shown(R.id.update_messages) != null);
        View update = shown(R.id.update_messages);
        assertEquals("1.0.3", text(update, R.id.app_version));
        ListView tips = update.findViewById(R.id.update_messages);
        assertEquals(3, tips.getAdapter().getCount());
        assertEquals("优化设备列表加载", tips.getAdapter().getItem(1));
        // OK closes the update dialog and, on mobile data, opens the confirm dialog.
        click(update, R.id.dialog_ok);
        assertNull(shown(R.id.update_messages));
        click(shown(R.id.confirm), R.id.confirm);

        // The download finishes on its own, so the test polls until the installer intent is
        // started.
        Intent install = awaitStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is handed over as a content URI under the app's FileProvider authority, not as a
        // file path.
        assertTrue(install.getDataString(), install.getDataString().startsWith("content://com.valtalio.terminal.fileprovider/"));
        // The file downloaded to `update.apk` is read back as a zip. Its first entry must be
        // AndroidManifest.xml naming the served version's file.
        File apk = new File(activity.getExternalFilesDir(""), "update.apk");
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(apk))) {
            assertEquals("AndroidManifest.xml", zip.getNextEntry().getName());
            String manifest = new String(zip.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(manifest, manifest.contains("terminal-1.0.3.apk"));
        }

        // Builds a files URL from `Api.URL` for a file the server does not serve. The download
        // must end with the failure toast.
        DownloadApkUtil.downloadBoboApk(Api.URL.replace("api/cli/", "files/") + "terminal.bin");   // the mistake: not served
        awaitToast("新版本下载失败");
    }

    /** Job 23: on Wi-Fi the update starts at once, without the mobile-data confirm. */
    @Test
    public void updateOnWifiDownloadsAtOnce() {
        network(ConnectivityManager.TYPE_WIFI);
        signIn();
        start(MainActivity.class);
        await(() -> shown(R.id.update_messages) != null);
        click(shown(R.id.update_messages), R.id.dialog_ok);
        // On Wi-Fi there is no confirm dialog, and the installer is started directly.
        assertNull(shown(R.id.confirm));
        assertNotNull(awaitStarted());
    }

    /** Job 23: a forced update is not closed by back; cancelling the mobile-data confirm goes back to it. */
    @Test
    public void forcedUpdateStaysUntilConfirmed() {
        network(ConnectivityManager.TYPE_MOBILE);
        signIn();
        // The first argument `true` makes the update forced, so back must not dismiss it.
        // Cancelling the data confirm returns to the same dialog, still showing.
        Dialog update = DialogUtils.showUpdateInfoDialog(true, start(TmpMainActivity.class), "unused", "a#b", "1.0.3");
        update.onBackPressed();
        assertTrue(update.isShowing());
        click(shown(R.id.update_messages), R.id.dialog_ok);
        click(shown(R.id.confirm), R.id.cancel);
        assertTrue(update.isShowing());
    }

    /** Job 26: the review home shows the banner with its dots and the content cards; a card's link opens QQ. */
    @Test
    public void reviewHomeShowsBannerAndCards() {
        // No session: the feed's refusal shows the retry and goes back to login.
        TmpMainActivity refused = start(TmpMainActivity.class);
        // Without a session the feed request is refused. The retry view shows and LoginActivity is
        // started.
        await(() -> refused.findViewById(R.id.id_layout_retry).isShown());
        assertEquals(LoginActivity.class.getName(), nextStarted(refused).getComponent().getClassName());
        signIn();
        TmpMainActivity activity = start(TmpMainActivity.class);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // 4 rows: the banner row (with 3 dots) and 3 content cards.
        await(() -> rows(list) == 4);
        assertEquals(3, ((ViewGroup) row(list, 0).findViewById(R.id.dot_container)).getChildCount());
        assertEquals("网络加速入门", text(row(list, 1), R.id.id_title));
        assertEquals("常见问题", text(row(list, 3), R.id.id_title));
        ImageView poster = row(list, 1).findViewById(R.id.img_poster);
        // The poster image loads asynchronously, so the test polls for its drawable.
        await(() -> poster.getDrawable() != null);
        click(row(list, 2), R.id.id_contact_tobuy);
        assertTrue(nextStarted(activity).getDataString().contains("uin=123456789"));

        // Recreated, as on a rotation: the feed is fetched again and the tabs still switch.
        TmpMainActivity again = Robolectric.buildActivity(TmpMainActivity.class).setup().recreate().get();
        RecyclerView list2 = again.findViewById(R.id.recycler_view);
        await(() -> rows(list2) == 4);
        tap(again.getWindow().getDecorView(), R.id.tab_my_center);
        assertTrue(fragment(again, "TmpCenterFragment").isVisible());
        assertTrue(fragment(again, "TmpMainFragment").isHidden());
    }

    /** Job 26: every row of the review centre tab works; the WeChat account is stored on the stand-in. */
    @Test
    public void reviewCentreRowsWork() {
        signIn();
        TmpMainActivity activity = start(TmpMainActivity.class);
        tap(activity.getWindow().getDecorView(), R.id.tab_my_center);
        View centre = fragment(activity, "TmpCenterFragment").getView();
        // Parallel arrays: each centre row id at index i must start the screen class at the same
        // index.
        int[] rows = {R.id.id_enter_recharge_center, R.id.id_recharge_record, R.id.layout_bind_phone};
        Class<?>[] screens = {RechargeActivity.class, RechargeListActivity.class, BindPhoneActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(centre, rows[i]);
            assertEquals(screens[i].getName(), nextStarted(activity).getComponent().getClassName());
        }
        click(centre, R.id.id_contact_us);
        assertNotNull(shown(R.id.id_txt_ct_qq));

        // This row opens a CommonEtDialog. An empty entry is rejected with a toast. A typed value
        // is stored as `accountAli` for user 10001 and shown in the centre tab.
        click(centre, R.id.layout_bind_alipay);
        View v = view(dialog(activity, "CommonEtDialog"));
        click(v, R.id.dialog_ok);   // the mistake: nothing typed
        assertEquals("请输入正确的值!", ShadowToast.getTextOfLatestToast());
        type(v, R.id.dialog_edittext, "wx_tester");
        click(v, R.id.dialog_ok);
        awaitToast("绑定成功");
        assertEquals("wx_tester", server.users.get(10001).accountAli);
        assertEquals("wx_tester", text(centre, R.id.id_alipay_account));

        // Logout starts LoginActivity, finishes this activity and sets the stored `isLogin` flag
        // to false.
        click(centre, R.id.logout);
        assertEquals(LoginActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertFalse(SpUtil.getSp("sp_name_user").getBoolean("isLogin"));
    }

    /**
     * Reads under the lock on `server`. It returns null until an order with that name exists, so
     * `await` can poll it.
     */
    static ApiStandIn.Order order(String name) {
        synchronized (server) {
            return server.orders.stream().filter(o -> o.ordername.equals(name)).findFirst().orElse(null);
        }
    }

    /** Sets the network; drops FileProvider's static roots too, since each test has a new files dir. */
    static void network(int type) {
        ((Map<?, ?>) field(FileProvider.class, null, "sCache")).clear();
        // Marks the given connection type as the active, connected network.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    static Intent awaitStarted() {
        // A one-element array lets the lambda store the intent it polls for. Each poll takes that
        // intent off the queue of started activities.
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    static DialogFragment child(Fragment parent, String tag) {
        return (DialogFragment) parent.getChildFragmentManager().findFragmentByTag(tag);
    }

    /** The window of the last shown plain dialog holding this view, or null. */
    static View shown(int id) {
        // Searches from the newest dialog to the oldest and skips any that are no longer showing.
        // This way a dismissed dialog holding the same view id is never returned.
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            Dialog d = ShadowDialog.getShownDialogs().get(i);
            if (d.isShowing() && d.findViewById(id) != null) return d.getWindow().getDecorView();
        }
        return null;
    }

    /** Taps 购买; the shop drops a tap within 1 s (wall clock) of the last one, so wait as a user would. */
    static void buy(View goodsRow) {
        // Reads OnClickUtil's static `lastClickTime` by reflection. It then waits until 1000 ms of
        // wall-clock time have passed since that value before tapping.
        long last = (long) field(OnClickUtil.class, null, "lastClickTime");
        await(() -> System.currentTimeMillis() - last >= 1000);
        click(goodsRow, R.id.id_to_buy);
    }

    /** Opens the buy tab and waits for its six rows. */
    static RecyclerView shopList(MainActivity activity) {
        tap(activity.getWindow().getDecorView(), R.id.tab_shop);
        RecyclerView list = fragment(activity, "ShopFragment").getView().findViewById(R.id.recycler_view);
        await(() -> rows(list) == 6);
        return list;
    }

    static int rows(RecyclerView list) {
        // An adapter may not be set yet when polling starts. This counts that case as 0 rows
        // rather than throwing.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }
}
