/*
 * Finds and inspects pluggable ad network adapters by reflection, over the fixed set of network
 * keys in adapters. readVersionName loads each adapter package's BuildConfig class and reads its
 * VERSION_NAME field. loadAdapter instantiates the adapter class named by AdapterRegistry, then
 * enforces the minimum version through AdapterVersionChecker.checkVersion. getAdapterInfo and
 * getVersionNames build JSON objects keyed by network, while verifyVersions only logs mismatches.
 * The three per-network loops swallow their exceptions, so an adapter that is absent or fails
 * checking is simply left out.
 */
package com.fendabex.adiscope.core;

import android.content.Context;
import android.text.TextUtils;

import com.fendabex.adiscope.core.adapter.AdapterRegistry;
import com.fendabex.adiscope.mediation.IMediationAdapter;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MediationAdapters {
    /**
     * Because this is a HashSet, the loops below visit the networks in no fixed order.
     */
    public static final HashSet<String> adapters;

    static {
        adapters = new HashSet<>(Arrays.asList(
                "admob",
                "chartboost",
                "max",
                "pangle",
                "vungle"));
    }

    /**
     * Pluggable Adapters load
     */
    public static Object loadAdapter(ClassLoader classLoader, String adapterName) throws AdapterVersionChecker.VersionException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchFieldException {
        // The adapter is created before its version is checked, so a too-old adapter is still
        // constructed; the check then throws and the instance is never returned.
        Object adapter = classLoader.loadClass(AdapterRegistry.getAdapterClassName(adapterName)).newInstance();
        AdapterVersionChecker.checkVersion(readVersionName(classLoader, adapterName), adapterName);
        return adapter;
    }

    /**
     * Pluggable Adapters info
     */
    public static String getAdapterInfo(Context context) {
        JSONObject jsonObject = new JSONObject();
        String adapterInfo = "";

        for (String adapterName : adapters) {
            try {
                ClassLoader classLoader = MediationAdapters.class.getClassLoader();
                /**
                 * Plugin Adapters instance
                 */
                IMediationAdapter adapter = (IMediationAdapter) loadAdapter(classLoader, adapterName);

                String sdkVersion = adapter.getSdkVersion();

                String versionName = adapter.getVersionName();

                String bidderVersion = adapter.getBidderVersion(context);

                // Each value reads like "versionName(sdkVersion)", with ", bidderVersion" appended
                // when the adapter reports one.
                adapterInfo = String.format("%s(%s)", versionName, sdkVersion);
                if( !TextUtils.isEmpty(bidderVersion)) {
                    adapterInfo = adapterInfo + ", " + bidderVersion;
                }
                jsonObject.put(adapterName, adapterInfo);
            } catch (Exception ee) {
            }
        }

        try {
            adapterInfo = jsonObject.toString(0);
        } catch (JSONException je) {
            je.printStackTrace();
            adapterInfo = "";
        }

        return adapterInfo;
    }

    public static void verifyVersions() {
        // Fills the expected-version map first; without it, warnIfVersionMismatch finds no entry
        // and stays silent.
        AdapterVersionChecker.initVersions();
        for (String adapterName : adapters) {
            try {
                ClassLoader classLoader = MediationAdapters.class.getClassLoader();
                /**
                 * Plugin Adapters version check
                 */
                String version = readVersionName(classLoader, adapterName);
                AdapterVersionChecker.warnIfVersionMismatch(version, adapterName);
            } catch (Exception ee) {
            }
        }
    }

    public static String getVersionNames() {
        String versionName = "";
        JSONObject jsonObject = new JSONObject();

        for (String adapterName : adapters) {
            try {
                ClassLoader classLoader = MediationAdapters.class.getClassLoader();
                String version = readVersionName(classLoader, adapterName);
                // A network that reports a null or empty version is omitted from the JSON rather
                // than written with an empty value.
                if( !TextUtils.isEmpty(version)) {
                    jsonObject.put(adapterName, version);
                }
            } catch (Exception ee) {
            }
        }

        try {
            versionName = jsonObject.toString(0);
        } catch (JSONException je) {
            je.printStackTrace();
            versionName = "";
        }

        return versionName;
    }

    public static String readVersionName(ClassLoader classLoader, String adapterName) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchFieldException {
        String className = AdapterRegistry.getAdapterPackage(adapterName) + ".BuildConfig";

        // Throws ClassNotFoundException when the adapter is not bundled; the calling loops catch
        // it.
        Class<?> clsBuildConfig = classLoader.loadClass(className);
        /**
         * Plugin Adapters version check
         */
        Object buildConfig = clsBuildConfig.newInstance();
        Field f = clsBuildConfig.getField("VERSION_NAME");
        // getField finds public fields only, so VERSION_NAME must be public, and its value is cast
        // to String.
        return (String) f.get(buildConfig);
    }
}
