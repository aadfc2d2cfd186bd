/*
 * Static helpers: the shared Nson, a user agent built from Build values and the SDK version, and
 * string storage in one private SharedPreferences file, which AnalyticsQueue uses to keep its
 * events.
 */
package com.fendabex.adiscope.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.fendabex.adiscope.core.Adiscope;
import com.fendabex.adiscope.core.model.UserAgent;

public class Utils {
    /**
     * All keys share this one file, so each caller needs a key name of its own.
     */
    private static final String PREFERENCES = "adiscope";
    private static final Nson nson = new Nson();

    public static String getSdkVersion() {
        return Adiscope.getSDKVersion();
    }

    public static Nson getNson() {
        return nson;
    }

    public static UserAgent getUserAgent(Context context) {
        return new UserAgent(Build.MODEL, Build.VERSION.RELEASE, getPackageName(context), getSdkVersion());
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String loadString(Context context, String key) {
        return preferences(context).getString(key, null);
    }

    public static void saveStringAsync(Context context, String key, String value) {
        // apply updates the in-memory preferences at once and writes to disk later, so a
        // loadString right after this call sees the new value.
        preferences(context).edit().putString(key, value).apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
