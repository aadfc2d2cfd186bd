/*
 * Checks the SDK's view of the adapters on the classpath: which ones are present and their
 * versions, loading one by name, the minimum-version rule, the mismatch warning, and which server
 * parameter key each network reads. Only the Chartboost adapter is on the test classpath, so every
 * other network serves as the absent case.
 */
package com.fendabex.adiscope.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.fendabex.adiscope.adapter.chartboost.ChartboostAdapter;
import com.fendabex.adiscope.core.keys.KeyRegistry;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MediationAdaptersTest {
    private final ClassLoader loader = MediationAdapters.class.getClassLoader();

    @Test
    public void listsThePresentAdapterWithItsVersions() throws Exception {
        JSONObject info = new JSONObject(MediationAdapters.getAdapterInfo(RuntimeEnvironment.getApplication()));
        // Only chartboost is found. Its entry is the adapter version followed by the network SDK
        // version in parentheses.
        assertEquals(1, info.length());
        assertEquals("9.8.3.1(9.8.3)", info.getString("chartboost"));
        JSONObject names = new JSONObject(MediationAdapters.getVersionNames());
        assertEquals(1, names.length());
        assertEquals("9.8.3.1", names.getString("chartboost"));
        assertEquals("9.8.3.1", MediationAdapters.readVersionName(loader, "chartboost"));
        assertTrue(MediationAdapters.loadAdapter(loader, "chartboost") instanceof ChartboostAdapter);
    }

    @Test
    public void loadAdapterFailsWithoutItsClass() {
        // max is known to KeyRegistry below but has no adapter class here, so loading it fails
        // just as an unknown name does.
        assertThrows(ClassNotFoundException.class, () -> MediationAdapters.loadAdapter(loader, "max"));
        assertThrows(ClassNotFoundException.class, () -> MediationAdapters.loadAdapter(loader, "unknown"));
    }

    @Test
    public void checkVersionKeepsEachMinimum() throws Exception {
        AdapterVersionChecker.checkVersion("8.2.9.0", "chartboost");
        AdapterVersionChecker.checkVersion("9.8.3.1-snapshot", "chartboost");
        AdapterVersionChecker.checkVersion("19.4.0.2", "admanager");
        String[][] refused = {{"8.2.8.9", "chartboost"}, {"8.2.x.0", "chartboost"}, {null, "chartboost"}, {"9.8.3.1", "unknown"}};
        for (String[] versionAndType : refused) {
            assertThrows(AdapterVersionChecker.VersionException.class,
                    () -> AdapterVersionChecker.checkVersion(versionAndType[0], versionAndType[1]));
        }
    }

    @Test
    public void onlyAnExactVersionMismatchIsLogged() {
        MediationAdapters.verifyVersions();
        AdapterVersionChecker.warnIfVersionMismatch("9.8.3.0", "chartboost");
        AdapterVersionChecker.warnIfVersionMismatch("1.0", "unknown");
        List<String> errors = ShadowLog.getLogsForTag("Adiscope").stream()
                .filter(item -> item.type == Log.ERROR).map(item -> item.msg).collect(Collectors.toList());
        assertEquals(1, errors.size());
        assertTrue(errors.get(0).endsWith("Please install chartboost Adapter 9.8.3.1"));
    }

    @Test
    public void keyRegistryReadsEachSdksKey() {
        Map<String, String> params = Map.of("unit_id", "u", "location", "l", "placement_id", "p");
        // Each network reads a different key from the same parameters: unit_id for the admob ones,
        // location for chartboost, and placement_id for the rest. admanager and unknown names have
        // no provider.
        String[][] expected = {{"admob", "u"}, {"admobdf", "u"}, {"chartboost", "l"}, {"max", "p"}, {"pangle", "p"}, {"vungle", "p"}};
        for (String[] sdkAndValue : expected) {
            assertEquals(sdkAndValue[1], KeyRegistry.getProvider(sdkAndValue[0]).getValue(params));
        }
        assertNull(KeyRegistry.getProvider("admanager"));
        assertNull(KeyRegistry.getProvider("unknown"));
    }
}
