/*
 * Checks what the SDK reports to the backend. Analytics events stay stored in their queue until a
 * flush reaches the server, and the default and separate queues post to different paths with
 * different properties. Reward requests report success, a duplicate transaction or an unreachable
 * server.
 */
package com.fendabex.adiscope.core;

import static com.fendabex.adiscope.TestHost.await;
import static com.fendabex.adiscope.TestHost.backend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.fendabex.adiscope.TestHost;
import com.fendabex.adiscope.core.analytics.DefaultAnalyticsQueue;
import com.fendabex.adiscope.core.analytics.SeparateAnalyticsQueue;
import com.fendabex.adiscope.util.Utils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

import stub.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class ReportingTest {
    /** The properties of the named event in the last report the server took at path. */
    private static JsonObject reported(String path, String eventName) {
        BackendStub.Exchange exchange = TestHost.last(path);
        for (JsonElement event : JsonParser.parseString(exchange.form.get("report")).getAsJsonObject().getAsJsonArray("events")) {
            if (event.getAsJsonObject().get("name").getAsString().equals(eventName)) {
                return JsonParser.parseString(event.getAsJsonObject().get("properties").getAsString()).getAsJsonObject();
            }
        }
        throw new AssertionError(eventName + " not reported");
    }

    private static String stored(String queue) {
        // Reads the queue's persisted text, which lets the test see whether an event is still
        // waiting.
        return Utils.loadString(CoreManager.getInstance().getContext(), queue);
    }

    @Test
    public void analyticsStayStoredUntilTheServerTookThem() {
        assertTrue(TestHost.initialize(TestHost.SECRET));
        Bundle bundle = new Bundle();
        bundle.putString("unitId", "unit-1");
        assertTrue(DefaultAnalyticsQueue.getInstance().trackEvent("adShow", bundle));

        // With the backend down the flush fails, and the event must still be stored after the
        // failure is logged.
        backend().stop();
        DefaultAnalyticsQueue.getInstance().flush();
        await(() -> ShadowLog.getLogsForTag("Adiscope").stream().anyMatch(item -> item.msg.startsWith("report_log.queue not sent")));
        assertTrue(stored("report_log.queue").contains("adShow"));
        // Restarts the shared backend so the next flush, and later tests, can reach it.
        TestHost.start();

        DefaultAnalyticsQueue.getInstance().flush();
        // The event leaves storage only after the server has taken it.
        await(() -> !stored("report_log.queue").contains("adShow"));
        JsonObject properties = reported("/v1/report", "adShow");
        assertEquals("unit-1", properties.get("unitId").getAsString());
        assertEquals(Utils.getSdkVersion(), properties.get("adiscopeVersion").getAsString());

        bundle = new Bundle();
        bundle.putString("unitId", "unit-1");
        assertTrue(SeparateAnalyticsQueue.getInstance().trackEvent("imp", bundle, Map.of("adId", "ad-1")));
        SeparateAnalyticsQueue.getInstance().flush();
        await(() -> !stored("report_log.separate_queue").contains("imp"));
        properties = reported("/v1/report/offerwall2AdImps", "imp");
        assertEquals("ad-1", properties.get("adId").getAsString());
        assertEquals("unit-1", properties.get("unitId").getAsString());
        assertFalse(properties.has("adiscopeVersion"));
    }

    @Test
    public void rewardRequestReportsEachOutcome() {
        assertTrue(TestHost.initialize(TestHost.SECRET));
        // A filtered reward sends "true", while an unfiltered one leaves the filtered field out
        // entirely.
        assertEquals("success", TestHost.reward("tx-1", true));
        assertEquals("true", backend().received("/v1/reward").get(0).form.get("filtered"));
        assertEquals("success", TestHost.reward("tx-2", false));
        assertFalse(backend().received("/v1/reward").get(1).form.containsKey("filtered"));
        // Reusing tx-1 is refused with 409, even though the flag differs.
        assertEquals("409", TestHost.reward("tx-1", false));

        backend().stop();
        // With the backend stopped, the failure still arrives as code 500.
        assertEquals("500", TestHost.reward("tx-3", false));
        TestHost.start();
    }
}
