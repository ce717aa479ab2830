/*
 * Keeps string settings in one private SharedPreferences file named simtools behind static calls;
 * init must run first, since until then preferences is null and every call throws
 * NullPointerException.
 */
package com.sydevel.simtools.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {
    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getSharedPreferences("simtools", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public static void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
