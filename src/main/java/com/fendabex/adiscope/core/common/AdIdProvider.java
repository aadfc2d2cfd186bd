/*
 * Reads the device's advertising id through Google Play services and never returns null.
 */
package com.fendabex.adiscope.core.common;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class AdIdProvider {
    /** The advertising id, or "" when it can't be had. */
    public static String getAdId(Context context) {
        try {
            // The library call is not allowed on the main thread and throws there; the catch turns
            // that exception, like any other, into "".
            String id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
            return id == null ? "" : id;
        } catch (Exception e) {
            AdiscopeLog.warn("advertising id unavailable: " + e);
            return "";
        }
    }
}
