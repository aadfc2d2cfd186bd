// Stand-in for the Chartboost SDK (an ad network's SDK that no registry here serves): only the
// members the Chartboost adapter calls. It shows no ads; it keeps an inventory of locations and the
// reward each one pays, filled by its caller with addAd.
package com.chartboost.sdk

import android.content.Context
import com.chartboost.sdk.callbacks.StartCallback
import com.chartboost.sdk.events.StartError

enum class LoggingLevel { NONE, INTEGRATION, ALL }

object Chartboost {
    private var started = false
    private var loggingLevel = LoggingLevel.INTEGRATION
    internal val inventory = HashMap<String, Int>()

    @JvmStatic fun getSDKVersion(): String = "9.8.3"

    @JvmStatic fun isSdkStarted(): Boolean = started

    @JvmStatic fun setLoggingLevel(level: LoggingLevel) {
        loggingLevel = level
    }

    /** Starts when both credentials are given; answers through the callback. */
    @JvmStatic fun startWithAppId(context: Context, appId: String, appSignature: String, callback: StartCallback) {
        // Credentials here need only be non-empty, and the callback runs before return, whereas
        // the real SDK verifies them with its servers.
        started = appId.isNotEmpty() && appSignature.isNotEmpty()
        callback.onStartCompleted(if (started) null else StartError(StartError.Code.INVALID_CREDENTIALS))
    }

    /** Puts an ad paying [reward] at [location] into the stand-in's inventory. */
    @JvmStatic fun addAd(location: String, reward: Int) {
        inventory[location] = reward
    }
}
