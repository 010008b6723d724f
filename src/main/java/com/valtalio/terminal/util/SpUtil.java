/*
 * Wraps one named, private SharedPreferences file with chainable put methods and with getters that
 * fall back to an empty string, 0, 0 or false. Each getSp call builds a fresh wrapper with its own
 * Editor, so puts must be written through commit() or apply() on that same instance.
 */
package com.valtalio.terminal.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.valtalio.terminal.App;

public class SpUtil {

    public static final String NAME_APP = "com.valtalio.terminal";

    /** 用户设置 */
    public static final String NAME_SETTINGS = "sp_name_settings";

    /** 用户信息相关 */
    public static final String NAME_USER = "sp_name_user";

    SharedPreferences sp;
    SharedPreferences.Editor editor;

    /**
     *
     * @param spName {@link SpUtil#NAME_APP}
     */
    private SpUtil(String spName) {
        sp = App.app().getSharedPreferences(spName, Context.MODE_PRIVATE) ;
        editor = sp.edit();
    }

    public static SpUtil getSp(String spName) {
        return new SpUtil(spName);
    }

    public SpUtil putString (String key, String value) {
        editor.putString(key, value);
        return this;
    }

    public SpUtil putInt (String key, int value) {
        editor.putInt(key, value);
        return this;
    }

    public SpUtil putBoolen (String key, boolean value) {
        editor.putBoolean(key, value);
        return this;
    }

    public SpUtil putFloat(String key, float value) {
        editor.putFloat(key, value);
        return this;
    }

    /**
     * Writes through editor.apply(), exactly like apply() below, so it returns before the data
     * reaches disk.
     */
    public SpUtil commit() {
        editor.apply();
        return this;
    }

    public SpUtil apply() {
        editor.apply();
        return this;
    }

    public String getString (String key) {
        // A missing key and a stored empty string both read back as an empty string.
        return sp.getString(key, "");
    }

    public int getInt(String key) {
        return sp.getInt(key, 0);
    }

    public float getFloat(String key) {
        return sp.getFloat(key, 0);
    }

    public boolean getBoolean (String key) {
        return sp.getBoolean(key, false);
    }
}
