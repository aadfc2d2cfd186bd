/*
 * Checks the Chartboost adapter as the mediation loader would use it: it is found by name,
 * initialized with server parameters, and then driven through SDK init, load, show and a no-fill
 * load. Load events go to a per-load listener, while initialization failures go to the listener
 * given at initialize. That split is why each test checks both lists.
 */
package com.fendabex.adiscope.adapter.chartboost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.chartboost.sdk.Chartboost;
import com.fendabex.adiscope.AdiscopeNetworkResult;
import com.fendabex.adiscope.TestHost;
import com.fendabex.adiscope.core.MediationAdapters;
import com.fendabex.adiscope.core.model.MediaInfo;
import com.fendabex.adiscope.core.model.request.RVLoadRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChartboostAdapterTest {
    /**
     * The listener passed to initialize, which receives only initialization failures.
     */
    private final TestHost.Events mediation = new TestHost.Events();
    /**
     * Records each result passed to sdkInitialize.
     */
    private final List<Boolean> inits = new ArrayList<>();

    /** The adapter as its loader hands it the activity, the server parameters and the listener. */
    private ChartboostAdapter adapter(String... settings) throws Exception {
        ChartboostAdapter adapter = (ChartboostAdapter) MediationAdapters.loadAdapter(getClass().getClassLoader(), "chartboost");
        Bundle parameters = new Bundle();
        // Settings come in name and value pairs. An odd count would read past the end of the
        // array.
        for (int i = 0; i < settings.length; i += 2) {
            parameters.putString(settings[i], settings[i + 1]);
        }
        adapter.initialize(TestHost.activity(), parameters, mediation);
        return adapter;
    }

    @Test
    public void rewardedVideoLoadsShowsAndRewards() throws Exception {
        ChartboostAdapter adapter = adapter("app_id", "app-1", "app_signature", "signature-1");
        RVLoadRequest request = new RVLoadRequest("chartboost", "location-1");
        adapter.sdkInitialize(request, inits::add);
        // Both init paths, one from a load request and one from network metadata, must succeed
        // when app_id and app_signature are both present.
        adapter.sdkInitialize(new MediaInfo.NetworkMeta(), inits::add);
        assertEquals(List.of(true, true), inits);
        assertTrue(adapter.isSDKInitialized());

        // Registers an ad at location-1 whose reward amount, 25, later appears in the rewarded
        // event.
        Chartboost.addAd("location-1", 25);
        TestHost.Events load = new TestHost.Events();
        adapter.loadPlacement(request, load);
        assertTrue(adapter.isLoaded("location-1"));
        assertFalse(adapter.isLoaded(""));
        assertFalse(adapter.isLoaded("location-2"));
        adapter.showPlacement("unit-1", request);
        // The events arrive in order within showPlacement. The reward type is empty, so it prints
        // as ''.
        assertEquals(List.of("loaded chartboost/location-1", "opened chartboost/location-1",
                "rewarded chartboost/location-1 25 ''", "closed chartboost/location-1"), load);

        RVLoadRequest empty = new RVLoadRequest("chartboost", "location-empty");
        adapter.loadPlacement(empty, load);
        assertEquals("failedToLoad chartboost/location-empty MEDIATION_ERROR", load.get(4));
        // A location with no ad fails as MEDIATION_ERROR. Its extras carry the no-fill result
        // together with the network's description and code 6.
        assertEquals(AdiscopeNetworkResult.RESULT_NO_FILL, load.extras.getInt("result"));
        assertEquals("NO_AD_FOUND", load.extras.getString("network_desc"));
        assertEquals(6, load.extras.getInt("network_error_code"));
        assertFalse(adapter.isLoaded("location-empty"));
        // None of the load or show events reached the initialize listener.
        assertTrue(mediation.isEmpty());
    }

    @Test
    public void aMissingSettingFailsWithoutInit() throws Exception {
        // app_signature is missing, so neither init path reports a result. Each one sends its own
        // SERVER_SETTING_ERROR to the initialize listener instead.
        ChartboostAdapter adapter = adapter("app_id", "app-1");
        adapter.sdkInitialize(new RVLoadRequest("chartboost", "location-1"), inits::add);
        adapter.sdkInitialize(new MediaInfo.NetworkMeta(), inits::add);
        assertTrue(inits.isEmpty());
        assertEquals(List.of("initializationFailed chartboost/location-1 SERVER_SETTING_ERROR",
                "networkInitializedFail SERVER_SETTING_ERROR"), mediation);
    }
}
