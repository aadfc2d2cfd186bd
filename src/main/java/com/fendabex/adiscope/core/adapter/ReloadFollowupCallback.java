package com.fendabex.adiscope.core.adapter;

import com.fendabex.adiscope.util.nrest.Callback;
import com.fendabex.adiscope.util.nrest.Executor;
import com.fendabex.adiscope.util.nrest.Response;

/**
 * Follow-up callback after the reload: removes the unit's ad
 * and notifies that the unit was loaded.
 */
class ReloadFollowupCallback implements Callback {
    final ReloadCallback reloadCallback;

    ReloadFollowupCallback(ReloadCallback reloadCallback) {
        this.reloadCallback = reloadCallback;
    }

    @Override
    public void onResponse(Executor call, Response response) {
        // The unit's ad is removed before notifyLoaded is called.
        reloadCallback.adLoader.removeAd(reloadCallback.unitId);
        reloadCallback.adLoader.notifyLoaded(reloadCallback.unitId);
    }

    /**
     * On failure nothing is removed and no load is notified.
     */
    @Override
    public void onFailure(Executor call, Throwable t) {
    }
}
