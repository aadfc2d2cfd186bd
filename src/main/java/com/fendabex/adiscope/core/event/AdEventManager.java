/*
 * Runs the show flow for an ad event screen. show checks the activity, tryStart marks a run as in
 * progress, and requestValidation asks the server to validate the unit. On a valid answer,
 * launchActivity starts AdEventActivity and reports it opened. These steps share the running flag,
 * the weakly held caller activity, the current unitId and the last eventInfo; running blocks a
 * second show until a failure or the closing of AdEventActivity clears it. Failures, openings and
 * closings go to analytics and to the listener; a refused repeat show is only tracked.
 */
package com.fendabex.adiscope.core.event;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.adevent.AdEvent;
import com.fendabex.adiscope.adevent.AdEventListener;
import com.fendabex.adiscope.core.CoreManager;
import com.fendabex.adiscope.core.adevent.act.AdEventActivity;
import com.fendabex.adiscope.core.analytics.DefaultAnalyticsQueue;
import com.fendabex.adiscope.core.session.SessionManager;
import com.fendabex.adiscope.core.common.AdiscopeLog;
import com.fendabex.adiscope.core.common.DeviceInfo;
import com.fendabex.adiscope.core.common.ExceptionReporter;
import com.fendabex.adiscope.core.model.AdEventInfo;
import com.fendabex.adiscope.core.model.request.AdEventValidationRequest;
import com.fendabex.adiscope.util.Utils;
import com.fendabex.adiscope.util.nrest.Callback;
import com.fendabex.adiscope.util.nrest.Executor;
import com.fendabex.adiscope.util.nrest.Response;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class AdEventManager implements AdEvent {

    /**
     * This singleton is created reflectively by CoreManager from a configured class name, not
     * through the public constructor.
     */
    private static AdEventManager instance;
    private WeakReference<Activity> activityRef;
    /**
     * This stays null until setAdEventListener is called, so each callback checks for null before
     * use.
     */
    private AdEventListener listener;
    /**
     * This no-op listener is installed when setAdEventListener receives null, so callers can clear
     * their listener without the callbacks failing.
     */
    private AdEventListener emptyListener = new AdEventListener() {
        @Override
        public void onAdEventClosed(String unitId) {

        }

        @Override
        public void onAdEventOpened(String unitId) {

        }

        @Override
        public void onAdEventFailedToShow(String unitId, AdiscopeError code) {

        }
    };
    private String unitId;
    /**
     * True from tryStart until notifyShowFailed or notifyClosed; while it is true, show returns
     * false.
     */
    private boolean running = false;
    /**
     * Holds the server's validation answer for the current run; it is reset to null at each
     * request and read by launchActivity for the intent extras.
     */
    private AdEventInfo eventInfo;

    public AdEventManager(Activity activity) {

        // The callbacks are registered on the Application, so they see every activity. Only the
        // destruction of an AdEventActivity ends the run and notifies the listener.
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                try {
                    if( activity != null && activity.getClass() == AdEventActivity.class ) {
                        // unitId here is the field set by the last tryStart, not a value taken
                        // from the destroyed activity.
                        notifyClosed(unitId);
                    }
                } catch(Throwable throwable){
                    AdiscopeLog.error("Error occurred when call adapter.onDestroy : " + throwable);
                }
            }
        });
    }

    public static AdEventManager getInstance(){
        // Returns null before the core is initialized, so callers must check the result.
        if( !CoreManager.getInstance().isInitialized() ){
            return null;
        }
        if( instance == null){
            instance = (AdEventManager) CoreManager.getInstance().createInstance(CoreManager.getInstance().getAdEventClassName());
        }
        return instance;
    }

    @Override
    public void setAdEventListener(AdEventListener listener) {
        AdiscopeLog.debug("input.setRouletteAdListener");
        if (listener != null) {
            this.listener = listener;
        } else {
            this.listener = emptyListener;
        }
    }

    @Override
    public boolean show(Activity activity, String unitId) {
        AdiscopeLog.debug("input.show : " + unitId);
        if( activity == null ){
            AdiscopeLog.warning("activity is null");
            // A null activity is reported through the exception reporter without throwing, and
            // show returns false.
            ExceptionReporter reporter = ExceptionReporter.wrap(Thread.getDefaultUncaughtExceptionHandler());
            reporter.report(Thread.currentThread(), new Exception("AdEvent.show : activity is null"));
            return false;
        }
        return tryStart(activity, unitId);
    }

    /**
     * Adds unitId and userId to the given bundle, or to a new one when it is null. The unitId
     * comes from the field of the current run, not from a parameter.
     */
    private Bundle withCommonData(Bundle bundle){
        if (bundle == null ) {
            bundle = new Bundle();
        }
        bundle.putString("unitId", this.unitId);
        bundle.putString("userId", CoreManager.getInstance().getUserId());
        return bundle;
    }

    private void notifyShowFailed(String unitId, AdiscopeError code, Bundle data) {
        running = false;
        DefaultAnalyticsQueue.getInstance().trackEvent("adEventFail", data);
        // The main looper, as the caller's activity may have been collected by now.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onAdEventFailedToShow(unitId, code);
            }
        });
    }

    private boolean tryStart(Activity activity, String unitId) {
        Bundle bundle = new Bundle();
        // A second show while a validation or screen is in progress is refused and tracked as a
        // failure in analytics; the listener is not told.
        if( running ){
            bundle.putString("desc", "AdEvent process is running");
            DefaultAnalyticsQueue.getInstance().trackEvent("adEventFail", withCommonData(bundle));
            return false;
        }
        // The activity is held weakly so a pending network call does not keep it alive;
        // requestValidation checks it again before launching.
        activityRef = new WeakReference<>(activity);
        running = true;
        this.unitId = unitId;
        requestValidation(unitId);

        return true;
    }

    private void notifyClosed(String unitId) {
        running = false;
        DefaultAnalyticsQueue.getInstance().trackEvent("adEventClose", withCommonData(null));
        // Runs the listener on the UI thread of the caller activity, which activityRef must still
        // hold at this point.
        activityRef.get().runOnUiThread(() -> {
            if (listener != null) {
                listener.onAdEventClosed(unitId);
            }
        });
    }

    private void notifyOpened(String unitId) {

         Bundle bundle = new Bundle();
         bundle.putInt("result", 1);
         DefaultAnalyticsQueue.getInstance().trackEvent("adEventShow", withCommonData(bundle));
         activityRef.get().runOnUiThread(() -> {
             if (listener != null) {
                 listener.onAdEventOpened(unitId);
             }
         });
    }

    private void launchActivity(String unitId) {
        // The intent extras carry the session id, the event unit id, the getRvUnitId value and the
        // landing URL, all except the event unit id taken from the validated eventInfo.
        Intent intent = new Intent(activityRef.get(), AdEventActivity.class);
        intent.putExtra("sid", eventInfo.getData().getSessionId());
        intent.putExtra("aei", unitId);
        intent.putExtra("rui", eventInfo.getData().getRvUnitId());
        intent.putExtra("landingUrl", eventInfo.getData().getLandingUrl());
        activityRef.get().startActivity(intent);
        // The opened callback fires right after startActivity, not when AdEventActivity actually
        // appears.
        notifyOpened(unitId);
    }

    private void requestValidation(String unitId) {
        eventInfo = null;

        // The game id is parsed as an int here, and the device info and package name are read from
        // the weakly held caller activity.
        AdEventValidationRequest model = new AdEventValidationRequest(CoreManager.getInstance().getUnitUserId(unitId),
                unitId, Integer.parseInt(CoreManager.getInstance().getGameId()),
                DeviceInfo.getDeviceInfo(activityRef.get()),
                SessionManager.getInstance().getAdid(),
                SessionManager.getInstance().getSignature(),
                Utils.getPackageName(activityRef.get()),
                SessionManager.getInstance().getTimestamp()
        );

        Executor<AdEventInfo> executor = SessionManager.getDefaultAdEventService().postRouletteValidation(model);

        SessionManager.getInstance().executeWithAuthRetry(executor, new Callback<AdEventInfo>() {
            @Override
            public void onFailure(Executor<AdEventInfo> call, Throwable t) {
                Bundle bundle = new Bundle();
                bundle.putString("desc", "AdEvent validation response failure - " + t.getLocalizedMessage());
                notifyShowFailed(unitId, AdiscopeError.NETWORK_ERROR, bundle );
            }

            @Override
            public void onResponse(Executor<AdEventInfo> call, Response<AdEventInfo> response) {
                Bundle bundle = new Bundle();
                // The response is checked in this order: HTTP status, a non-null body with data, a
                // resultCode of 200, the server's isValid flag, a non-empty session id, and a
                // caller activity that is still alive. The first check that fails ends the run
                // with its own error code.
                if( !response.isSuccessful() ) {
                    bundle.putString("desc", String.format(Locale.getDefault(), "AdEvent validation response failure(%d)", response.code()));
                    notifyShowFailed(unitId, AdiscopeError.INTERNAL_ERROR, withCommonData(bundle));
                    return;
                }

                if( response.body()== null || response.body().getData() == null) {
                    bundle.putString("desc", "AdEvent validation server error");
                    notifyShowFailed(unitId, AdiscopeError.INTERNAL_ERROR, withCommonData(bundle));
                    return;
                }

                eventInfo = response.body();

                if( eventInfo.getResultCode() != 200) {
                    bundle.putString("desc", String.format(Locale.getDefault(), "AdEvent validation response failure(%d)", eventInfo.getResultCode()));
                    notifyShowFailed(unitId, AdiscopeError.INTERNAL_ERROR, withCommonData(bundle));
                    return;
                }

                if (!eventInfo.getData().isValid()) {
                    bundle.putString("desc", "AdEvent validation server isValid is false");
                    notifyShowFailed(unitId, AdiscopeError.SERVER_SETTING_ERROR, bundle);
                    return;
                }

                if (TextUtils.isEmpty(eventInfo.getData().getSessionId())) {
                    bundle.putString("desc", "Not found session key");
                    notifyShowFailed(unitId, AdiscopeError.INTERNAL_ERROR, bundle);
                    return;
                }

                // The caller activity may have been collected while the request was pending, and
                // launching needs it as the intent context.
                if (activityRef.get() == null) {
                    bundle.putString("desc", "AdEvent caller activity is gone");
                    notifyShowFailed(unitId, AdiscopeError.INTERNAL_ERROR, withCommonData(bundle));
                    return;
                }

                // The session id from validation is stored as the ad event auth token before the
                // screen is launched.
                SessionManager.getInstance().setAdEventAuthToken(eventInfo.getData().getSessionId());
                launchActivity(unitId);
            }
        });
    }
}
