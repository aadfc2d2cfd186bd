// Stand-in for the Chartboost SDK's callbacks (see Chartboost.kt).
package com.chartboost.sdk.callbacks

import com.chartboost.sdk.events.*

fun interface StartCallback {
    fun onStartCompleted(error: StartError?)
}

interface RewardedCallback {
    fun onAdLoaded(event: CacheEvent, error: CacheError?)
    fun onAdRequestedToShow(event: ShowEvent)
    fun onAdShown(event: ShowEvent, error: ShowError?)
    fun onImpressionRecorded(event: ImpressionEvent)
    fun onAdClicked(event: ClickEvent, error: ClickError?)
    fun onRewardEarned(event: RewardEvent)
    fun onAdDismiss(event: DismissEvent)
}
