/*
 * Drives MainActivity's mine tab and the screens it opens under Robolectric, against the account,
 * recharge and withdrawal records held by `server`. Each test first calls mine(), which stores the
 * activity in `main`; opened(), tabUser() and the dialog(main, ...) lookups all act on that field,
 * so they need mine() to have run. Records are changed or read inside synchronized (server)
 * blocks. Tests start the activities that the tab's intents name, passing along those intents, so
 * the screens get the same extras. time(), tabOf() and openMine() are static so that MineRulesTest
 * can reuse them.
 */
package com.valtalio.terminal;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valtalio.terminal.model.UserEntity;
import com.valtalio.terminal.net.Api;
import com.valtalio.terminal.ui.activity.CommonWebActivity;
import com.valtalio.terminal.ui.activity.InvitationActivity;
import com.valtalio.terminal.ui.activity.MainActivity;
import com.valtalio.terminal.ui.activity.RechargeActivity;
import com.valtalio.terminal.ui.activity.RechargeListActivity;
import com.valtalio.terminal.ui.activity.WithdrawListActivity;
import com.valtalio.terminal.ui.fragment.MyCenterFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import standin.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The mine tab's jobs (13-19, 21 of JOBS.md), run against the API stand-in. */
public class MineJobsTest extends AppTestBase {

    /**
     * Null until mine() runs; then it holds the MainActivity whose mine tab the current test
     * drives.
     */
    MainActivity main;

    /** Job 13: the account's figures from api mycenterinfo, reloaded by pulling the tab down. */
    @Test
    public void myAccountShowsFiguresAndPullRefreshes() throws Exception {
        synchronized (server) {
            // Sets the code on user 10002, not on the signed-in 10001, so the tab's rcode field
            // stays blank further down.
            server.users.get(10002).rCode = "TST001";
        }
        View tab = mine();
        assertEquals("tester", text(tab, R.id.id_user_name));
        assertEquals("138****0001", text(tab, R.id.id_tv_phone));
        assertEquals("账户余额(1000.0元)", text(tab, R.id.id_user_balance));
        assertEquals("等级:Lv2", text(tab, R.id.now_level));
        // levelColour also checks that the coloured span starts after the label, so only the level
        // part is tinted.
        assertEquals(Color.parseColor("#66b3ff"), levelColour(tab));
        assertEquals("奖励比率:10%", text(tab, R.id.id_tv_awardratio));
        // The "40/100" text and the bar below come from the same figures, progress 40 of a max of
        // 100.
        assertEquals("40/100", text(tab, R.id.exp_info));
        ProgressBar bar = tab.findViewById(R.id.user_level_progress);
        assertEquals(100, bar.getMax());
        assertEquals(40, bar.getProgress());
        assertEquals("80.0", text(tab, R.id.id_my_award));
        assertEquals("150.0", text(tab, R.id.id_user_award_total));
        assertEquals("今日邀请:1", text(tab, R.id.id_invitation_today));
        assertEquals("今日奖励:0.0", text(tab, R.id.id_award_today));
        assertEquals("今日积分:0.0", text(tab, R.id.id_exp_today));
        // Blank because user 10001 has no Alipay account and no referrer bound yet.
        assertEquals("", text(tab, R.id.id_alipay_account));
        assertEquals("", text(tab, R.id.id_rcode));

        // Changes the records only after the first load, so the values after pull() can only have
        // come from a fresh mycenterinfo reply.
        synchronized (server) {
            ApiStandIn.User u = server.users.get(10001);
            u.username = "renamed";
            u.balance = 1234.5;
            u.level = 5;
            u.accountAli = "me@example.com";
            u.rCode = "REF888";
        }
        // The same tab View is read again afterwards, so the refresh has to update the existing
        // views in place.
        pull(tab);
        assertEquals("renamed", text(tab, R.id.id_user_name));
        assertEquals("账户余额(1234.5元)", text(tab, R.id.id_user_balance));
        assertEquals("等级:Lv5", text(tab, R.id.now_level));
        // Level 5 gives a different colour from level 2's, so the colour is chosen by level.
        assertEquals(Color.parseColor("#ff5297"), levelColour(tab));
        assertEquals("me@example.com", text(tab, R.id.id_alipay_account));
        assertEquals("REF888", text(tab, R.id.id_rcode));
    }

    /** Job 14: amounts, balance, own amount (at least 1), agreement; WeChat and Alipay orders stay unpaid. */
    @Test
    public void rechargeOrdersStayUnpaidByWeChatAndAlipay() {
        click(mine(), R.id.id_enter_recharge_center);
        RechargeActivity act = start(RechargeActivity.class, opened(RechargeActivity.class));
        View root = act.getWindow().getDecorView();
        // Waits for both the last tile and the balance, because the amounts and the balance arrive
        // separately after the screen opens.
        await(() -> text(root, R.id.id_money6).equals("1000元") && text(root, R.id.id_text_balance).equals("¥1000.0元"));
        int[] tiles = {R.id.id_money1, R.id.id_money2, R.id.id_money3, R.id.id_money4, R.id.id_money5, R.id.id_money6};
        String[] amounts = {"30元", "50元", "100元", "200元", "500元", "1000元"};
        for (int i = 0; i < 6; i++) assertEquals(amounts[i], text(root, tiles[i]));
        // With no amount chosen yet, the first tile's 30 is the amount.
        assertEquals("¥30", text(root, R.id.id_text_recharge_amount));

        click(root, R.id.id_user_recharge_agreement);
        Intent web = nextStarted(act);
        assertEquals(CommonWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(Api.TO_RECHARGE_AGREEMENT_URL, web.getStringExtra(CommonWebActivity.WEB_URL));

        // Typing 0 is pushed up to the minimum of 1, with a toast, and the field is rewritten to
        // "1".
        type(root, R.id.more_money, "0");
        awaitToast("充值最小值为1");
        assertEquals("1", text(root, R.id.more_money));
        type(root, R.id.more_money, "50");
        assertEquals("¥50", text(root, R.id.id_text_recharge_amount));
        // The recharge button stays disabled until the agreement box is ticked.
        assertFalse(root.findViewById(R.id.id_btn_to_recharge).isEnabled());
        tap(root, R.id.agree_recharge);
        click(root, R.id.id_btn_to_recharge);

        // The pay dialog shows the amount typed into the field, 50.
        View pay = view(dialog(act, "RechargeDialog"));
        assertEquals("¥ 50元", text(pay, R.id.id_recharge_money));
        click(pay, R.id.id_btn_pay);
        // Neither WeChat nor Alipay can complete here; each attempt ends with its own toast.
        awaitToast("支付未完成：无法打开微信");
        tap(pay, R.id.id_rb_alipay);
        click(pay, R.id.id_btn_pay);
        awaitToast("支付未完成：未安装支付宝客户端");
        synchronized (server) {
            List<ApiStandIn.Recharge> all = server.recharges;
            // Even the payments that never completed left orders: entries 4 and 5 are the two made
            // here, WeChat first and then Alipay, each for 50 and still NOTPAY.
            assertEquals(6, all.size());
            String[] types = {"wxpay", "alipay"};
            for (int i = 0; i < 2; i++) {
                ApiStandIn.Recharge r = all.get(4 + i);
                assertEquals(10001, r.userid);
                assertEquals(50, r.money, 0);
                assertEquals(types[i], r.type);
                assertEquals("NOTPAY", r.state);
            }
        }
    }

    /** Job 15: recharge records from api rechargelist: time, money, way, done time, state. */
    @Test
    public void rechargeRecordsShowWayDoneTimeAndState() {
        click(mine(), R.id.id_recharge_record);
        RechargeListActivity act = start(RechargeListActivity.class, opened(RechargeListActivity.class));
        RecyclerView rv = act.findViewById(R.id.recycler_view);
        await(() -> rv.getAdapter().getItemCount() == 3);
        // Row order is the reverse of the server list here: row 0 shows entry 2 (unpaid) and row 2
        // shows entry 0 (paid).
        ApiStandIn.Recharge unpaid = server.recharges.get(2), paid = server.recharges.get(0);
        View row = row(rv, 0);
        assertEquals(time(unpaid.startime), text(row, R.id.id_startime));
        assertEquals("50.0", text(row, R.id.id_money));
        assertEquals("微信", text(row, R.id.id_type));
        // An unpaid record has no done time, so that cell is blank.
        assertEquals("", text(row, R.id.id_done_time));
        assertEquals("未支付", text(row, R.id.id_state));
        row = row(rv, 2);
        assertEquals("1000.0", text(row, R.id.id_money));
        assertEquals("支付宝", text(row, R.id.id_type));
        assertEquals(time(paid.endtime), text(row, R.id.id_done_time));
        assertEquals("完成", text(row, R.id.id_state));
    }

    /** Job 16: the award goes to the balance; Alipay is refused without an account and below the minimum. */
    @Test
    public void withdrawMovesAwardToBalance() {
        View tab = mine();
        click(tab, R.id.id_right_tv_bar);
        View opt = view(dialog(main, "InviteOptDialog"));
        // Without a bound account, the Alipay choice is refused with a toast before any request is
        // made.
        click(opt, R.id.id_to_alipay);
        awaitToast("请先绑定支付宝");
        click(opt, R.id.id_to_balance);
        View done = view(dialog(main, "OptLoadingDialog"));
        // The loading dialog shows the completion animation only after the withdrawal reply comes
        // back.
        await(() -> done.findViewById(R.id.id_layout_complete_anim).getVisibility() == View.VISIBLE);
        assertEquals("提现成功", text(done, R.id.id_complete_message));
        await(() -> text(tab, R.id.id_my_award).equals("0.0"));
        // The award of 80 moves to the balance: 1000 + 80 = 1080, and the award drops to 0.0.
        assertEquals("账户余额(1080.0元)", text(tab, R.id.id_user_balance));
        synchronized (server) {
            ApiStandIn.User u = server.users.get(10001);
            assertEquals(0, u.award, 0);
            assertEquals(1080, u.balance, 0);
            // The newest withdrawal is the last one in the list.
            ApiStandIn.Withdrawal w = server.withdrawals.get(server.withdrawals.size() - 1);
            assertEquals(80, w.money, 0);
            assertEquals("balance", w.disPath);
        }
        click(tab, R.id.id_right_tv_bar);
        click(view(dialog(main, "InviteOptDialog")), R.id.id_to_alipay);
        // With the award now at 0, Alipay is refused for being under the 50 minimum; the expected
        // text starts with a space and must match exactly.
        awaitToast(" 最低提取金额不得低于¥50");
    }

    /** Job 17: withdrawal records from api widrawallist with their state. */
    @Test
    public void withdrawRecordsShowState() {
        // Added before the list opens, so it is one of the 3 rows, and it shows as row 0, ahead of
        // the older records.
        ApiStandIn.Withdrawal w = new ApiStandIn.Withdrawal();
        w.userid = 10001;
        w.startime = System.currentTimeMillis();
        w.money = 60;
        w.disPath = "alipay";
        w.state = "apply";
        synchronized (server) {
            server.withdrawals.add(w);
        }
        click(mine(), R.id.id_withdraw_money_record);
        WithdrawListActivity act = start(WithdrawListActivity.class, opened(WithdrawListActivity.class));
        RecyclerView rv = act.findViewById(R.id.recycler_view);
        await(() -> rv.getAdapter().getItemCount() == 3);
        View row = row(rv, 0);
        assertEquals(time(w.startime), text(row, R.id.id_withdraw_startime));
        assertEquals("60.0", text(row, R.id.id_withdraw_money));
        // The path cell shows the raw disPath value, not a label.
        assertEquals("alipay", text(row, R.id.withdraw_path));
        assertEquals("申请", text(row, R.id.id_state));
        row = row(rv, 1);
        assertEquals("20.0", text(row, R.id.id_withdraw_money));
        assertEquals("balance", text(row, R.id.withdraw_path));
        assertEquals("完成", text(row, R.id.id_state));
    }

    /** Job 18: the Alipay account bound by api alipaybinding; empty input refused. */
    @Test
    public void bindAlipayShowsAndStoresAccount() {
        View tab = mine();
        click(tab, R.id.layout_bind_alipay);
        View d = view(dialog(main, "CommonEtDialog"));
        // Pressing OK on an empty field gives a toast and binds nothing.
        click(d, R.id.dialog_ok);
        awaitToast("请输入正确的值!");
        type(d, R.id.dialog_edittext, "me@example.com");
        click(d, R.id.dialog_ok);
        awaitToast("绑定成功");
        assertEquals("me@example.com", text(tab, R.id.id_alipay_account));
        synchronized (server) {
            assertEquals("me@example.com", server.users.get(10001).accountAli);
        }
        // withdrawing to Alipay straight after, without a pull, sees the bound account
        await(() -> "me@example.com".equals(tabUser().accountAli));
        click(tab, R.id.id_right_tv_bar);
        click(view(dialog(main, "InviteOptDialog")), R.id.id_to_alipay);
        // The award is still 80 here, at least the 50 minimum, so with the account bound the
        // Alipay withdrawal goes through and is recorded with path alipay.
        await(() -> {
            synchronized (server) {
                return "alipay".equals(server.withdrawals.get(server.withdrawals.size() - 1).disPath);
            }
        });
    }

    /** Job 19: the referrer bound by api bindrcode; refused once one is bound. */
    @Test
    public void bindReferrerOnlyOnce() throws Exception {
        View tab = mine();
        click(tab, R.id.layout_bind_rcode);
        View d = view(dialog(main, "CommonEtDialog"));
        type(d, R.id.dialog_edittext, "REF888");
        click(d, R.id.dialog_ok);
        awaitToast("绑定成功");
        assertEquals("REF888", text(tab, R.id.id_rcode));
        synchronized (server) {
            assertEquals("REF888", server.users.get(10001).rCode);
        }
        // The second tap is refused based on the fragment's user object, so the test waits for it
        // to hold the code first.
        await(() -> "REF888".equals(tabUser().rCode));
        click(tab, R.id.layout_bind_rcode);
        assertEquals("您已绑定过推荐人啦!", ShadowToast.getTextOfLatestToast());
        // A refused second bind opens no input dialog at all.
        assertNull(dialog(main, "CommonEtDialog"));
    }

    /** Job 21: invitation code and link copied, QR image from api affiqrcode, affiliates page loaded. */
    @Test
    public void invitationCopiesCodeAndLinkAndShowsQrCode() {
        click(mine(), R.id.id_gift_for_invitation);
        Intent intent = opened(InvitationActivity.class);
        // The code and the affiliates page URL are passed to InvitationActivity as intent extras.
        assertEquals("TST001", intent.getStringExtra("mCode"));
        assertEquals("http://www.vendor.example/mobile/affiliates", intent.getStringExtra("affiUrl"));
        InvitationActivity act = start(InvitationActivity.class, intent);
        View root = act.getWindow().getDecorView();
        WebView web = act.findViewById(R.id.webview);
        // The affiliates page is loaded as soon as the activity starts.
        assertEquals(Api.TO_AFFILIATE_URL, shadowOf(web).getLastLoadedUrl());
        // A page that fails is reloaded once, and not again when the reload fails too.
        for (String expected : new String[] {Api.TO_AFFILIATE_URL, "about:blank"}) {
            web.loadUrl("about:blank");
            failPage(web);
            // On the first pass the failed blank page is replaced by the affiliates URL; on the
            // second pass the one reload has been spent, so the blank page stays the last one
            // loaded.
            assertEquals(expected, shadowOf(web).getLastLoadedUrl());
        }
        ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // Tapping the code copies it to the primary clip and shows a toast.
        click(root, R.id.id_invitation_code);
        assertEquals("TST001", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        click(root, R.id.id_invitation_url);
        assertEquals(intent.getStringExtra("affiUrl"), clip.getPrimaryClip().getItemAt(0).getText().toString());
        ImageView qr = act.findViewById(R.id.img_affi_url);
        click(root, R.id.id_gen_qrcode);
        // The image becomes visible at once, but its bitmap comes from api affiqrcode later, hence
        // the wait.
        assertEquals(View.VISIBLE, qr.getVisibility());
        await(() -> qr.getDrawable() instanceof BitmapDrawable);
    }

    /**
     * Each call starts a new MainActivity and replaces `main`.
     */
    private View mine() {
        main = openMine();
        return tabOf(main);
    }

    /** Signs in, opens MainActivity's mine tab and waits for api mycenterinfo. */
    static MainActivity openMine() {
        signIn();
        MainActivity activity = start(MainActivity.class);
        tap(activity.getWindow().getDecorView(), R.id.tab_my_center);
        // Waits until the fragment exists and the user name is not empty, which only happens once
        // mycenterinfo has answered.
        await(() -> tabOf(activity) != null && text(tabOf(activity), R.id.id_user_name).length() > 0);
        return activity;
    }

    /** The user the mine tab's own checks read. */
    private UserEntity tabUser() {
        // Reads MyCenterFragment's private field "user" through field(), finding the fragment by
        // the tag "TmpCenterFragment".
        Fragment f = main.getSupportFragmentManager().findFragmentByTag("TmpCenterFragment");
        return (UserEntity) field(MyCenterFragment.class, f, "user");
    }

    /**
     * Returns null while the fragment is not yet added, or before it has a view; openMine's wait
     * depends on that.
     */
    static View tabOf(MainActivity activity) {
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag("TmpCenterFragment");
        return f == null ? null : f.getView();
    }

    private Intent opened(Class<?> cls) {
        // Takes the next intent that `main` started and checks which activity it targets; the
        // returned intent is passed to start() so its extras reach the activity.
        Intent intent = nextStarted(main);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Same pattern and default time zone as the list rows show, so a record's millis can be
     * compared to a cell's text.
     */
    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    private static int levelColour(View tab) {
        Spanned s = (Spanned) ((TextView) tab.findViewById(R.id.now_level)).getText();
        ForegroundColorSpan[] spans = s.getSpans(0, s.length(), ForegroundColorSpan.class);
        // In "等级:Lv2" offset 3 is the 'L', so the first ForegroundColorSpan must cover just the
        // level; spans[0] needs at least one span to exist.
        assertEquals(3, s.getSpanStart(spans[0]));
        return spans[0].getForegroundColor();
    }
}
