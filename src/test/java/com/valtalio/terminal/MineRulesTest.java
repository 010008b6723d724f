/*
 * Robolectric tests for the finer rules behind the mine tab: recharge amounts and points, the
 * labels and colours of recharge rows, the retry view, and an Alipay withdrawal still being
 * processed. Most tests sign in and start the activity directly, without going through the tab.
 * The withdrawal test instead reuses MineJobsTest.openMine and tabOf. Records are put into
 * `server` under synchronized (server) before the screen that lists them opens. payArgs opens the
 * pay dialog only to read the Bundle it was built with, then dismisses it, so it can be called
 * more than once in a test.
 */
package com.valtalio.terminal;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valtalio.terminal.ui.LoadingView;
import com.valtalio.terminal.ui.activity.MainActivity;
import com.valtalio.terminal.ui.activity.RechargeActivity;
import com.valtalio.terminal.ui.activity.RechargeListActivity;
import com.valtalio.terminal.ui.dialog.InviteOptDialog;
import com.valtalio.terminal.ui.dialog.RechargeFragmentDialog;

import org.junit.Test;

import standin.ApiStandIn;

import static com.valtalio.terminal.MineJobsTest.time;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Rules under the mine tab's jobs: recharge amounts and points, recharge rows, a withdrawal in progress. */
public class MineRulesTest extends AppTestBase {

    /**
     * The six amount tiles in screen order; a selected tile is the one whose text is white.
     */
    static final int[] TILES = {R.id.id_money1, R.id.id_money2, R.id.id_money3, R.id.id_money4, R.id.id_money5,
            R.id.id_money6};

    /** Job 14: own amount gives ten points a yuan, a tile gives its amount, focus clears the tiles, pay waits for the box. */
    @Test
    public void rechargeAmountAndPointsReachThePayDialog() {
        signIn();
        RechargeActivity act = start(RechargeActivity.class);
        View root = act.getWindow().getDecorView();
        await(() -> text(root, R.id.id_money3).equals("100元"));
        int white = act.getResources().getColor(R.color.white);
        // When the screen opens, the first tile is the selected one.
        assertEquals(white, colour(root, R.id.id_money1));

        View pay = root.findViewById(R.id.id_btn_to_recharge);
        assertFalse(pay.isEnabled());
        tap(root, R.id.agree_recharge);
        assertTrue(pay.isEnabled());
        // The box toggles the button both ways; the third tap below leaves it ticked so payArgs
        // can open the dialog.
        tap(root, R.id.agree_recharge);
        assertFalse(pay.isEnabled());
        tap(root, R.id.agree_recharge);

        EditText own = root.findViewById(R.id.more_money);
        // Focusing the own-amount field deselects every tile.
        assertTrue(own.requestFocus());
        for (int id : TILES) assertNotEquals(white, colour(root, id));
        own.setText("25");
        Bundle args = payArgs(act);
        assertEquals("25", args.getString("pay_money"));
        // Points are ten per yuan: 25 gives 250.
        assertEquals("250", args.getString("pay_point_num"));

        // Tapping the third tile's layout clears the typed amount, selects that tile and makes 100
        // the amount paid.
        click(root, R.id.id_layout_recharge_money3);
        assertEquals("", own.getText().toString());
        assertEquals(white, colour(root, R.id.id_money3));
        assertEquals("¥100", text(root, R.id.id_text_recharge_amount));
        assertEquals("100", payArgs(act).getString("pay_money"));
    }

    /** Job 15: a way other than alipay/wxpay shows 其它, any state but SUCCESS is unpaid, no state stays blank. */
    @Test
    public void rechargeRowsShowOtherWayAndUnpaidStates() {
        long now = System.currentTimeMillis();
        synchronized (server) {
            // A record whose way is neither alipay nor wxpay, with state CLOSED and an end time,
            // next to an alipay record with no state and an end time of 0.
            server.recharges.add(recharge(now + 2000, "unionpay", "CLOSED", now + 3000));
            server.recharges.add(recharge(now + 1000, "alipay", null, 0));
        }
        signIn();
        RecyclerView rv = start(RechargeListActivity.class).findViewById(R.id.recycler_view);
        // 3 existing rows plus the 2 added here.
        await(() -> rv.getAdapter().getItemCount() == 5);
        // Row 0 is the later start (now + 2000) even though it was added first, so rows are not in
        // the order they were added.
        View row = row(rv, 0);
        assertEquals("其它", text(row, R.id.id_type));
        assertEquals(time(now + 3000), text(row, R.id.id_done_time));
        assertEquals("未支付", text(row, R.id.id_state));
        assertEquals(Color.parseColor("#ff7950"), colour(row, R.id.id_state));
        row = row(rv, 1);
        assertEquals("支付宝", text(row, R.id.id_type));
        // A null state is shown blank, not as unpaid.
        assertEquals("", text(row, R.id.id_state));
        // Row 3 is a completed record, and it uses a different colour from unpaid.
        assertEquals(Color.parseColor("#80df5e"), colour(row(rv, 3), R.id.id_state));
    }

    /** Job 15: the loading block found from the activity shows the retry text and its button. */
    @Test
    public void activityLoadingViewShowsRetryButton() {
        signIn();
        RechargeListActivity act = start(RechargeListActivity.class);
        // showRetry with null arguments still shows the retry button in the block found from the
        // activity.
        new LoadingView(act).showRetry("网络不给力", null, null);
        assertEquals("网络不给力", text(act.getWindow().getDecorView(), R.id.tv_embarrass_desc));
        assertEquals(View.VISIBLE, act.findViewById(R.id.btn_embarrass_desc).getVisibility());
    }

    /** Job 16: a withdrawal to Alipay is applied for; while it runs the Alipay row shows it in red and does nothing. */
    @Test
    public void alipayWithdrawalInProgressBlocksTheAlipayRow() {
        synchronized (server) {
            // A bound account and an award of 60, which is at least the 50 minimum, so the Alipay
            // withdrawal is accepted.
            server.users.get(10001).accountAli = "me@example.com";
            server.users.get(10001).award = 60;
        }
        MainActivity main = MineJobsTest.openMine();
        View tab = MineJobsTest.tabOf(main);
        View applying = tab.findViewById(R.id.id_withdrawal_applying);
        assertEquals(View.GONE, applying.getVisibility());
        click(tab, R.id.id_right_tv_bar);
        InviteOptDialog opt = dialog(main, "InviteOptDialog");
        click(view(opt), R.id.id_to_alipay);
        await(() -> applying.getVisibility() == View.VISIBLE);
        assertEquals("您有60元的提现申请已在处理中...", text(tab, R.id.id_withdrawal_applying));
        int withdrawals;
        synchronized (server) {
            ApiStandIn.User u = server.users.get(10001);
            // The 60 moves from award into awardCurr while the application is being processed.
            assertEquals(60, u.awardCurr, 0);
            assertEquals(0, u.award, 0);
            withdrawals = server.withdrawals.size();
            assertEquals("apply", server.withdrawals.get(withdrawals - 1).state);
        }

        // Closes and reopens the dialog so that it is rebuilt from the in-progress state.
        opt.dismiss();
        click(tab, R.id.id_right_tv_bar);
        TextView row = view(dialog(main, "InviteOptDialog")).findViewById(R.id.id_to_alipay);
        // The amount is shown with two decimals, ¥60.00, next to the target account.
        assertEquals("提现申请中:¥60.00 至 me@example.com", row.getText().toString());
        assertEquals(main.getResources().getColor(R.color.red1), row.getCurrentTextColor());
        // performClick returns false because the row has no click listener, and the withdrawal
        // count stays the same.
        assertFalse(row.performClick());
        synchronized (server) {
            assertEquals(withdrawals, server.withdrawals.size());
        }
    }

    private static Bundle payArgs(RechargeActivity act) {
        click(act.getWindow().getDecorView(), R.id.id_btn_to_recharge);
        RechargeFragmentDialog d = dialog(act, "RechargeDialog");
        Bundle args = d.getArguments();
        d.dismiss();
        return args;
    }

    /**
     * Builds a 10-yuan record for user 10001; an end of 0 means no done time.
     */
    private static ApiStandIn.Recharge recharge(long start, String type, String state, long end) {
        ApiStandIn.Recharge r = new ApiStandIn.Recharge();
        r.userid = 10001;
        r.startime = start;
        r.money = 10;
        r.type = type;
        r.state = state;
        r.endtime = end;
        return r;
    }

    private static int colour(View root, int id) {
        return ((TextView) root.findViewById(id)).getCurrentTextColor();
    }
}
