/*
 * Checks that loading a unit registers it at once, reports one loaded event, then clears the
 * loader's state and triggers a second backend load. With reloading suppressed, a later load still
 * reports to the listener but leaves needsReload false.
 */
package com.fendabex.adiscope.core.adapter;

import static com.fendabex.adiscope.TestHost.await;
import static com.fendabex.adiscope.TestHost.backend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fendabex.adiscope.TestHost;
import com.fendabex.adiscope.core.AdiscopeCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdLoaderTest {
    @Test
    public void loadReloadsTheUnitAndTellsTheListener() {
        assertTrue(TestHost.initialize(TestHost.SECRET));
        TestHost.Events listener = new TestHost.Events();
        AdLoader loader = new AdLoader(listener);

        loader.load("unit-1");
        // The unit is registered synchronously, before the backend has answered.
        assertTrue(loader.ads.containsKey("unit-1"));
        await(() -> listener.size() == 1);
        assertEquals("loaded null/unit-1", listener.get(0));
        assertTrue(loader.ads.isEmpty());
        assertNull(loader.loadingAd);
        assertTrue(loader.needsReload);
        // Two load requests reach the backend, the original and the reload, and the reload
        // succeeds with 200.
        assertEquals(2, backend().received("/v1/unit/load").size());
        assertEquals(200, backend().received("/v1/unit/load").get(1).code);

        AdiscopeCore.getInstance().setReloadSuppressed(true);
        loader.load("unit-1");
        await(() -> listener.size() == 2);
        assertFalse(loader.needsReload);
    }
}
