/*
 * Boolean.getBoolean is true only when the property is "true" in any letter case; any other value,
 * "1" included, means off.
 */
package com.fendabex.adiscope.core.util;

/** Developer settings, read from Java system properties; unset means off or "". */
public class DevUtils {
    public static boolean checkDevServerModeSetting() {
        return Boolean.getBoolean("adiscope.devServerMode");
    }

    public static boolean checkDevServerInitSetting() {
        return Boolean.getBoolean("adiscope.devServerInit");
    }

    public static String getPackageName() {
        return System.getProperty("adiscope.devPackageName", "");
    }
}
