/*
 * Checks the version strings reported by ad network adapters in two ways. warnIfVersionMismatch
 * compares a version against one exact expected version per network and at most logs an error.
 * checkVersion requires a minimum version and throws VersionException when the version is below
 * it. Both treat the types "admob", "admanager" and "admobdf" as the single "admob" entry. The
 * expected-version map is shared static state filled by initVersions, which must run before
 * warnIfVersionMismatch can report anything.
 */
package com.fendabex.adiscope.core;

import android.text.TextUtils;

import com.fendabex.adiscope.core.common.AdiscopeLog;

import java.util.HashMap;
import java.util.Map;

public abstract class AdapterVersionChecker {

    /**
     * Maps each network key to the exact adapter version expected; it stays empty until
     * initVersions fills it.
     */
    static Map<String, String> versions = new HashMap<>();

    public static void initVersions() {

        // This guard turns repeated calls into no-ops, so the five entries are written only once.
        if( !versions.isEmpty()){
            return;
        }

        /**
         * Adapter Versions setting
         */
        versions.put("admob", "24.4.0.1");
        versions.put("chartboost", "9.8.3.1");
        versions.put("max", "13.3.1.3");
        versions.put("pangle", "7.7.0.2.0");
        versions.put("vungle", "7.5.0.1");
    }

    public static void warnIfVersionMismatch(String version, String adapterType) {

        String adapterVersion = "";

        switch (adapterType) {
            case "admob":
            case "admanager":
            case "admobdf":
                adapterVersion = versions.get("admob");
                break;
            case "vungle":
                adapterVersion = versions.get("vungle");
                break;
            case "pangle":
                adapterVersion = versions.get("pangle");
                break;
            case "max":
                adapterVersion = versions.get("max");
                break;
            case "chartboost":
                adapterVersion = versions.get("chartboost");
                break;
        }

        if (adapterVersion != null && adapterVersion.equals(version)) {
            return;
        } else if(TextUtils.isEmpty(adapterVersion)) {

        } else {
            AdiscopeLog.error("[Adiscope Error]\n" + "Please install " + adapterType + " Adapter " + adapterVersion);
        }
    }

    /**
     * Returns silently when version is at or above the minimum for type. A type outside the
     * switch, a null version and one below the minimum all reach the throw.
     */
    public static void checkVersion(String version, String type) throws VersionException {

        switch (type) {
            case "admanager":
            case "admobdf":
            case "admob":
                if (isAdmobVersion(version))
                    return;
                break;
            case "vungle":
                if (isVungleVersion(version))
                    return;
                break;
            case "pangle":
                if (isPangleVersion(version))
                    return;
                break;
            case "max":
                if (isMaxVersion(version))
                    return;
                break;
            case "chartboost":
                if (isChartboostVersion(version))
                    return;
                break;
        }

        throw new VersionException(buildErrorMessage(version, type));
    }

    /**
     Validation versions
     */
    private static boolean isAdmobVersion(String version) {
        return isVersionAtLeast(version, "19.4.0.2");
    }

    private static boolean isVungleVersion(String version) {
        return isVersionAtLeast(version, "6.8.0.2");
    }

    private static boolean isPangleVersion(String version) {
        return isVersionAtLeast(version, "4.6.0.3.0");
    }

    private static boolean isMaxVersion(String version) {
        return isVersionAtLeast(version, "9.14.9.0");
    }

    private static boolean isChartboostVersion(String version) {
        return isVersionAtLeast(version, "8.2.9.0");
    }

    private static boolean isVersionAtLeast(String version, String requireVersion) {
        if (null == version) {
            return false;
        }
        try {

            int index = version.indexOf("-snapshot");
            if (index > 0) {
                version = version.substring(0, index);
            }

            index = version.indexOf("-alpha");
            if (index > 0) {
                version = version.substring(0, index);
            }

            String[] tokens1 = version.split("\\.");
            String[] tokens2 = requireVersion.split("\\.");
            int size = Math.max(tokens1.length, tokens2.length);
            for (int i = 0; i < size; i++) {
                int j = (i < tokens1.length) ? Integer.parseInt(tokens1[i]) : 0;
                int k = (i < tokens2.length) ? Integer.parseInt(tokens2[i]) : 0;
                // For example, "7.7.0.2.0" against the pangle minimum "4.6.0.3.0" returns true at
                // the first part, since 7 > 4, without looking at later parts.
                if (j < k) {
                    return false;
                } else if (j > k) {
                    return true;
                }
            }
        } catch (Exception e) {
            // A part that is not an integer, like "1a" in "9.1a", makes parseInt throw, and such a
            // version fails.
            return false;
        }
        // Every part equals the required one: the minimum itself passes.
        return true;
    }

    private static String buildErrorMessage(String version, String type) {
        return type + ":" + version + " is " + "invalid version" + " Please check the version!";
    }

    public static class VersionException extends Exception {

        public VersionException(String message) {
            super(message);
        }
    }
}
