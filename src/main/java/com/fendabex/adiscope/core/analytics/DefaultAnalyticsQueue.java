package com.fendabex.adiscope.core.analytics;

import android.os.Bundle;

import com.fendabex.adiscope.core.model.request.AnalyticData;
import com.fendabex.adiscope.core.model.request.AnalyticsReport;
import com.fendabex.adiscope.core.session.SessionManager;
import com.fendabex.adiscope.util.Nson;
import com.fendabex.adiscope.util.Utils;
import com.fendabex.adiscope.util.nrest.Executor;

/**
 * Default analytics queue implementation.
 * Handles standard analytics events with adiscope version tagging.
 */
public class DefaultAnalyticsQueue extends AnalyticsQueue {
    public DefaultAnalyticsQueue() {
        super("report_log.queue", 300, 1000);
    }

    /**
     * The holder class is initialized only on the first getInstance call, and the JVM builds the
     * instance exactly once.
     */
    private abstract static class DefaultQueueHolder {
        private static final DefaultAnalyticsQueue instance = new DefaultAnalyticsQueue();
    }

    public static DefaultAnalyticsQueue getInstance() {
        return DefaultQueueHolder.instance;
    }

    @Override
    public Executor send(AnalyticsReport report) {
        return SessionManager.getDefaultAdiscopeService().postAnalyticsReport(report);
    }

    /**
     * Tracks an event with bundled properties.
     * Automatically injects adiscopeVersion into the event properties.
     *
     * @param eventName Event name identifier
     * @param bundle Event properties
     * @return the result of enqueueing the event
     */
    public boolean trackEvent(String eventName, Bundle bundle) {
        // A null bundle gets no version tag. A non-null bundle is changed in place, so the
        // caller's bundle keeps the added key.
        if (bundle != null) {
            bundle.putString("adiscopeVersion", Utils.getSdkVersion());
        }
        // The timestamp is taken when the event is enqueued, not when it is sent.
        return enqueue(new AnalyticData(System.currentTimeMillis(), eventName, Nson.getJsonFromBundle(bundle)));
    }
}
