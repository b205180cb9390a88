/*
 * Small typed wrapper over the "security_settings" preferences file, read by BatteryService for
 * its two screen switches; every put commits at once.
 */
package com.security.module.Util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The lock-screen module's settings, kept in the app's SharedPreferences. get returns a value of
 * the default's type: Boolean, Integer or String.
 */
public class Settings {
    private static final String PREFS = "security_settings";

    public static Object get(Context context, String key, Object defValue) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Reading a key with a default of a different type from the one stored makes
        // SharedPreferences throw ClassCastException.
        if (defValue instanceof Boolean) {
            return prefs.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Integer) {
            return prefs.getInt(key, (Integer) defValue);
        }
        // A null default falls through to this getString.
        return prefs.getString(key, (String) defValue);
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            // Values that are neither Boolean nor Integer must be Strings, or the cast throws;
            // putting a null String removes the key.
            editor.putString(key, (String) value);
        }
        editor.commit();
    }
}
