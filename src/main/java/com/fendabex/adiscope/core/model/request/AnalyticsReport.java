/*
 * Wraps a batch of events as one request body for the report endpoints.
 */
package com.fendabex.adiscope.core.model.request;

import java.util.List;

public class AnalyticsReport {
    private final List<AnalyticData> events;

    public AnalyticsReport(List<AnalyticData> events) {
        this.events = events;
    }
}
