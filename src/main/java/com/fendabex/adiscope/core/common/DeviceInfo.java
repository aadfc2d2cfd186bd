/*
 * Builds a one-line device description from the first locale only; for example, model ModelX on
 * Android 13 with locale en_US gives "ModelX;13;en_US".
 */
package com.fendabex.adiscope.core.common;

import android.content.Context;
import android.os.Build;

public class DeviceInfo {
    /** Model, OS version and locale, separated by ';'. */
    public static String getDeviceInfo(Context context) {
        return Build.MODEL + ";" + Build.VERSION.RELEASE + ";" + context.getResources().getConfiguration().getLocales().get(0);
    }
}
