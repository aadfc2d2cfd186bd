// Stand-in for the Chartboost SDK's events and errors (see Chartboost.kt).
package com.chartboost.sdk.events

open class AdEvent(val location: String)
class CacheEvent(location: String) : AdEvent(location)
class ShowEvent(location: String) : AdEvent(location)
class ClickEvent(location: String) : AdEvent(location)
class ImpressionEvent(location: String) : AdEvent(location)
class DismissEvent(location: String) : AdEvent(location)
class RewardEvent(location: String, val reward: Int) : AdEvent(location)

/**
 * These Code enums hold only a few of the codes the Chartboost SDK defines.
 */
class StartError(val code: Code) {
    enum class Code(val errorCode: Int) { INVALID_CREDENTIALS(0) }
}

class CacheError(val code: Code) {
    enum class Code(val errorCode: Int) { SESSION_NOT_STARTED(1), NO_AD_FOUND(6) }
}

class ShowError(val code: Code) {
    enum class Code(val errorCode: Int) { SESSION_NOT_STARTED(1), NO_CACHED_AD(3) }
}

class ClickError(val code: Code) {
    enum class Code(val errorCode: Int) { INTERNAL(0) }
}
