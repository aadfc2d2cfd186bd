package com.fendabex.adiscope.core.adapter;

import com.fendabex.adiscope.core.AdiscopeCore;
import com.fendabex.adiscope.util.nrest.Callback;
import com.fendabex.adiscope.util.nrest.Executor;
import com.fendabex.adiscope.util.nrest.Response;

/**
 * On a response, clears the pending load, updates the reload flag
 * and reloads the unit with a follow-up callback.
 */
class ReloadCallback implements Callback {
    final AdLoader adLoader;
    final String unitId;

    ReloadCallback(AdLoader adLoader, String unitId) {
        this.adLoader = adLoader;
        this.unitId = unitId;
    }

    @Override
    public void onResponse(Executor call, Response response) {
        adLoader.loadingAd = null;
        // needsReload is false whenever reload is suppressed.
        adLoader.needsReload = !AdiscopeCore.getInstance().isReloadSuppressed();

        // The follow-up callback runs only after this reload responds.
        AdLoader.reload(adLoader, unitId, new ReloadFollowupCallback(this));
    }

    /**
     * Failures are ignored, so loadingAd stays set and no reload is done.
     */
    @Override
    public void onFailure(Executor call, Throwable t) {
    }
}
