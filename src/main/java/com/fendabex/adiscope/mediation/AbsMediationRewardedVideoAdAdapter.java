/*
 * Base for rewarded video network adapters, where T is the network's own ad object. initialize
 * stores the activity, the server parameters and the default listener in protected fields that
 * subclasses read. mRewardVideoMap keeps loaded ads by placement, each paired with the listener
 * passed to its load. The request-based sdkInitialize, loadPlacement, isLoaded and showPlacement
 * are left to each network.
 */
package com.fendabex.adiscope.mediation;

import android.app.Activity;
import android.os.Bundle;

import com.fendabex.adiscope.core.model.request.RVLoadRequest;
import com.fendabex.adiscope.mediation.reward.IMediationRewardedVideoAdListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Pair;

/**
 * A rewarded video network's adapter. Its loader hands in the activity, the network's server
 * parameters and the mediation listener through {@link #initialize} before any other call.
 */
public abstract class AbsMediationRewardedVideoAdAdapter<T> implements IMediationAdapter {
    protected Activity mActivity;
    protected Bundle mInitServerParameters;
    protected IMediationRewardedVideoAdListener mMediationRewardedVideoAdListener;
    /** Placement id to its ad and the listener of the load that brought it. */
    protected final Map<String, Pair<T, IMediationRewardedVideoAdListener>> mRewardVideoMap = new ConcurrentHashMap<>();

    public void initialize(Activity activity, Bundle serverParameters, IMediationRewardedVideoAdListener listener) {
        mActivity = activity;
        mInitServerParameters = serverParameters;
        mMediationRewardedVideoAdListener = listener;
    }

    public abstract void sdkInitialize(RVLoadRequest request, MediationEventForwardInterface.onInitListener listener);

    public abstract void loadPlacement(RVLoadRequest request, IMediationRewardedVideoAdListener listener);

    public abstract boolean isLoaded(String placementId);

    public abstract void showPlacement(String unitId, RVLoadRequest request);
}
