/*
 * Holds the SDK version string that Utils puts into the user agent.
 */
package com.fendabex.adiscope.core;

public class Adiscope {
    private static final String SDK_VERSION = "0.1.0";

    public static String getSDKVersion() {
        return SDK_VERSION;
    }
}
