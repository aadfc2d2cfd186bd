/*
 * Process-wide singleton that the host calls first: initialize keeps the activity, its application
 * context and the ids, then hands the media credentials to SessionManager and reports the result
 * to the host's listener. Other SDK parts read the kept state through the getters, so getContext
 * and getUserId return null until initialize has run. The initializing and initialized flags
 * follow the session init: both are false before the call, initializing is true while it runs, and
 * initialized then equals its result. createInstance builds objects by class name with the kept
 * activity.
 */
package com.fendabex.adiscope.core;

import android.app.Activity;
import android.content.Context;

import com.fendabex.adiscope.core.common.AdiscopeLog;
import com.fendabex.adiscope.core.event.AdEventManager;
import com.fendabex.adiscope.core.session.SessionManager;
import com.fendabex.adiscope.listener.AdiscopeInitializeListener;

/**
 * The SDK's start for a host app: keeps the host's activity, context and ids, and runs the session
 * init.
 */
public class CoreManager {
    private static final CoreManager instance = new CoreManager();

    /**
     * Kept so that createInstance can pass it to constructors; this singleton holds the host's
     * activity until initialize runs again.
     */
    private Activity activity;
    private Context context;
    private String mediaId;
    private String userId;
    private String udid;
    private String adid;
    private String riStatus;
    /**
     * Written by the session callback, which may run on another thread; volatile so that
     * isInitialized and isInitializing see the latest value.
     */
    private volatile boolean initialized;
    private volatile boolean initializing;
    private volatile boolean sessionFailed;

    public static CoreManager getInstance() {
        return instance;
    }

    /**
     * A second call replaces the kept activity, context and ids and starts another session init;
     * listener may be null.
     */
    public void initialize(Activity activity, String mediaId, String mediaSecret, String userId, AdiscopeInitializeListener listener) {
        this.activity = activity;
        // getContext and getUserAgentContext hand out this application context, not the activity.
        this.context = activity.getApplicationContext();
        this.mediaId = mediaId;
        this.userId = userId;
        // Set before the session call, so if the callback runs before that call returns, the
        // callback's false is the value that stays.
        initializing = true;
        SessionManager.getInstance().initialize(context, mediaId, mediaSecret, result -> {
            initializing = false;
            // The session result is stored as it is, so a failed init after a successful one sets
            // initialized back to false.
            initialized = result;
            if (listener != null) {
                listener.onFinish(result);
            }
        });
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isInitializing() {
        return initializing;
    }

    public void setSessionFailed(boolean sessionFailed) {
        this.sessionFailed = sessionFailed;
    }

    public Context getContext() {
        return context;
    }

    public Context getUserAgentContext() {
        return context;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Returns the plain user id whatever unitId is, as getFullUserIdWithoutCallbackTag does.
     */
    public String getUnitUserId(String unitId) {
        return userId;
    }

    public String getFullUserIdWithoutCallbackTag(String unitId) {
        return userId;
    }

    public String getGameId() {
        return mediaId;
    }

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public String getAdid() {
        return adid;
    }

    public void setAdid(String adid) {
        this.adid = adid;
    }

    public String getRiStatus() {
        return riStatus;
    }

    public void setRiStatus(String riStatus) {
        this.riStatus = riStatus;
    }

    /**
     * Passing this name to createInstance works only if that class has a public constructor that
     * takes an Activity.
     */
    public String getAdEventClassName() {
        return AdEventManager.class.getName();
    }

    /** An instance of the named class, built with the kept activity; null when it can't be built. */
    public Object createInstance(String className) {
        try {
            // getConstructor finds only a public constructor with exactly one Activity parameter,
            // and before initialize that constructor receives null. A missing class or
            // constructor, or a constructor that throws, is logged and gives null.
            return Class.forName(className).getConstructor(Activity.class).newInstance(activity);
        } catch (ReflectiveOperationException e) {
            AdiscopeLog.error("createInstance failed: " + className, e);
            return null;
        }
    }
}
