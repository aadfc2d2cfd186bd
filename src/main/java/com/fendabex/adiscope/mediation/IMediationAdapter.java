/*
 * Common contract of every network adapter: its identity and versions, SDK init with a callback,
 * bidding data per placement, the permissions it needs, and pause, resume and destroy hooks.
 */
package com.fendabex.adiscope.mediation;

import android.content.Context;
import android.os.Bundle;

import com.fendabex.adiscope.core.model.MediaInfo;

/** A mediation network's adapter, loaded by name from MediationAdapters. */
public interface IMediationAdapter {
    String getName();

    String getSdkVersion();

    String getVersionName();

    String getBidderVersion(Context context);

    boolean isSDKInitialized();

    void sdkInitialize(MediaInfo.NetworkMeta networkMeta, MediationEventForwardInterface.onInitListener listener);

    Bundle getBiddingResponseInfo(String placementId);

    String[] getRequiredPermissions();

    void onPause();

    void onResume();

    void onDestroy();
}
