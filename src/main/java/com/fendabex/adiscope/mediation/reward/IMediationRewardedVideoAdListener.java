/*
 * Receives a rewarded video's events from adapters: load, open, click, reward and close. Each
 * event carries the NetworkResponseData naming its network and placement. Failures add an
 * AdiscopeError and extras, whose "result" holds an AdiscopeNetworkResult code, and init failures
 * are reported either per adapter or per network meta.
 */
package com.fendabex.adiscope.mediation.reward;

import android.os.Bundle;

import com.fendabex.adiscope.AdiscopeError;
import com.fendabex.adiscope.core.model.MediaInfo;
import com.fendabex.adiscope.core.model.NetworkResponseData;
import com.fendabex.adiscope.mediation.IMediationAdapter;
import com.fendabex.adiscope.reward.RewardItem;

public interface IMediationRewardedVideoAdListener {
    void onAdLoaded(NetworkResponseData data);

    void onAdFailedToLoad(NetworkResponseData data, AdiscopeError error, Bundle extras);

    void onAdOpened(NetworkResponseData data);

    void onAdFailedToShow(NetworkResponseData data, AdiscopeError error, Bundle extras);

    void onClicked(NetworkResponseData data);

    void onRewarded(NetworkResponseData data, RewardItem item);

    void onAdClosed(NetworkResponseData data);

    void onInitializationFailed(IMediationAdapter adapter, AdiscopeError error, NetworkResponseData data);

    void onInitNetworkInitializedFail(AdiscopeError error, Bundle extras, MediaInfo.NetworkMeta networkMeta);
}
