package com.ralbelia.client.base.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in the preferences file "hclz" (mid, sessionid, user_type, city, latitude,
 * longitude, times, ...).
 */
public class SharedPreferencesUtil {
    private static final String NAME = "hclz";

    private static SharedPreferences prefs(Context context) {
        // MODE_PRIVATE: only this app can read the file.
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /** @return the stored value, or "" when there is none */
    public static String get(Context context, String key) {
        // The "" default means callers test for empty text, not for null.
        return prefs(context).getString(key, "");
    }

    public static void save(Context context, String key, String value) {
        // commit() writes synchronously, so the value is stored when save returns.
        prefs(context).edit().putString(key, value).commit();
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).commit();
    }
}
