package com.valtalio.terminal;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import com.valtalio.terminal.util.SpUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import standin.ApiStandIn;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the API stand-in, started once in this JVM on a free port
 * (Api reads the system property api.url). With api.url given from outside, the app talks to that
 * server instead and no stand-in is started here.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final ApiStandIn server = System.getProperty("api.url") == null ? startServer() : null;

    static ApiStandIn startServer() {
        ApiStandIn s = new ApiStandIn(0);
        s.start();
        System.setProperty("api.url", "http://127.0.0.1:" + s.getPort() + "/api/cli/");
        return s;
    }

    @Before
    public void resetServer() {
        if (server != null) server.reset();
    }

    /** Opens a session for the seed's user 10001 and keeps it as LoginActivity does. */
    protected static void signIn() {
        String sessid = "test-session";
        server.sessions.put(sessid, 10001);
        SpUtil.getSp("sp_name_user").putString("phone", "13800000001").putBoolen("isLogin", true)
                .putInt("userid", 10001).putString("sessid", sessid).commit();
    }

    protected static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent());
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        return controller.get();
    }

    /** Runs the main looper until the condition holds: replies come back on other threads. */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static void click(View root, int id) {
        View v = root.findViewById(id);
        if (!v.performClick()) fail("nothing listens to " + v);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps a view that may answer through its group rather than a click listener (tabs, boxes). */
    protected static void tap(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The laid-out row at this adapter position, scrolled into view. */
    protected static View row(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(position);
        if (h == null) {
            rv.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 320, 2000);
            h = rv.findViewHolderForAdapterPosition(position);
        }
        assertTrue("no row " + position, h != null);
        return h.itemView;
    }

    /** Pull to refresh: runs the listener the swipe layout calls when a pull is let go, and waits for the reload. */
    protected static void pull(View root) {
        SwipeRefreshLayout layout = root.findViewById(R.id.id_swipe_layout);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) field(SwipeRefreshLayout.class, layout, "mListener")).onRefresh();
        await(() -> !layout.isRefreshing());
    }

    /** A field read by reflection (obj null for a static one). */
    protected static Object field(Class<?> cls, Object obj, String name) {
        try {
            Field f = cls.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(obj);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected static Fragment fragment(FragmentActivity activity, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The web view's client hears that its page failed to load, as when the network is down. */
    protected static void failPage(WebView webView) {
        shadowOf(webView).getWebViewClient().onReceivedError(webView, new WebResourceRequest() {
            public android.net.Uri getUrl() { return android.net.Uri.parse("http://www.vendor.example/broken"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return java.util.Collections.emptyMap(); }
        }, new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
    }

    protected static View view(DialogFragment dialog) {
        return dialog.getDialog().getWindow().getDecorView();
    }

    /** The activity that the given one started last, or null. */
    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The dialog fragment shown under this tag by the activity or by one of its fragments. */
    @SuppressWarnings("unchecked")
    protected static <T extends DialogFragment> T dialog(FragmentActivity activity, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (tag.equals(f.getTag())) return (T) f;
            Fragment child = f.getChildFragmentManager().findFragmentByTag(tag);
            if (child != null) return (T) child;
        }
        return null;
    }
}
