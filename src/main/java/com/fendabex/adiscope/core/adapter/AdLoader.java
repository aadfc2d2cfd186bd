/*
 * Sends a unit-load request for each unit id through SessionManager's auth-retry path. It keeps
 * the request in flight and the last request for each unit. The ads map, removeAd and notifyLoaded
 * are package-private, so callbacks in this package can use them.
 */
package com.fendabex.adiscope.core.adapter;

import com.fendabex.adiscope.core.model.NetworkResponseData;
import com.fendabex.adiscope.core.session.SessionManager;
import com.fendabex.adiscope.mediation.reward.IMediationRewardedVideoAdListener;
import com.fendabex.adiscope.util.nrest.Callback;
import com.fendabex.adiscope.util.nrest.Executor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Loads rewarded units from the server and tells its listener when a unit is loaded. */
public class AdLoader {
    /** The load request in flight, null once it answered. */
    Executor<Void> loadingAd;
    boolean needsReload;
    /** Each unit's ad, that is the load request that brought it. */
    final Map<String, Executor<Void>> ads = new ConcurrentHashMap<>();
    private final IMediationRewardedVideoAdListener listener;

    public AdLoader(IMediationRewardedVideoAdListener listener) {
        this.listener = listener;
    }

    @SuppressWarnings("unchecked")
    public void load(String unitId) {
        // A later load replaces loadingAd, so it tracks only the latest request; ads keeps one
        // request per unit and overwrites an earlier one for the same id.
        loadingAd = SessionManager.getDefaultAdiscopeService().loadUnit(unitId);
        ads.put(unitId, loadingAd);
        // The callback is handed this loader and the unit id, so it can reach the loader's state
        // when the answer comes.
        SessionManager.getInstance().executeWithAuthRetry(loadingAd, new ReloadCallback(this, unitId));
    }

    @SuppressWarnings("unchecked")
    static void reload(AdLoader adLoader, String unitId, Callback callback) {
        // Builds a fresh request every time instead of reusing the one stored in ads, and the
        // answer goes to the given callback rather than to this loader.
        SessionManager.getInstance().executeWithAuthRetry(SessionManager.getDefaultAdiscopeService().loadUnit(unitId), callback);
    }

    void removeAd(String unitId) {
        ads.remove(unitId);
    }

    void notifyLoaded(String unitId) {
        // The data carries no network name and puts the unit id in the placement slot.
        listener.onAdLoaded(new NetworkResponseData(null, unitId));
    }
}
