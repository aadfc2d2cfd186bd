/*
 * Checks AdEventManager across one initialized session. It covers refusing a null activity and
 * reporting it, blocking a second show while one is pending, and the intent and WebView of
 * AdEventActivity. It also checks the asynchronous failure for an unknown unit, and what happens
 * when the calling activity is garbage-collected while validation is pending. Events are recorded
 * as text lines so the whole sequence can be compared at once.
 */
package com.fendabex.adiscope.core.event;

import static com.fendabex.adiscope.TestHost.await;
import static com.fendabex.adiscope.TestHost.backend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.TestHost;
import com.fendabex.adiscope.adevent.AdEventListener;
import com.fendabex.adiscope.core.adevent.act.AdEventActivity;
import com.fendabex.adiscope.core.session.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class AdEventManagerTest {
    /**
     * Thread-safe because listener callbacks are delivered from the main looper while the test
     * polls.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final AdEventListener listener = new AdEventListener() {
        @Override
        public void onAdEventOpened(String unitId) {
            events.add("opened " + unitId);
        }

        @Override
        public void onAdEventClosed(String unitId) {
            events.add("closed " + unitId);
        }

        @Override
        public void onAdEventFailedToShow(String unitId, AdiscopeError code) {
            events.add("failed " + unitId + " " + code);
        }
    };

    @Test
    public void showValidatesOpensAndCloses() {
        // No manager exists before initialization.
        assertNull(AdEventManager.getInstance());
        Activity activity = TestHost.activity();
        assertTrue(TestHost.initialize(activity, TestHost.MEDIA_ID, TestHost.SECRET));
        AdEventManager manager = AdEventManager.getInstance();
        assertTrue(manager.show(activity, "unit-1"));
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // This first show runs before a listener is set, and its activity is driven through a full
        // lifecycle so that the show completes and a new one can start.
        Robolectric.buildActivity(AdEventActivity.class, shadowOf(activity).getNextStartedActivity()).setup().pause().stop().destroy();
        manager.setAdEventListener(listener);

        // A null activity is refused at once, and the refusal is reported to /v1/report with its
        // message.
        assertFalse(manager.show(null, "unit-1"));
        await(() -> backend().received("/v1/report").stream()
                .anyMatch(exchange -> exchange.form.get("report").contains("AdEvent.show : activity is null")));

        assertTrue(manager.show(activity, "unit-1"));
        // A second show of the same unit is refused while the first is still pending.
        assertFalse(manager.show(activity, "unit-1"));
        await(() -> events.contains("opened unit-1"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdEventActivity.class.getName(), intent.getComponent().getClassName());
        // The intent extras carry the unit id, the unit's "rv-1" value from the backend, and the
        // session id.
        assertEquals("unit-1", intent.getStringExtra("aei"));
        assertEquals("rv-1", intent.getStringExtra("rui"));
        String sessionId = intent.getStringExtra("sid");
        String landingUrl = intent.getStringExtra("landingUrl");
        assertEquals("https://adevent-roulette-api.ads-platform.example/v1/roulette/landing/" + sessionId, landingUrl);

        ActivityController<AdEventActivity> controller = Robolectric.buildActivity(AdEventActivity.class, intent).setup();
        WebView webView = (WebView) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(landingUrl, shadowOf(webView).getLastLoadedUrl());
        // The WebView loads the landing URL with a Bearer header built from the session id.
        // SessionManager returns the same value.
        assertEquals("Bearer " + sessionId, shadowOf(webView).getLastAdditionalHttpHeaders().get("Authorization"));
        assertEquals(SessionManager.getInstance().getAdEventAuth(), "Bearer " + sessionId);
        controller.get().finish();
        // Finishing and destroying the activity produces the closed event.
        controller.pause().stop().destroy();
        await(() -> events.contains("closed unit-1"));

        // An unknown unit is still accepted at first and then fails asynchronously with
        // SERVER_SETTING_ERROR.
        assertTrue(manager.show(activity, "unit-unknown"));
        await(() -> events.contains("failed unit-unknown " + AdiscopeError.SERVER_SETTING_ERROR));
        assertEquals(List.of("opened unit-1", "closed unit-1", "failed unit-unknown SERVER_SETTING_ERROR"), events);

        // The caller's activity is collected while its validation is pending.
        events.clear();
        showFromCollectedActivity(manager, "unit-unknown");
        await(() -> events.size() == 1);
        showFromCollectedActivity(manager, "unit-1");
        await(() -> events.size() == 2);
        // Once the caller is collected, an unknown unit still fails on its setting, while a known
        // unit fails as INTERNAL_ERROR.
        assertEquals(List.of("failed unit-unknown SERVER_SETTING_ERROR", "failed unit-1 INTERNAL_ERROR"), events);
    }

    /**
     * Calls System.gc repeatedly for up to 15 seconds until the weak reference clears. The test
     * fails if the activity is still reachable after that.
     */
    private static void showFromCollectedActivity(AdEventManager manager, String unitId) {
        WeakReference<Activity> caller = showFromNewActivity(manager, unitId);
        long end = System.currentTimeMillis() + 15000;
        while (caller.get() != null && System.currentTimeMillis() < end) {
            System.gc();
        }
        assertNull(caller.get());
    }

    /**
     * Keeps only a weak reference to the destroyed caller, so this method does not keep it alive.
     */
    private static WeakReference<Activity> showFromNewActivity(AdEventManager manager, String unitId) {
        ActivityController<Activity> caller = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(manager.show(caller.get(), unitId));
        return new WeakReference<>(caller.pause().stop().destroy().get());
    }
}
