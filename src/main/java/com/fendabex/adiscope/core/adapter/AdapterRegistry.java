/*
 * Translates an SDK name into the fully qualified name of its adapter class, or into the package
 * that holds it, using plain string switches.
 */
package com.fendabex.adiscope.core.adapter;

public abstract class AdapterRegistry {

    /**
     * A null sdkName throws NullPointerException, because a String switch calls hashCode; matching
     * is exact and case-sensitive.
     */
    public static String getAdapterClassName(String sdkName) {
        switch (sdkName) {
            case "admob":
            // admob and admobdf resolve to the same adapter class, while admanager gets its own
            // class in the same admob package.
            case "admobdf":
                return "com.fendabex.adiscope.adapter.admob.AdMobAdapter";
            case "admanager":
                return "com.fendabex.adiscope.adapter.admob.AdmanagerAdapter";
            case "chartboost":
                return "com.fendabex.adiscope.adapter.chartboost.ChartboostAdapter";
            case "max":
                return "com.fendabex.adiscope.adapter.max.MaxAdapter";
            case "pangle":
                return "com.fendabex.adiscope.adapter.pangle.PangleAdapter";
            case "vungle":
                return "com.fendabex.adiscope.adapter.vungle.VungleAdapter";
            default:
                // Any unlisted name yields an empty string rather than null.
                return "";
        }
    }

    public static String getAdapterPackage(String sdkName) {
        switch (sdkName) {
            case "admob":
            case "admanager":
            case "admobdf":
                return "com.fendabex.adiscope.adapter.admob";
            case "vungle":
                return "com.fendabex.adiscope.adapter.vungle";
            case "pangle":
                return "com.fendabex.adiscope.adapter.pangle";
            case "max":
                return "com.fendabex.adiscope.adapter.max";
            case "chartboost":
                return "com.fendabex.adiscope.adapter.chartboost";
            default:
                return "";
        }
    }
}
