// Stand-in for the Chartboost SDK's rewarded ad (see Chartboost.kt): cache() takes the location's ad
// from the inventory, show() plays it through the callback.
package com.chartboost.sdk.ads

import com.chartboost.sdk.Chartboost
import com.chartboost.sdk.callbacks.RewardedCallback
import com.chartboost.sdk.events.*

class Rewarded(val location: String, private val callback: RewardedCallback) {
    private var reward: Int? = null

    val isCached: Boolean
        get() = reward != null

    fun cache() {
        reward = if (Chartboost.isSdkStarted()) Chartboost.inventory[location] else null
        val error = when {
            !Chartboost.isSdkStarted() -> CacheError(CacheError.Code.SESSION_NOT_STARTED)
            reward == null -> CacheError(CacheError.Code.NO_AD_FOUND)
            else -> null
        }
        callback.onAdLoaded(CacheEvent(location), error)
    }

    fun show() {
        val amount = reward
        val event = ShowEvent(location)
        // Every callback fires at once inside show(), with nothing displayed and no click, unlike
        // the real SDK, which reports them as the user watches.
        callback.onAdRequestedToShow(event)
        if (amount == null) {
            callback.onAdShown(event, ShowError(ShowError.Code.NO_CACHED_AD))
            return
        }
        reward = null
        callback.onAdShown(event, null)
        callback.onImpressionRecorded(ImpressionEvent(location))
        callback.onRewardEarned(RewardEvent(location, amount))
        callback.onAdDismiss(DismissEvent(location))
    }
}
