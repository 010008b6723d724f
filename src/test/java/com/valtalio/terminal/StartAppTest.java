package com.valtalio.terminal;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtalio.terminal.ui.activity.LoginActivity;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

/** The app's start: the launcher screen, printed as a user sees it. */
public class StartAppTest extends AppTestBase {

    @Test
    public void launcherShowsLogin() {
        LoginActivity activity = start(LoginActivity.class);
        StringBuilder screen = new StringBuilder();
        print(activity.getWindow().getDecorView(), screen);
        System.out.println(screen);
        assertTrue(screen.toString().contains("登录"));
    }

    static void print(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            CharSequence shown = t.length() > 0 ? t.getText() : t.getHint() != null ? "(" + t.getHint() + ")" : "";
            if (shown.length() > 0) out.append(t.getClass().getSimpleName()).append(": ").append(shown).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
