/*
 * Robolectric tests that sign in as user 10001, open the app's order, renewal and device screens,
 * and check their lists against the seed data held by the shared `server` (ApiStandIn). Each test
 * follows one pattern. It edits `server.orders`, `server.records` or `server.users` inside
 * `synchronized (server)`, then triggers a pull, tap or scroll, then polls with `await` until the
 * adapter count and row text match. The helper `scrollToEnd` drags a list to its end so the next
 * page loads. The helper `pick` checks a product in the renewal dialog and is also used by
 * OrderRulesTest. `signIn()` always comes before an activity is started, except on the order list
 * screen, which needs no session.
 */
package com.valtalio.terminal;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valtalio.terminal.ui.activity.ErrorDevicesActivity;
import com.valtalio.terminal.ui.activity.MainActivity;
import com.valtalio.terminal.ui.activity.OrderListActivity;
import com.valtalio.terminal.ui.dialog.RenewDialog;
import com.valtalio.terminal.util.StringUtil;

import org.junit.Test;
import org.robolectric.Robolectric;


import standin.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The card orders, renewal and device screens against the stand-in's seed (user 10001: 20 orders, 27 records). */
public class OrderJobsTest extends AppTestBase {
    /**
     * One hour in milliseconds. `168 * HOUR` is one week, 604,800,000 ms, which is the amount a
     * week card adds to an order's end time.
     */
    private static final long HOUR = 3_600_000L;

    /** Job 5: home tab totals, order pages with the end footer, expired filter, pull to refresh, online area. */
    @Test
    public void homeTabShowsTotalsPagesAndFilters() throws Exception {
        signIn();
        MainActivity activity = start(MainActivity.class);
        View home = fragment(activity, "TmpMainFragment").getView();
        RecyclerView rv = home.findViewById(R.id.recycler_view);
        // Row 0 is the header that holds the totals, so 19 rows means the header plus a first page
        // of 18 orders out of the seed's 20.
        await(() -> rv.getAdapter().getItemCount() == 19 && "20".equals(text(row(rv, 0), R.id.id_all_num)));
        assertEquals("23", text(row(rv, 0), R.id.id_worked_num));
        assertEquals("2", text(row(rv, 0), R.id.id_expire_num));
        assertEquals("batch-01", text(row(rv, 1), R.id.id_cardname));
        assertEquals("在线: 1", text(row(rv, 1), R.id.id_online_num));
        assertEquals("static-sh", text(row(rv, 18), R.id.id_cardname));

        // The first drag to the end loads the last 2 orders (19 + 2 = 21 rows). The second drag
        // finds nothing more and appends the end footer, which makes 22.
        scrollToEnd(rv);
        await(() -> rv.getAdapter().getItemCount() == 21);
        assertEquals("office-a", text(row(rv, 19), R.id.id_cardname));
        assertEquals("old-week", text(row(rv, 20), R.id.id_cardname));
        scrollToEnd(rv);
        await(() -> rv.getAdapter().getItemCount() == 22);
        assertEquals("--- 扯到底了 ---", text(row(rv, 21), R.id.item_footer_message));

        // The expired link refilters the list to the header plus the 2 expired orders (3 rows),
        // matching the expire total of "2".
        click(row(rv, 0), R.id.id_to_expire_page);
        await(() -> rv.getAdapter().getItemCount() == 3);
        assertEquals("old-trial", text(row(rv, 1), R.id.id_cardname));
        assertEquals("已到期", text(row(rv, 1), R.id.id_online_num));
        assertEquals("old-week", text(row(rv, 2), R.id.id_cardname));

        // The seed is only ever edited while holding the lock on `server`, in this test and in the
        // others.
        synchronized (server) {
            server.orders.removeIf(o -> o.ordername.equals("old-week"));
        }
        // The pull reloads from the first page and drops the expired filter. With "old-week"
        // deleted there are 19 orders in all, so the header plus 18 rows again, and the expire
        // total drops from 2 to 1.
        pull(home);
        await(() -> rv.getAdapter().getItemCount() == 19 && "19".equals(text(row(rv, 0), R.id.id_all_num)));
        assertEquals("1", text(row(rv, 0), R.id.id_expire_num));
        assertEquals("batch-01", text(row(rv, 1), R.id.id_cardname));

        // The online link does not filter the home list. It switches the bottom tabs to the
        // devices tab.
        click(row(rv, 0), R.id.id_to_online_page);
        assertTrue(((RadioButton) activity.findViewById(R.id.tab_devices)).isChecked());
        assertTrue(fragment(activity, "DevicesFragment").isVisible());
    }

    /** Job 6: an order row opens the devices tab holding only that order's records. */
    @Test
    public void orderRowOpensItsDevices() {
        signIn();
        MainActivity activity = start(MainActivity.class);
        RecyclerView rv = fragment(activity, "TmpMainFragment").getView().findViewById(R.id.recycler_view);
        await(() -> rv.getAdapter().getItemCount() == 19);
        // Row 18 is "static-sh", as the first test asserts. Its 5 records fill the devices list.
        row(rv, 18).performClick();
        assertTrue(((RadioButton) activity.findViewById(R.id.tab_devices)).isChecked());
        View devices = fragment(activity, "DevicesFragment").getView();
        RecyclerView drv = devices.findViewById(R.id.recycler_view);
        await(() -> drv.getAdapter().getItemCount() == 5);
        for (int i = 0; i < 5; i++) assertEquals("static-sh", text(row(drv, i), R.id.id_cardname));

        // An order whose devices are all gone: the devices tab says there is nothing.
        synchronized (server) {
            // Once the lock is released this order has no records left, so opening it must give an
            // empty list and the empty-state text instead of stale rows.
            server.records.removeIf(r -> r.ordername.equals("old-trial"));
        }
        tap(activity.getWindow().getDecorView(), R.id.tab_home_page);
        // After going back to the home tab, row 17 is taken to be the order whose records were
        // just removed. The devices list (`drv`) is reused, which shows the same DevicesFragment
        // view is refilled.
        row(rv, 17).performClick();
        await(() -> drv.getAdapter().getItemCount() == 0 && "暂无数据".equals(text(devices, R.id.tv_embarrass_desc)));
        assertTrue(devices.findViewById(R.id.tv_embarrass_desc).isShown());

        // Recreated, as on a rotation: the home list is fetched again, and a row still opens its devices.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        RecyclerView rv2 = fragment(again, "TmpMainFragment").getView().findViewById(R.id.recycler_view);
        await(() -> rv2.getAdapter().getItemCount() == 19);
        row(rv2, 18).performClick();
        assertTrue(fragment(again, "DevicesFragment").isVisible());
        // Tabs are switched by showing and hiding fragments, so the home fragment is still present
        // but hidden.
        assertTrue(fragment(again, "TmpMainFragment").isHidden());
    }

    /** Job 7: renew static-sh: product and amount, no product, a short balance, then the charge and the new end time. */
    @Test
    public void renewMovesEndTimeAndChargesBalance() {
        signIn();
        // This is the live object held by `server`, not a copy. Reading `order.endtime` later
        // therefore sees any change the renewal makes.
        ApiStandIn.Order order = server.orders.stream().filter(o -> o.ordername.equals("static-sh")).findFirst().get();
        long end = order.endtime;
        MainActivity activity = start(MainActivity.class);
        RecyclerView rv = fragment(activity, "TmpMainFragment").getView().findViewById(R.id.recycler_view);
        await(() -> rv.getAdapter().getItemCount() == 19);
        // The row's renew button ignores a second tap within a second (OnClickUtil): tap until it opens.
        await(() -> row(rv, 18).findViewById(R.id.id_to_renew).performClick() && dialog(activity, "BuyDialog") != null);
        // The RenewDialog is found under the tag "BuyDialog".
        RenewDialog renew = dialog(activity, "BuyDialog");
        View d = renew.getDialog().getWindow().getDecorView();
        assertEquals("static-sh", text(d, R.id.id_renew_ordername));

        // Confirming before any product is chosen must only toast.
        click(d, R.id.id_confirm);
        awaitToast("请选择续费时长");
        pick(d, "固定线路·周卡");
        await(() -> "¥ 90元".equals(text(d, R.id.id_renew_amount)));

        synchronized (server) {
            // A balance of 50 is below the ¥ 90 price, so the charge must be refused. The confirm
            // button stays enabled and the end time stays unchanged.
            server.users.get(10001).balance = 50;
        }
        click(d, R.id.id_confirm);
        awaitToast("余额不足");
        assertTrue(d.findViewById(R.id.id_confirm).isEnabled());
        assertEquals(end, order.endtime);

        synchronized (server) {
            server.users.get(10001).balance = 1000;
        }
        click(d, R.id.id_confirm);
        // Worked example: the week card moves the end time by 168 h. The balance goes from 1000 to
        // 1000 − 90 = 910, which is checked below.
        String newEnd = StringUtil.formatTimestamp(end + 168 * HOUR);
        // The dialog is dismissed (`getDialog()` returns null) and the home list reloads, and row
        // 18 shows the new date formatted the same way the app formats it.
        await(() -> renew.getDialog() == null && rv.getAdapter().getItemCount() == 19 && newEnd.equals(text(row(rv, 18), R.id.id_expire_date)));
        assertEquals(end + 168 * HOUR, order.endtime);
        assertEquals(910, server.users.get(10001).balance, 0.001);
    }

    /** Job 8: devices tab: first page, the next page on scroll, a row's details, pull to refresh. */
    @Test
    public void devicesTabPagesExpandsAndRefreshes() throws Exception {
        signIn();
        MainActivity activity = start(MainActivity.class);
        tap(activity.getWindow().getDecorView(), R.id.tab_devices);
        View devices = fragment(activity, "DevicesFragment").getView();
        RecyclerView rv = devices.findViewById(R.id.recycler_view);
        // The first page holds 18 of the user's 27 records.
        await(() -> rv.getAdapter().getItemCount() == 18);
        // The record with the highest id is expected at the top, so the list is ordered by id
        // descending.
        ApiStandIn.Record newest = server.records.stream().filter(r -> r.userid == 10001)
                .max((a, b) -> a.id - b.id).get();
        assertEquals("batch-16", text(row(rv, 0), R.id.id_cardname));
        assertEquals("IP: " + newest.ip, text(row(rv, 0), R.id.id_used_ip));

        scrollToEnd(rv);
        // Scrolling to the end loads the remaining 9 records, for all 27.
        await(() -> rv.getAdapter().getItemCount() == 27);
        assertEquals("office-a", text(row(rv, 26), R.id.id_cardname));

        // Tapping a row's container inserts a detail child row directly below it (27 → 28).
        // Tapping again removes it, so row 1 is the next parent, "batch-15".
        click(row(rv, 0), R.id.container);
        assertEquals(28, rv.getAdapter().getItemCount());
        assertEquals("机型:Android-VM", text(row(rv, 1), R.id.id_devcie_model));
        assertEquals("授权码:" + newest.serialno, text(row(rv, 1), R.id.id_serialno));
        click(row(rv, 0), R.id.container);
        assertEquals(27, rv.getAdapter().getItemCount());
        assertEquals("batch-15", text(row(rv, 1), R.id.id_cardname));

        synchronized (server) {
            // Deleting every "batch-" record leaves 11 records for the refresh to show.
            server.records.removeIf(r -> r.ordername.startsWith("batch-"));
        }
        pull(devices);
        await(() -> rv.getAdapter().getItemCount() == 11);
        assertEquals("old-week", text(row(rv, 0), R.id.id_cardname));

        // No devices left at all: a refresh drops the old rows.
        synchronized (server) {
            server.records.clear();
        }
        pull(devices);
        // With no records at all, a refresh must clear the old rows rather than keep them.
        await(() -> rv.getAdapter().getItemCount() == 0);
    }

    /** Job 9: error devices list; delete removes the row here and on the stand-in, a gone device fails. */
    @Test
    public void errorDevicesListAndDelete() {
        signIn();
        ErrorDevicesActivity activity = start(ErrorDevicesActivity.class);
        RecyclerView rv = activity.findViewById(R.id.recycler_view);
        // The seed has 2 records in the "error" state for this user, listed in this order.
        await(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals("old-week", text(row(rv, 0), R.id.id_cardname));
        assertEquals("office-a", text(row(rv, 1), R.id.id_cardname));
        // The row shows the serial after a label prefix. Cutting the prefix off gives the raw
        // serial to look up in `server.records`.
        String serial = text(row(rv, 0), R.id.id_serialno).substring("授权码:".length());

        click(row(rv, 0), R.id.id_del_error);
        awaitToast("删除成功");
        assertEquals(1, rv.getAdapter().getItemCount());
        // Delete removes the row from the adapter and the record from the server. That leaves one
        // error record on the server.
        assertTrue(server.records.stream().noneMatch(r -> r.serialno.equals(serial)));
        assertEquals(1, server.records.stream().filter(r -> "error".equals(r.state)).count());

        // Already gone on the stand-in: the app says the delete failed.
        synchronized (server) {
            // The remaining error record is removed behind the app's back, so deleting its row
            // hits a record the server no longer has. The app must toast the failure and keep the
            // row.
            server.records.removeIf(r -> "error".equals(r.state));
        }
        click(row(rv, 0), R.id.id_del_error);
        awaitToast("删除失败");
        assertEquals(1, rv.getAdapter().getItemCount());
    }

    /** Job 27: the order list screen shows its layout. */
    @Test
    public void orderListScreenShowsItsLayout() {
        OrderListActivity activity = start(OrderListActivity.class);
        // Takes the first child of the content view, which is the layout's root. Its first child
        // is the title text.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("订单列表", ((TextView) root.getChildAt(0)).getText().toString());
        assertTrue(root.getChildAt(0).isShown());
    }

    /** Shows the last row, then drags the list up by hand and lets it settle, as a user reaches the end. */
    private static void scrollToEnd(RecyclerView rv) {
        // Calling `row` on the last position brings that row into view before the drag.
        row(rv, rv.getAdapter().getItemCount() - 1);
        // Builds a hand-made gesture. DOWN at y=300, five MOVEs 50 ms apart (260, 220, 180, 140,
        // 100), then UP at y=100 at t+300. That is a 200 px upward drag, which scrolls the content
        // toward its end.
        long t = SystemClock.uptimeMillis();
        float x = rv.getWidth() / 2f;
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 300, 0));
        for (int i = 1; i <= 5; i++) {
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x, 300 - i * 40, 0));
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, 100, 0));
        // Runs the main looper's queued work, such as the scroll callbacks and any page load they
        // post, before the caller starts polling.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the dialog's product buttons and checks the one with this name. */
    static void pick(View dialog, String name) {
        RadioGroup group = dialog.findViewById(R.id.id_renew_products);
        // The product buttons are added only after the products have been fetched, so the group
        // starts out empty.
        await(() -> group.getChildCount() > 0);
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton b = (RadioButton) group.getChildAt(i);
            // `getText()` returns a CharSequence, so `contentEquals` compares its contents. Every
            // button with the matching name is clicked.
            if (name.contentEquals(b.getText())) b.performClick();
        }
    }
}
