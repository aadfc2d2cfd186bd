/*
 * One queued event that AnalyticsQueue stores and sends as JSON; because equals isn't overridden,
 * two events are equal only if they are the same object.
 */
package com.fendabex.adiscope.core.model.request;

/** One analytics event; properties is a JSON object's text. */
public class AnalyticData {
    private final long time;
    private final String name;
    private final String properties;

    public AnalyticData(long time, String name, String properties) {
        this.time = time;
        this.name = name;
        this.properties = properties;
    }
}
