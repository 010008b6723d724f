package com.valtalio.terminal.util;

import com.google.gson.Gson;

/**
 * Holds the one Gson instance the app shares; Gson is thread-safe.
 */
public class GsonUtil {

    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }
}
