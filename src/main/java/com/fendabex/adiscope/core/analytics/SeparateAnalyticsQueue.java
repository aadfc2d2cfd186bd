package com.fendabex.adiscope.core.analytics;

import android.os.Bundle;

import com.fendabex.adiscope.core.model.request.AnalyticData;
import com.fendabex.adiscope.core.model.request.AnalyticsReport;
import com.fendabex.adiscope.core.session.SessionManager;
import com.fendabex.adiscope.util.Nson;
import com.fendabex.adiscope.util.nrest.Executor;

import java.util.Map;

/**
 * Separate analytics queue for offerwall ad impressions.
 * Uses its own queue storage and reporting endpoint.
 */
public class SeparateAnalyticsQueue extends AnalyticsQueue {
    public SeparateAnalyticsQueue() {
        // Its own queue name keeps these events in storage apart from the default queue's.
        super("report_log.separate_queue", 60, 100);
    }

    private abstract static class SeparateQueueHolder {
        private static final SeparateAnalyticsQueue instance = new SeparateAnalyticsQueue();
    }

    public static SeparateAnalyticsQueue getInstance() {
        return SeparateQueueHolder.instance;
    }

    @Override
    public Executor send(AnalyticsReport report) {
        // Every report goes to the separate endpoint under the fixed name "offerwall2AdImps".
        return SessionManager.getDefaultAdiscopeService().postSeparateReport("offerwall2AdImps", report);
    }

    /**
     * Tracks an event with bundled properties and additional map entries.
     *
     * @param eventName Event name identifier
     * @param bundle Event properties
     * @return the result of enqueueing the event
     */
    public boolean trackEvent(String eventName, Bundle bundle, Map map) {
        // Unlike the default queue, no adiscopeVersion is added; map entries are merged into the
        // JSON together with the bundle.
        return enqueue(new AnalyticData(System.currentTimeMillis(), eventName, Nson.getJsonFromBundle(bundle, map)));
    }
}
