/*
 * Writes three int flags into the private preferences file named premium, one key each. apply()
 * updates memory at once and writes to disk in the background, so a reader in the same process
 * sees the new value right away.
 */
package com.quaretix.common.util;

import android.content.Context;

/**
 * Stores the purchase state the premium screen reports.
 */
public class PrefUtils {
    private static final String PREFS_NAME = "premium";

    public static void setPremium(Context context, int value) {
        putInt(context, "premium", value);
    }

    public static void setYearlyPremium(Context context, int value) {
        putInt(context, "yearly_premium", value);
    }

    public static void setMonthlyPremium(Context context, int value) {
        putInt(context, "monthly_premium", value);
    }

    private static void putInt(Context context, String key, int value) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }
}
