/*
 * Connects the mediation layer's rewarded-video adapter contract to the Chartboost SDK.
 * Initialization first checks that mInitServerParameters holds both an app id and an app
 * signature. If either is missing it reports a server-setting error; otherwise it starts the SDK
 * and passes the outcome to the init listener. Loading creates one Rewarded per placement id,
 * stores it with its listener in mRewardVideoMap and caches it, and isLoaded and showPlacement
 * later find it by that same id. Each load gets its own RewardedCallback, which turns SDK events
 * into the mediation listener's calls.
 */
package com.fendabex.adiscope.adapter.chartboost

import android.content.Context
import android.os.Bundle
import android.util.Log

import com.chartboost.sdk.Chartboost
import com.chartboost.sdk.LoggingLevel
import com.chartboost.sdk.ads.Rewarded
import com.chartboost.sdk.callbacks.RewardedCallback
import com.chartboost.sdk.callbacks.StartCallback
import com.chartboost.sdk.events.CacheError
import com.chartboost.sdk.events.CacheEvent
import com.chartboost.sdk.events.ClickError
import com.chartboost.sdk.events.ClickEvent
import com.chartboost.sdk.events.DismissEvent
import com.chartboost.sdk.events.ImpressionEvent
import com.chartboost.sdk.events.RewardEvent
import com.chartboost.sdk.events.ShowError
import com.chartboost.sdk.events.ShowEvent
import com.chartboost.sdk.events.StartError
import com.fendabex.adiscope.AdiscopeError
import com.fendabex.adiscope.AdiscopeNetworkResult
import com.fendabex.adiscope.core.model.MediaInfo.NetworkMeta
import com.fendabex.adiscope.core.model.NetworkResponseData
import com.fendabex.adiscope.core.model.request.RVLoadRequest
import com.fendabex.adiscope.mediation.AbsMediationRewardedVideoAdAdapter
import com.fendabex.adiscope.mediation.MediationEventForwardInterface.onInitListener
import com.fendabex.adiscope.mediation.reward.IMediationRewardedVideoAdListener
import com.fendabex.adiscope.reward.RewardItem

/**
 * Rewarded is the ad type kept as the first element of each pair in mRewardVideoMap.
 */
class ChartboostAdapter: AbsMediationRewardedVideoAdAdapter<Rewarded>() {
    override fun isSDKInitialized(): Boolean {
        return Chartboost.isSdkStarted()
    }

    override fun getName(): String {
        return "chartboost"
    }

    override fun getSdkVersion(): String {
        return Chartboost.getSDKVersion()
    }

    override fun getBidderVersion(context: Context): String {
        return ""
    }

    override fun getVersionName(): String {
        return "9.8.3.1"
    }

    /**
     * Returns null for every placement, so this adapter gives no bidding response info.
     */
    override fun getBiddingResponseInfo(placementId: String): Bundle? {
        return null
    }

    /**
     * APP_ID and APP_SIGNATURE are the keys read from mInitServerParameters during initialization.
     */
    companion object{
        private const val APP_ID = "app_id"
        private const val APP_SIGNATURE = "app_signature"
        private const val PLACEMENT_ID = "location"
    }

    /**
     * The array is empty, so getRequiredPermissions asks for no dangerous permissions.
     */
    private val mDangerousPermissions = arrayOf<String>()

    /**
     * Precondition: both keys must be present, because the !! operators throw otherwise, and both
     * sdkInitialize overloads check isEmptySettingValue before calling this. The SDK gets the
     * application context taken from mActivity.
     */
    private fun _sdkInitialize(initListener: onInitListener) {
        val appContext:Context = mActivity.applicationContext
        val appId:String = mInitServerParameters.getString(APP_ID)!!
        val appSignature:String = mInitServerParameters.getString(APP_SIGNATURE)!!

        Chartboost.startWithAppId(appContext, appId, appSignature, getNetworkInitListener(initListener))
    }

    /**
     * True when either key is absent. An empty string still counts as present. Each read also sets
     * Chartboost logging to ALL.
     */
    private val isEmptySettingValue: Boolean
        get() {
            val appId: String? = mInitServerParameters.getString(APP_ID)
            val appSignature: String? = mInitServerParameters.getString(APP_SIGNATURE)
            Chartboost.setLoggingLevel(LoggingLevel.ALL)

            return if (appId == null || appSignature == null) {
                true
            } else false
        }

    override fun getRequiredPermissions(): Array<String> {
        return mDangerousPermissions
    }

    /**
     * A null or empty location, or a location with no map entry, returns false. Otherwise the
     * result is the stored Rewarded's isCached flag.
     */
    override fun isLoaded(location: String?): Boolean {
        if (location == null || location.isEmpty()) {
            Log.d("jdoe", "location id is empty")
            return false
        }

        val rewarded = mRewardVideoMap.get(location)?.first

        return if (rewarded == null) {
            Log.d("jdoe", "chartboost Rewarded is null")
            false
        } else {
            mRewardVideoMap.get(location)?.first?.isCached ?: false
        }

    }

    /**
     * A second load for the same placement id replaces the earlier pair, so later isLoaded and
     * showPlacement calls use the newer Rewarded.
     */
    override fun loadPlacement(request: RVLoadRequest, callback: IMediationRewardedVideoAdListener) {
        val id = request.getPlacementId()

        val rewarded = Rewarded(id, getNetworkLoadListener(request, callback))

        // The pair is stored before cache() runs, so a failed-cache callback that removes the
        // entry finds it in the map.
        mRewardVideoMap.put(request.getPlacementId(), Pair(rewarded, callback))

        rewarded.cache()
    }


    /**
     * Looks up by the request's placement id, not unitId. When no entry exists, for example after
     * a failed load removed it, nothing happens.
     */
    override fun showPlacement(unitId: String?, request: RVLoadRequest) {
        val rewarded = mRewardVideoMap.get(request.getPlacementId())?.first

        rewarded?.show()
    }

    override fun onPause() {

    }

    override fun onResume() {

    }

    /**
     * When settings are missing, failure goes to mMediationRewardedVideoAdListener and
     * initListener is never called.
     */
    override fun sdkInitialize(request: RVLoadRequest, initListener: onInitListener) {

        if (isEmptySettingValue) {
            mMediationRewardedVideoAdListener.onInitializationFailed(this, AdiscopeError.SERVER_SETTING_ERROR, NetworkResponseData(request.getNetworkName(), request.getPlacementId()))
            return
        }

        _sdkInitialize(initListener)
    }

    /**
     * Same check as the other overload, but the failure is reported through
     * onInitNetworkInitializedFail with the network meta.
     */
    override fun sdkInitialize(mediaNetworkMeta: NetworkMeta, initListener: onInitListener) {
        if (isEmptySettingValue) {

            mMediationRewardedVideoAdListener.onInitNetworkInitializedFail(AdiscopeError.SERVER_SETTING_ERROR, null, mediaNetworkMeta)
            return
        }
        _sdkInitialize(initListener)
    }

    override fun onDestroy() {
    }

    /**
     * Any non-null StartError becomes false. The error detail is not passed on.
     */
    fun getNetworkInitListener(initCallback: onInitListener) : StartCallback{
        return StartCallback(){err:StartError? ->
            if(err == null){
                initCallback.onResultInit(true)
            }else {
                initCallback.onResultInit(false)
            }
        }
    }

    /**
     * Each returned callback captures its own request and listener, so every event reports that
     * request's network name and placement id.
     */
    fun getNetworkLoadListener(request: RVLoadRequest, callback: IMediationRewardedVideoAdListener) : RewardedCallback{
        return object : RewardedCallback{
            override fun onAdDismiss(event: DismissEvent) {
                callback.onAdClosed(NetworkResponseData(request.getNetworkName(), request.getPlacementId()))
            }

            /**
             * A click that arrives with a ClickError is not reported.
             */
            override fun onAdClicked(e: ClickEvent, errClick: ClickError?) {
                if (errClick == null)
                    callback.onClicked(NetworkResponseData(request.getNetworkName(), request.getPlacementId()))

            }

            override fun onRewardEarned(event: RewardEvent) {
                // The reward item has an empty type, and its amount is event.reward converted to
                // Long.
                callback.onRewarded(NetworkResponseData(request.getNetworkName(), request.getPlacementId()), object : RewardItem {
                    override fun getType(): String {
                        return ""
                    }

                    override fun getAmount(): Long {
                        return event.reward.toLong()
                    }
                })
            }

            /**
             * Impression and show-request events are not forwarded.
             */
            override fun onImpressionRecorded(e: ImpressionEvent) {
            }

            override fun onAdRequestedToShow(e: ShowEvent) {
            }

            /**
             * On a show error, extras carry the error code's name and numeric code, and the
             * mediation error is MEDIATION_ERROR.
             */
            override fun onAdShown(e: ShowEvent, err: ShowError?) {
                if(err == null)
                    callback.onAdOpened(NetworkResponseData(request.getNetworkName(), request.getPlacementId()))
                else{
                    val extraInfo: Bundle = Bundle()
                    extraInfo.putString("network_desc", err.code.name)
                    extraInfo.putInt("network_error_code", err.code.errorCode)
                    callback.onAdFailedToShow(NetworkResponseData(request.getNetworkName(), request.getPlacementId()), AdiscopeError.MEDIATION_ERROR, extraInfo)
                }
            }

            /**
             * On failure the map entry is removed, so isLoaded returns false and showPlacement
             * does nothing until the next load. NO_AD_FOUND maps to RESULT_NO_FILL, and every
             * other cache error code maps to RESULT_COMMON_FAIL.
             */
            override fun onAdLoaded(e: CacheEvent, err: CacheError?) {
                if (err == null) {
                    callback.onAdLoaded(NetworkResponseData(request.getNetworkName(), request.getPlacementId()))
                } else {
                    mRewardVideoMap.remove(request.getPlacementId())
                    val extraInfo: Bundle = Bundle()

                    if(err.code == CacheError.Code.NO_AD_FOUND) extraInfo.putInt("result", AdiscopeNetworkResult.RESULT_NO_FILL)
                    else extraInfo.putInt("result", AdiscopeNetworkResult.RESULT_COMMON_FAIL)

                    extraInfo.putString("network_desc", err.code.name)
                    extraInfo.putInt("network_error_code", err.code.errorCode)
                    callback.onAdFailedToLoad(NetworkResponseData(request.getNetworkName(), request.getPlacementId()), AdiscopeError.MEDIATION_ERROR, extraInfo)
                }
            }
        }
    }
}
