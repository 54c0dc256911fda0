/*
 * Stores small values in three private SharedPreferences files, all opened through getPref by
 * name. Every write uses apply: it goes to disk in the background, but reads in the same process
 * see the new value at once. Each clear empties only its own file and leaves the other two as they
 * are.
 */
package com.raltavan.AppUtils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Three preference stores: the session (emptied by clearAllPref), remember-me (emptied by
 * clearAllPrefRemember) and the device token, which neither clear removes. Put methods take the
 * value before the key; strings read "" when unset.
 */
public class PreferenceUtils {

    private static final String PREF_SESSION = "session_pref";
    private static final String PREF_REMEMBER = "remember_pref";
    private static final String PREF_DEVICE = "device_pref";

    /**
     * The platform caches SharedPreferences per file name, so this lookup does not reread the file
     * each time.
     */
    private static SharedPreferences getPref(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String value, String key) {
        getPref(context, PREF_SESSION).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key) {
        return getPref(context, PREF_SESSION).getString(key, "");
    }

    public static void putBoolean(Context context, boolean value, String key) {
        getPref(context, PREF_SESSION).edit().putBoolean(key, value).apply();
    }

    /**
     * Removes every key in the session file, including the booleans written by putBoolean.
     */
    public static void clearAllPref(Context context) {
        getPref(context, PREF_SESSION).edit().clear().apply();
    }

    public static void putStringRemember(Context context, String value, String key) {
        getPref(context, PREF_REMEMBER).edit().putString(key, value).apply();
    }

    public static String getStringRemember(Context context, String key) {
        return getPref(context, PREF_REMEMBER).getString(key, "");
    }

    public static void putBooleanRemember(Context context, boolean value, String key) {
        getPref(context, PREF_REMEMBER).edit().putBoolean(key, value).apply();
    }

    public static boolean getBooleanRemember(Context context, String key) {
        // An unset key reads as false, so a remember flag that was never stored counts as off.
        return getPref(context, PREF_REMEMBER).getBoolean(key, false);
    }

    public static void clearAllPrefRemember(Context context) {
        getPref(context, PREF_REMEMBER).edit().clear().apply();
    }

    /**
     * The caller chooses the key, so getDeviceId must be given the same key to read the value
     * back.
     */
    public static void putDeviceId(Context context, String value, String key) {
        getPref(context, PREF_DEVICE).edit().putString(key, value).apply();
    }

    public static String getDeviceId(Context context, String key) {
        return getPref(context, PREF_DEVICE).getString(key, "");
    }
}
