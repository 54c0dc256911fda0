package com.raltavan.AppUtils;

import android.content.Context;
import android.content.Intent;

/**
 * Launcher badge. The count is kept in the preference store "badge_pref" under "badge_count" and
 * announced with the BADGE_COUNT_UPDATE broadcast that launchers supporting badges listen to.
 */
public class BadgeUtils {

    private static final String PREF_BADGE = "badge_pref";

    public static void setBadge(Context context, int count) {
        context.getSharedPreferences(PREF_BADGE, Context.MODE_PRIVATE).edit().putInt("badge_count", count).apply();

        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        String launcherClassName = "";
        if (launchIntent != null && launchIntent.getComponent() != null) {
            launcherClassName = launchIntent.getComponent().getClassName();
        }

        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launcherClassName);
        context.sendBroadcast(intent);
    }

    public static void clearBadge(Context context) {
        setBadge(context, 0);
    }
}
