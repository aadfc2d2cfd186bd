/*
 * Runs the session layer against BackendStub through TestHost. A successful init stores a session
 * key, and later calls carry it as the authorization header. A wrong secret or an empty ANDROID_ID
 * leaves the core uninitialized. Requests made before init finishes, or after the server drops
 * every session, still succeed. Headers and settings set on the SessionManager singleton reach the
 * server.
 */
package com.fendabex.adiscope.core.session;

import static com.fendabex.adiscope.TestHost.await;
import static com.fendabex.adiscope.TestHost.backend;
import static com.fendabex.adiscope.TestHost.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import com.fendabex.adiscope.TestHost;
import com.fendabex.adiscope.core.CoreManager;
import com.fendabex.adiscope.util.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Locale;

import stub.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {
    private final SessionManager session = SessionManager.getInstance();

    @Test
    public void initAuthorizesLaterCallsAndCanBeRetried() {
        Locale locale = Locale.getDefault();
        // Initializing under ar-EG means locale-dependent number formatting would break the ASCII
        // [0-9]{14} timestamp check below; the finally restores the default so later tests are
        // unaffected.
        Locale.setDefault(Locale.forLanguageTag("ar-EG"));
        try {
            assertTrue(TestHost.initialize(TestHost.SECRET));
        } finally {
            Locale.setDefault(locale);
        }
        assertTrue(last("/v1/session/init").form.get("timestamp").matches("[0-9]{14}"));
        assertTrue(CoreManager.getInstance().isInitialized());
        // A successful init is also written to the persisted report log queue.
        assertTrue(Utils.loadString(CoreManager.getInstance().getContext(), "report_log.queue").contains("successInit"));
        assertEquals("success", TestHost.reward("tx-1", false));
        // The reward must carry exactly the session's authorization, because the backend answers
        // 401 to any key it did not issue.
        assertEquals(session.getAuthorization(), last("/v1/reward").headers.get("authorization"));

        // Counting inits first lets the retry be seen as exactly one more init request; await
        // polls because that request may arrive after retrySession returns.
        int inits = backend().received("/v1/session/init").size();
        assertTrue(session.retrySession());
        await(() -> backend().received("/v1/session/init").size() == inits + 1);
        assertEquals(200, last("/v1/session/init").code);
    }

    @Test
    public void wrongSecretOrNoDeviceIdFailsTheInit() {
        // The backend answers 403 when the signature made with this secret does not match the HMAC
        // it computes with the secret it holds for the media id.
        assertFalse(TestHost.initialize("wrong-secret"));
        assertEquals(403, last("/v1/session/init").code);
        assertFalse(CoreManager.getInstance().isInitialized());

        Activity noDeviceId = TestHost.activity();
        // With ANDROID_ID set to an empty string, init must still fail and leave the core
        // uninitialized.
        Settings.Secure.putString(noDeviceId.getContentResolver(), Settings.Secure.ANDROID_ID, "");
        assertFalse(TestHost.initialize(noDeviceId, TestHost.MEDIA_ID, TestHost.SECRET));
        assertFalse(CoreManager.getInstance().isInitialized());
    }

    @Test
    public void requestsWaitForTheSessionAndAre401Retried() {
        backend();
        // CoreManager.initialize is called without TestHost's wait, so the reward below is sent
        // while the session may still be starting and must wait for it.
        CoreManager.getInstance().initialize(TestHost.activity(), TestHost.MEDIA_ID, TestHost.SECRET, TestHost.USER_ID, null);
        TestHost.Results early = TestHost.sendReward("tx-early", false);
        await(() -> !early.isEmpty());
        assertEquals(List.of("success"), early);

        // expireSessions clears every issued key, so the next reward first gets 401 and can only
        // return success if the client renews the session and resends the request.
        backend().expireSessions();
        TestHost.Results late = TestHost.sendReward("tx-late", false);
        await(() -> !late.isEmpty());
        assertEquals(List.of("success"), late);
    }

    @Test
    public void settingsAndHeadersReachTheServer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The version check is true once and false when repeated with nothing changed in between.
        assertTrue(session.checkAdiscopeVersion(context));
        assertFalse(session.checkAdiscopeVersion(context));
        // The chartboost entry ends with the Chartboost getSDKVersion value in parentheses.
        assertEquals("9.8.3.1(9.8.3)", new JSONObject(session.getAllNetworkVersion(context)).getString("chartboost"));
        session.setEdgeUrl(true);
        assertEquals("https://edge-cf.ads-platform.example", session.getBaseUrl());
        // setEdgeUrl(true) moves the base URL off the default edge; setEdgeUrl(false) restores it.
        assertFalse(session.isDefaultEdge());
        session.setEdgeUrl(false);
        assertTrue(session.isDefaultEdge());

        assertTrue(TestHost.initialize(TestHost.SECRET));
        session.setAdidHeader("adid-1");
        session.setUnitUserId("unit-1");
        session.setOfferwallGuidHeader("guid-1");
        assertEquals("success", TestHost.reward("tx-headers", false));
        BackendStub.Exchange exchange = last("/v1/reward");
        assertEquals("adid-1", exchange.headers.get("adid"));
        // userid is the id given at init, not the value passed to setUnitUserId.
        assertEquals(TestHost.USER_ID, exchange.headers.get("userid"));
        assertEquals("guid-1", exchange.headers.get("offerwallguid"));
        // user-agent is sent as a JSON object, not a plain string.
        assertEquals(context.getPackageName(), new JSONObject(exchange.headers.get("user-agent")).getString("packageName"));
    }
}
