/*
 * Stores ints in the private "settings" preferences file, the same file SettingsHelper uses, so
 * both classes share one store. setBoolean hands straight off to SettingsHelper.
 */
package com.engine.lib;

import android.content.Context;
import android.content.SharedPreferences;

import com.engine.core.SettingsHelper;

public class Settings {

    private static final String PREFS_NAME = "settings";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key, int def) {
        return prefs(context).getInt(key, def);
    }

    public static void setInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void setBoolean(Context context, String key, boolean value) {
        SettingsHelper.setBoolean(context, key, value);
    }
}
