/*
 * Gives the tests one shared backend, which is started on first use and seeded with two media and
 * a unit, along with Robolectric activities and recorders for SDK callbacks. await is the link
 * between both sides: SDK requests answer through the main looper, so every wait idles that looper
 * until its condition holds. Tests that stop the backend must call start again afterwards, because
 * the instance is static and later tests reuse it.
 */
package com.fendabex.adiscope;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.fendabex.adiscope.core.CoreManager;
import com.fendabex.adiscope.core.model.MediaInfo;
import com.fendabex.adiscope.core.model.NetworkResponseData;
import com.fendabex.adiscope.core.reward.NetworkCallbackHandler;
import com.fendabex.adiscope.maltese.NetworkCallbackAdapter;
import com.fendabex.adiscope.mediation.IMediationAdapter;
import com.fendabex.adiscope.mediation.reward.IMediationRewardedVideoAdListener;
import com.fendabex.adiscope.reward.RewardItem;

import org.robolectric.Robolectric;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stub.BackendStub;

/** The host's part in the tests: a device, an activity, the backend stand-in and recorders. */
public final class TestHost {
    public static final String MEDIA_ID = "1001";
    public static final String OFFERWALL_V2_MEDIA_ID = "1002";
    public static final String SECRET = "media-secret";
    public static final String USER_ID = "user-1";
    /**
     * Static and created lazily, so every test class in the same JVM shares one backend along with
     * everything it has received.
     */
    private static BackendStub backend;

    /**
     * Synchronized so that only one backend is ever created and seeded. Unit "unit-1" maps to
     * "rv-1", which AdEventManagerTest later reads back from an intent extra.
     */
    public static synchronized BackendStub backend() {
        if (backend == null) {
            backend = new BackendStub();
            backend.addMedia(MEDIA_ID, SECRET, 1);
            backend.addMedia(OFFERWALL_V2_MEDIA_ID, SECRET, 2);
            backend.addUnit("unit-1", "rv-1");
            start();
        }
        return backend;
    }

    /**
     * Wraps the checked startup failure so tests can restart the backend after stopping it without
     * declaring exceptions.
     */
    public static void start() {
        try {
            backend.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The last request the backend received at path. */
    public static BackendStub.Exchange last(String path) {
        List<BackendStub.Exchange> received = backend().received(path);
        // If nothing has arrived at the path yet, get(-1) throws IndexOutOfBoundsException.
        return received.get(received.size() - 1);
    }

    /** Runs the main looper until the condition holds; fails after 15 seconds. */
    public static void await(BooleanSupplier condition) {
        // The deadline is checked before every poll, so a condition that never holds fails the
        // test after about 15 seconds.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Idling runs the callbacks that request threads posted to the main looper. The 10 ms
            // sleep gives those threads time to finish their network work.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static Activity activity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each activity sets the same ANDROID_ID, so every initialization sees the same device.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        return activity;
    }

    /** CoreManager.initialize from a new activity, as a host app calls it; the listener's result. */
    public static boolean initialize(Activity activity, String mediaId, String secret) {
        // Makes sure the backend is running before the SDK sends its first request.
        backend();
        // Thread-safe because the listener may be called off the test thread. Only the first
        // reported result is returned.
        List<Boolean> result = new CopyOnWriteArrayList<>();
        CoreManager.getInstance().initialize(activity, mediaId, secret, USER_ID, result::add);
        await(() -> !result.isEmpty());
        return result.get(0);
    }

    public static boolean initialize(String secret) {
        return initialize(activity(), MEDIA_ID, secret);
    }

    /** Results a NetworkCallbackAdapter got: "success" or the failure's code. */
    public static class Results extends CopyOnWriteArrayList<String> implements NetworkCallbackAdapter {
        @Override
        public void onSuccess() {
            add("success");
        }

        @Override
        public void onFailure(int code, String message) {
            // Records only the code, so a failure with code 409 appears as "409".
            add(String.valueOf(code));
        }
    }

    public static Results sendReward(String transactionId, boolean filtered) {
        Results results = new Results();
        // Every reward uses unit-1, chartboost, amount "10" and type "coin". Only the transaction
        // id and the filtered flag vary, which is enough for the backend to reject a reused
        // transaction id.
        NetworkCallbackHandler.sendRewardRequest("unit-1", "chartboost", "10", "coin", "reward", transactionId, "", filtered, results);
        return results;
    }

    /** The first result of a reward request. */
    public static String reward(String transactionId, boolean filtered) {
        Results results = sendReward(transactionId, filtered);
        await(() -> !results.isEmpty());
        return results.get(0);
    }

    /** Each mediation callback as a line: its name, the network and placement, and what it carried. */
    public static class Events extends CopyOnWriteArrayList<String> implements IMediationRewardedVideoAdListener {
        /**
         * Set only by onAdFailedToLoad, and the last failure wins.
         */
        public Bundle extras;

        private static String of(NetworkResponseData data) {
            // String concatenation turns a null network name into "null", as AdLoaderTest's
            // "loaded null/unit-1" shows.
            return data.getNetworkName() + "/" + data.getPlacementId();
        }

        @Override
        public void onAdLoaded(NetworkResponseData data) {
            add("loaded " + of(data));
        }

        @Override
        public void onAdFailedToLoad(NetworkResponseData data, AdiscopeError error, Bundle extras) {
            this.extras = extras;
            add("failedToLoad " + of(data) + " " + error);
        }

        @Override
        public void onAdOpened(NetworkResponseData data) {
            add("opened " + of(data));
        }

        @Override
        public void onAdFailedToShow(NetworkResponseData data, AdiscopeError error, Bundle extras) {
            add("failedToShow " + of(data) + " " + error);
        }

        @Override
        public void onClicked(NetworkResponseData data) {
            add("clicked " + of(data));
        }

        @Override
        public void onRewarded(NetworkResponseData data, RewardItem item) {
            add("rewarded " + of(data) + " " + item.getAmount() + " '" + item.getType() + "'");
        }

        @Override
        public void onAdClosed(NetworkResponseData data) {
            add("closed " + of(data));
        }

        @Override
        public void onInitializationFailed(IMediationAdapter adapter, AdiscopeError error, NetworkResponseData data) {
            add("initializationFailed " + of(data) + " " + error);
        }

        @Override
        public void onInitNetworkInitializedFail(AdiscopeError error, Bundle extras, MediaInfo.NetworkMeta networkMeta) {
            add("networkInitializedFail " + error);
        }
    }
}
