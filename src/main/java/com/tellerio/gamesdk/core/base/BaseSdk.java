/*
 * The SDK's start and its small persisted key-value store. The game calls init first with its
 * Activity: the store keeps the application context and the log flag is set. Reads return the
 * caller's default while nothing is stored under the key or before init has given a context.
 */
package com.tellerio.gamesdk.core.base;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class BaseSdk {
    private static final String PREFS_NAME = "tellerio_gamesdk";

    private static Context appContext;
    private static boolean needShowLog;

    public static void init(Activity activity, boolean showLog) {
        appContext = activity.getApplicationContext();
        needShowLog = showLog;
    }

    public static Context getContext() {
        return appContext;
    }

    public static boolean isNeedShowLog() {
        return needShowLog;
    }

    private static SharedPreferences prefs() {
        return appContext == null ? null : appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getStringForKey(String key, String defaultValue) {
        SharedPreferences prefs = prefs();
        return prefs == null ? defaultValue : prefs.getString(key, defaultValue);
    }

    public static void setStringForKey(String key, String value) {
        SharedPreferences prefs = prefs();
        if (prefs != null) prefs.edit().putString(key, value).apply();
    }

    public static int getIntegerForKey(String key, int defaultValue) {
        SharedPreferences prefs = prefs();
        return prefs == null ? defaultValue : prefs.getInt(key, defaultValue);
    }

    public static void setIntegerForKey(String key, int value) {
        SharedPreferences prefs = prefs();
        if (prefs != null) prefs.edit().putInt(key, value).apply();
    }

    public static long getLongForKey(String key, long defaultValue) {
        SharedPreferences prefs = prefs();
        return prefs == null ? defaultValue : prefs.getLong(key, defaultValue);
    }

    public static void setLongForKey(String key, long value) {
        SharedPreferences prefs = prefs();
        if (prefs != null) prefs.edit().putLong(key, value).apply();
    }

    public static void deleteValueForKey(String key) {
        SharedPreferences prefs = prefs();
        if (prefs != null) prefs.edit().remove(key).apply();
    }
}
