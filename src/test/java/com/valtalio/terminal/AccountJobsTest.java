/*
 * Drives the account screens under Robolectric against the in-process server from AppTestBase.
 * Each test starts activities, types into fields and clicks views, then checks toasts, the intent
 * started next, the values kept in the sp_name_user SpUtil and the server's users and sessions
 * maps. Screens are chained by starting the next activity from the intent that expect returned, so
 * the intent that was checked is also the one that runs. Replies arrive on other threads, so steps
 * that wait on the network go through await or awaitToast. Purely local checks read the latest
 * toast at once.
 */
package com.valtalio.terminal;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.SeekBar;

import com.mcxtzhang.captchalib.SwipeCaptchaView;
import com.valtalio.terminal.net.Api;
import com.valtalio.terminal.ui.activity.BindPhoneActivity;
import com.valtalio.terminal.ui.activity.CommonWebActivity;
import com.valtalio.terminal.ui.activity.FindPsdActivity;
import com.valtalio.terminal.ui.activity.LoginActivity;
import com.valtalio.terminal.ui.activity.MainActivity;
import com.valtalio.terminal.ui.activity.RechargeActivity;
import com.valtalio.terminal.ui.activity.SignupActivity;
import com.valtalio.terminal.util.SpUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import standin.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account jobs: sign up, log in, reset password, session expiry, bind phone, log out, leave, web pages. */
public class AccountJobsTest extends AppTestBase {
    /**
     * Claimed by both sign-up and phone binding; user() later finds the new account by this
     * number.
     */
    static final String NEW_PHONE = "13900000009";

    /** Job 1: sign up through the captcha and SMS code; the account is made and the phone kept. */
    @Test
    public void signUpMakesAccountAndKeepsPhone() throws Exception {
        // Sign-up is reached through the link on the login screen, and the intent that click
        // started is run as the next activity.
        LoginActivity login = start(LoginActivity.class);
        click(login.getWindow().getDecorView(), R.id.id_to_sign_up);
        SignupActivity signup = start(SignupActivity.class, expect(login, SignupActivity.class));
        View root = signup.getWindow().getDecorView();

        // Ten digits are rejected before any request is sent: the toast is already there right
        // after the click, so it is read without waiting.
        type(root, R.id.et_phone, "1390000000");
        click(root, R.id.id_text_send_verifycode);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

        type(root, R.id.et_phone, NEW_PHONE);
        click(root, R.id.id_text_send_verifycode);
        // The code request goes through the captcha dialog; once it is solved, the test polls the
        // server until it holds a code for the number.
        solveCaptcha(signup);
        await(() -> server.smsCode(NEW_PHONE) != null);
        awaitToast("验证码已发送");

        type(root, R.id.et_username, "newbie");
        // The typed code is the one the server issued, read back from the server.
        type(root, R.id.et_sim_verify_code, server.smsCode(NEW_PHONE));
        // Five characters fail the 6-18 length check before any request, so the toast is read at
        // once.
        type(root, R.id.et_new_password, "abc12");
        type(root, R.id.et_invite_code, "REF888");
        click(root, R.id.btn_confirm);
        assertEquals("密码长度只允许6-18位", ShadowToast.getTextOfLatestToast());

        type(root, R.id.et_new_password, "abc123");
        click(root, R.id.btn_confirm);
        // A successful sign-up finishes SignupActivity; the success toast is read only after that
        // wait.
        await(signup::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        ApiStandIn.User made = user(NEW_PHONE);
        assertEquals("newbie", made.username);
        // The server holds this fixed digest string, not the typed text, so the check compares
        // against the literal.
        assertEquals("e9a5b934db6905019371cfe0d9a9ede8", made.password);
        assertEquals("REF888", made.rCode);
        // The new phone is also kept locally, where the login screen can use it next time.
        assertEquals(NEW_PHONE, SpUtil.getSp("sp_name_user").getString("phone"));
    }

    /** Job 2: log in keeps the session and opens MainActivity; a refused login toasts the server's message. */
    @Test
    public void logInKeepsSessionAndOpensMain() {
        LoginActivity login = start(LoginActivity.class);
        View root = login.getWindow().getDecorView();
        type(root, R.id.et_username, "13800000001");
        type(root, R.id.et_password, "654321");
        // A wrong password gets the server's refusal as a toast, and the screen stays open.
        click(root, R.id.btn_confirm_login);
        awaitToast("账号或密码错误");
        assertFalse(login.isFinishing());

        type(root, R.id.et_password, "123456");
        click(root, R.id.btn_confirm_login);
        await(login::isFinishing);
        // Success finishes LoginActivity, and the intent it started must be MainActivity.
        expect(login, MainActivity.class);
        SpUtil sp = SpUtil.getSp("sp_name_user");
        assertEquals("13800000001", sp.getString("phone"));
        // The password is kept as a digest string, not as it was typed.
        assertEquals("e14fcd72fc01736928c70c08a0328de5", sp.getString("password"));
        assertTrue(sp.getBoolean("isLogin"));
        assertEquals(10001, sp.getInt("userid"));
        // The kept session id maps to user 10001 on the server, so the app keeps a session the
        // server really issued.
        assertEquals(Integer.valueOf(10001), server.sessions.get(sp.getString("sessid")));

        // with that login kept, what is typed is sent, not the kept password
        LoginActivity kept = start(LoginActivity.class);
        View keptRoot = kept.getWindow().getDecorView();
        // Without this reset, awaitToast below would match the identical refusal toast left over
        // from the first attempt and return too early.
        ShadowToast.reset();
        type(keptRoot, R.id.et_password, "000000");
        click(keptRoot, R.id.btn_confirm_login);
        awaitToast("账号或密码错误");
        type(keptRoot, R.id.et_username, "13800000002");
        type(keptRoot, R.id.et_password, "abc123");
        click(keptRoot, R.id.btn_confirm_login);
        await(kept::isFinishing);
        // The kept userid and session now belong to user 10002, so a second login overwrites the
        // values kept by the first.
        assertEquals(10002, sp.getInt("userid"));
        assertEquals(Integer.valueOf(10002), server.sessions.get(sp.getString("sessid")));

        // the kept password, left in the field, logs in as it is
        LoginActivity again = start(LoginActivity.class);
        // Nothing is typed, so this login depends only on the values left by the previous
        // successful login in this same test.
        click(again.getWindow().getDecorView(), R.id.btn_confirm_login);
        await(again::isFinishing);
        expect(again, MainActivity.class);
    }

    /** Job 3: reset password; the kept password is cleared and the new one logs in. */
    @Test
    public void resetPasswordLetsNewPasswordLogIn() throws Exception {
        // A kept login is seeded first so that the test can see the reset clear its password.
        SpUtil.getSp("sp_name_user").putString("phone", "13800000001")
                .putString("password", "e14fcd72fc01736928c70c08a0328de5").commit();
        LoginActivity login = start(LoginActivity.class);
        click(login.getWindow().getDecorView(), R.id.id_forget_psd);
        FindPsdActivity find = start(FindPsdActivity.class, expect(login, FindPsdActivity.class));
        View root = find.getWindow().getDecorView();

        type(root, R.id.et_username, "13800000001");
        type(root, R.id.et_sim_verify_code, "000000");
        type(root, R.id.et_new_password, "newpass1");
        // Confirming before any code was requested is refused without a server call.
        click(root, R.id.btn_confirm);
        assertEquals("请先发送验证码", ShadowToast.getTextOfLatestToast());

        // With the number already in the username field, the code is requested through the
        // captcha.
        click(root, R.id.id_text_send_verifycode);
        solveCaptcha(find);
        await(() -> server.smsCode("13800000001") != null);
        type(root, R.id.et_sim_verify_code, server.smsCode("13800000001"));
        click(root, R.id.btn_confirm);
        await(find::isFinishing);
        // Once the reset succeeds, the kept password becomes an empty string, so the old one is
        // not offered to the next login.
        assertEquals("", SpUtil.getSp("sp_name_user").getString("password"));

        LoginActivity again = start(LoginActivity.class);
        View loginRoot = again.getWindow().getDecorView();
        // The login screen fills the username from the kept phone, which the reset left in place.
        assertEquals("13800000001", text(loginRoot, R.id.et_username));
        type(loginRoot, R.id.et_password, "newpass1");
        click(loginRoot, R.id.btn_confirm_login);
        await(again::isFinishing);
        expect(again, MainActivity.class);
    }

    /** Job 4: a reply with status 202 sends the asking screen back to LoginActivity (auto_login). */
    @Test
    public void expiredSessionGoesBackToLogin() {
        signIn();
        // A session id the server does not know makes the first call MainActivity makes get the
        // 202 reply.
        SpUtil.getSp("sp_name_user").putString("sessid", "unknown-session").commit();
        MainActivity main = start(MainActivity.class);
        await(main::isFinishing);
        Intent back = expect(main, LoginActivity.class);
        // The returned intent carries the auto_login action and comes with the expiry toast.
        assertEquals("auto_login", back.getAction());
        assertEquals("登录已过期,请重新登录", ShadowToast.getTextOfLatestToast());
    }

    /** Job 20: bind a new phone through the captcha and an SMS code; kept in sp and on the stand-in. */
    @Test
    public void bindPhoneKeepsNewPhone() throws Exception {
        signIn();
        MainActivity main = start(MainActivity.class);
        // The bind screen is reached from the bind-phone row of the mine tab.
        click(mineTab(main), R.id.layout_bind_phone);
        BindPhoneActivity bind = start(BindPhoneActivity.class, expect(main, BindPhoneActivity.class));
        View root = bind.getWindow().getDecorView();

        type(root, R.id.et_username, NEW_PHONE);
        // A phone with no code is refused locally, before any captcha or request.
        click(root, R.id.btn_confirm);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

        click(root, R.id.id_text_send_verifycode);
        solveCaptcha(bind);
        await(() -> server.smsCode(NEW_PHONE) != null);
        type(root, R.id.et_sim_verify_code, server.smsCode(NEW_PHONE));
        click(root, R.id.btn_confirm);
        await(bind::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(NEW_PHONE, SpUtil.getSp("sp_name_user").getString("phone"));
        // User 10001 is the one signIn opened a session for, so that user's record on the server
        // now holds the new phone.
        assertEquals(NEW_PHONE, server.users.get(10001).phone);
    }

    /** Job 22: log out clears the kept session, opens LoginActivity and finishes MainActivity. */
    @Test
    public void logOutClearsSession() {
        signIn();
        // A kept password is seeded so the logout can be seen clearing it.
        SpUtil.getSp("sp_name_user").putString("password", "e14fcd72fc01736928c70c08a0328de5").commit();
        MainActivity main = start(MainActivity.class);
        click(mineTab(main), R.id.logout);
        // Checked right after the click: logout finishes MainActivity without waiting on the
        // server.
        assertTrue(main.isFinishing());
        expect(main, LoginActivity.class);
        SpUtil sp = SpUtil.getSp("sp_name_user");
        // The password and sessid are emptied to empty strings, not removed, and isLogin is set to
        // false.
        assertEquals("", sp.getString("password"));
        assertFalse(sp.getBoolean("isLogin"));
        assertEquals("", sp.getString("sessid"));
    }

    /** Job 24: the first back press toasts, a second one at once leaves. */
    @Test
    public void leaveNeedsBackTwice() {
        signIn();
        MainActivity main = start(MainActivity.class);
        pressBack(main);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // The two presses run back to back with no delay between them, so the second lands inside
        // the window the first one opened.
        pressBack(main);
        assertTrue(main.isFinishing());
    }

    /** Job 25: agreement and rules links open CommonWebActivity: title, URL, retry after an error. */
    @Test
    public void webPagesShowTitleLoadUrlAndRetry() {
        signIn();
        RechargeActivity recharge = start(RechargeActivity.class);
        // For these two links only the started intent's extras are checked; the web screen itself
        // is not started for them.
        click(recharge.getWindow().getDecorView(), R.id.id_user_recharge_agreement);
        Intent rechargeTerms = expect(recharge, CommonWebActivity.class);
        assertEquals(Api.TO_RECHARGE_AGREEMENT_URL, rechargeTerms.getStringExtra(CommonWebActivity.WEB_URL));
        assertEquals("用户充值协议", rechargeTerms.getStringExtra(CommonWebActivity.WEB_TITLE));
        SignupActivity signup = start(SignupActivity.class);
        click(signup.getWindow().getDecorView(), R.id.id_invitation_rules);
        Intent rules = expect(signup, CommonWebActivity.class);
        assertEquals(Api.TO_AFFILIATE_URL, rules.getStringExtra(CommonWebActivity.WEB_URL));
        assertEquals("邀请计划", rules.getStringExtra(CommonWebActivity.WEB_TITLE));
        // This link's intent is the one actually started, so the title and URL are checked as the
        // screen shows and loads them.
        click(signup.getWindow().getDecorView(), R.id.id_user_signup_agreement);

        CommonWebActivity web = start(CommonWebActivity.class, expect(signup, CommonWebActivity.class));
        View root = web.getWindow().getDecorView();
        assertEquals("用户注册协议", text(root, R.id.textview_toolbar_title));
        // The WebView is taken as the first child of the container layout.
        WebView webView = (WebView) ((ViewGroup) web.findViewById(R.id.id_layout_container)).getChildAt(0);
        assertEquals(Api.TO_AGREEMENT_URL, shadowOf(webView).getLastLoadedUrl());

        // a link inside the page fails to load
        webView.loadUrl("http://www.vendor.example/broken");
        // failPage reports a main-frame load error to the page's WebViewClient, which brings up
        // the retry layout.
        failPage(webView);
        View retry = web.findViewById(R.id.id_layout_retry);
        assertEquals(View.VISIBLE, retry.getVisibility());
        // Retry hides the layout again and reloads the agreement URL, not the broken link that
        // failed.
        click(root, R.id.id_layout_retry);
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals(Api.TO_AGREEMENT_URL, shadowOf(webView).getLastLoadedUrl());
    }

    // ---------------------------------------------------------------- helpers

    /** The next screen the activity started, checked to be cls. */
    private static Intent expect(FragmentActivity from, Class<?> cls) {
        // Robolectric's getNextStartedActivity takes the intent off the queue, so each call sees
        // the next one; the class-name check rejects any other screen.
        Intent next = nextStarted(from);
        assertNotNull("nothing started", next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    private static void pressBack(MainActivity main) {
        // Both halves of a key press are dispatched, as a real back press delivers them.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Opens the mine tab of MainActivity and returns its view. */
    private static View mineTab(MainActivity main) {
        // Clicking the tab adds the fragment under this tag; the wait covers the commit, and the
        // view returned is that fragment's root.
        main.findViewById(R.id.tab_my_center).performClick();
        await(() -> main.getSupportFragmentManager().findFragmentByTag("TmpCenterFragment") != null);
        return main.getSupportFragmentManager().findFragmentByTag("TmpCenterFragment").getView();
    }

    /** Solves the slide puzzle of the CaptchaDialog shown by the activity, as a user drags the bar. */
    private static void solveCaptcha(FragmentActivity activity) throws Exception {
        // The captcha is a DialogFragment tagged CaptchaDialog, found among the activity's
        // fragments or their child fragments.
        View root = dialog(activity, "CaptchaDialog").getDialog().getWindow().getDecorView();
        SwipeCaptchaView captcha = root.findViewById(R.id.swipeCaptchaView);
        // gapX is private to SwipeCaptchaView and is read by reflection; the wait lasts until the
        // view has an image and gapX is not negative.
        Field gapX = SwipeCaptchaView.class.getDeclaredField("gapX");
        gapX.setAccessible(true);
        await(() -> captcha.getDrawable() != null && gap(gapX, captcha) >= 0);
        SeekBar bar = root.findViewById(R.id.dragBar);
        // The drag is replayed through the bar's own listener in order: start, progress set to the
        // gap, stop.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(gap(gapX, captcha));
        drag.onStopTrackingTouch(bar);
    }

    private static int gap(Field gapX, SwipeCaptchaView captcha) {
        try {
            return gapX.getInt(captcha);
        } catch (IllegalAccessException e) {
            // An access failure becomes an AssertionError, so it can fail the test from inside
            // await's lambda without a checked exception.
            throw new AssertionError(e);
        }
    }

    private static ApiStandIn.User user(String phone) {
        // Reads the user map under the server's lock; orElse gives null when no user has the
        // phone.
        synchronized (server) {
            return server.users.values().stream().filter(u -> u.phone.equals(phone)).findFirst().orElse(null);
        }
    }
}
