/*
 * Manages an ad SDK session. Two NRest clients are built: one for the edge server and one for the
 * ad-event server. A signed init request obtains a session key, which a connection interceptor
 * then sends as a bearer Authorization header on later requests. initialize stores the media
 * credentials and starts initSession on the IO scope, which switches to the main dispatcher for
 * device ids and event data and then reports through the listener. executeWithAuthRetry queues
 * calls made while a session is initializing or missing and runs them after a successful init; a
 * 401 response triggers a fresh init and a resend. A single shared instance is exposed through the
 * companion.
 */
package com.fendabex.adiscope.core.session

import android.content.Context
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import com.fendabex.adiscope.core.Adiscope
import com.fendabex.adiscope.core.CoreManager
import com.fendabex.adiscope.core.MediationAdapters
import com.fendabex.adiscope.core.analytics.DefaultAnalyticsQueue
import com.fendabex.adiscope.core.common.AdIdProvider
import com.fendabex.adiscope.core.common.AdiscopeLog
import com.fendabex.adiscope.core.common.SignatureGenerator
import com.fendabex.adiscope.core.model.SessionInit
import com.fendabex.adiscope.core.model.UserAgent
import com.fendabex.adiscope.core.network.AdEventService
import com.fendabex.adiscope.core.network.AdiscopeService
import com.fendabex.adiscope.core.util.DevUtils
import com.fendabex.adiscope.listener.AdiscopeInitializeListener
import com.fendabex.adiscope.util.Utils
import com.fendabex.adiscope.util.nrest.Callback
import com.fendabex.adiscope.util.nrest.Executor
import com.fendabex.adiscope.util.nrest.NRest
import com.fendabex.adiscope.util.nrest.Response
import java.net.HttpURLConnection
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The default scope runs work on IO under a SupervisorJob, so one failed launch does not cancel
 * the scope. Both values are constructor parameters, so callers can supply other dispatchers.
 */
class SessionManager(
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
    private val mainDispatcher: CoroutineDispatcher = Dispatchers.Main,
) {
    /**
     * Holds "Bearer " plus the session key after a successful init. While it is null or empty,
     * executeWithAuthRetry queues requests and starts an init instead of sending them.
     */
    private var authorization: String? = null
    /**
     * Set only by setAdEventAuthToken and read through its getter; applyRequestHeaders does not
     * use it.
     */
    private var adEventAuth: String? = null
    /**
     * Set true on a successful response, then reset to false unless the media is a child media
     * whose riStatus is not "NO".
     */
    private var sessionReady = false
    private lateinit var adiscopeService: AdiscopeService
    private lateinit var adEventService: AdEventService

    private var useRi = false
    private var useVideo = false
    private var offerwallV2 = false
    private var flag = 0
    /**
     * True from the start of initSession until notifyInitResult. While it is true,
     * executeWithAuthRetry only queues requests.
     */
    private var initializing = false

    private val adiscopeRest = NRest()
    private val adEventRest = NRest()

    /**
     * When non-null, this replaces the request built from getDefaultAdiscopeService().sessionInit.
     */
    private var sessionInitExecutor: Executor<*>? = null
    /**
     * The timestamp and signature from the latest init, exposed through getters.
     */
    private var timestamp: String? = null
    private var signature: String? = null
    private var adid: String = ""

    // 세션 준비 전에 들어온 여러 콜백을 대기열에 넣습니다.
    private val pendingCallbacks = ConcurrentLinkedQueue<Runnable>()

    // 내부 상태 재시도를 위한 저장 변수
    private var mediaId: String = ""
    /**
     * Stored by initialize so that retrySession and the 401 path can run initSession again without
     * the caller.
     */
    private var mediaSecret: String = ""

    /**
     * This must run before any getDefault*Service call, because configureRest assigns the lateinit
     * service fields.
     */
    init {
        configureRest(adiscopeRest, ServerType.ADISCOPE)
        configureRest(adEventRest, ServerType.AD_EVENT)
    }

    /**
     * Each client gets a base URL chosen by dev-server mode, a form-encoded content type, Nson
     * body parsing and the shared header interceptor.
     */
    private fun configureRest(rest: NRest, type: ServerType) {
        rest.setShowDebugLog(true)
        when (type) {
            ServerType.ADISCOPE -> rest.baseUrl = if (DevUtils.checkDevServerModeSetting()) "https://edge-dev.ads-platform.example" else "https://edge.ads-platform.example"
            ServerType.AD_EVENT -> rest.baseUrl = if (DevUtils.checkDevServerModeSetting()) "https://adevent-roulette-api-dev.ads-platform.example" else "https://adevent-roulette-api.ads-platform.example"
        }

        rest.addDefaultHeader("Content-Type", "application/x-www-form-urlencoded")
        rest.setBodyConverter { clazz, body -> Utils.getNson().fromJson(body, clazz) }
        // The interceptor runs for each connection, so headers reflect the authorization held when
        // the request is sent, not when the client was configured.
        rest.setConnectionInterceptor { conn -> applyRequestHeaders(conn) }

        when (type) {
            ServerType.ADISCOPE -> adiscopeService = rest.create(AdiscopeService::class.java)
            ServerType.AD_EVENT -> adEventService = adEventRest.create(AdEventService::class.java)
        }
    }

    /**
     * Both clients use this, so ad-event requests also carry the session bearer. The user-agent
     * header is the JSON form of UserAgent and is added only when a user-agent context exists.
     */
    private fun applyRequestHeaders(conn: HttpURLConnection) {
        if (!TextUtils.isEmpty(authorization)) {
            conn.setRequestProperty("Authorization", authorization)
        }

        if (CoreManager.getInstance().userAgentContext != null) {
            val ua: UserAgent = Utils.getUserAgent(CoreManager.getInstance().userAgentContext)
            val uaJson = Utils.getNson().toJson(ua)
            conn.setRequestProperty("user-agent", uaJson)
        }
    }

    /**
     * Sets initializing before launching. It is cleared only by notifyInitResult, which an empty
     * udid or package name reaches at once with a failure.
     */
    private fun initSession(context: Context, mediaId: String, mediaSecret: String, listener: AdiscopeInitializeListener?) {
        initializing = true
        // Only the successful-response branch sets this true, and it is the only result passed to
        // notifyInitResult.
        var success = false

        scope.launch {
            // Main Thread 필요 작업
            val result = withContext(mainDispatcher) {
                loadDeviceIds(context)
            }

            val udid = result.first
            var packageName = result.second

            // ANDROID_ID is mapped from null to empty, so a missing id or package name ends the
            // init as a failure with no network call.
            if (TextUtils.isEmpty(udid) || TextUtils.isEmpty(packageName)) {
                withContext(mainDispatcher) { notifyInitResult(listener, false) }
                return@launch
            }

            // The dev-server init setting replaces the package name only when DevUtils returns a
            // non-empty one.
            if (DevUtils.checkDevServerInitSetting()) {
                val devPackage = DevUtils.getPackageName()
                if (!TextUtils.isEmpty(devPackage)) {
                    packageName = devPackage
                }
            }

            val targetAdid = "00000000-0000-0000-0000-000000000000"
            if (TextUtils.isEmpty(targetAdid)) {
                AdiscopeLog.warn("google adid is empty")
            }

            // Default headers apply to every later request from adiscopeRest, including the
            // sessionInit call below.
            adiscopeRest.addDefaultHeader("mediaId", mediaId)
            adiscopeRest.addDefaultHeader("udid", udid)
            adiscopeRest.addDefaultHeader("adid", targetAdid)
            CoreManager.getInstance().udid = udid
            CoreManager.getInstance().adid = targetAdid

            // The userId header is built with an empty unit id here; setUnitUserId later replaces
            // it with a unit-specific one.
            val userId = CoreManager.getInstance().getFullUserIdWithoutCallbackTag("")
            setUserIdHeader(userId)

            // Produces 14 digits, year first down to seconds, with Locale.US so the digits do not
            // depend on the device locale.
            val dateSdf = SimpleDateFormat("yyyyMMddHHmmss", Locale.US)
            timestamp = dateSdf.format(Date())
            // For example, mediaId "m1" and udid "u1" give "m1:u1:" followed by the adid, a colon
            // and the timestamp; this string is signed with mediaSecret.
            val stringToSign = String.format("%s:%s:%s:%s", mediaId, udid, targetAdid, timestamp)

            this@SessionManager.adid = targetAdid
            try {
                // If signing throws on a first init, signature stays null, so the request is
                // skipped and the listener gets false.
                signature = SignatureGenerator.sign(mediaSecret, stringToSign)
            } catch (t: Throwable) {
                AdiscopeLog.error("generating signature failed: ", t)
            }

            if (!TextUtils.isEmpty(signature)) {
                // execute() blocks, which runs here on the IO scope rather than on the main
                // thread.
                val executor = sessionInitExecutor ?: getDefaultAdiscopeService().sessionInit(mediaId, udid, targetAdid, timestamp, signature, packageName)
                try {
                    val response = executor.execute()
                    if (response.isSuccessful) {
                        val res = response.body() as SessionInit
                        this@SessionManager.authorization = "Bearer " + res.getSessionKey()
                        sessionReady = true
                        useVideo = res.isUseVideo
                        useRi = res.isUseRi
                        offerwallV2 = res.offerwallVersion == 2
                        flag = res.getFlag()
                        // 자식 미디어이고 RI 상태가 NO가 아니면 기본 adid 유지
                        var targetAdid = "00000000-0000-0000-0000-000000000000"

                        // Three cases: a child media with riStatus "NO" clears sessionReady and
                        // fetches the device ad id; any other child media keeps sessionReady true
                        // and the preset value; a non-child media clears sessionReady and fetches
                        // the ad id.
                        if (res.isChildMedia) {
                            if (CoreManager.getInstance().riStatus == "NO") {
                                sessionReady = false
                                targetAdid = AdIdProvider.getAdId(context)
                            }
                        } else {
                            sessionReady = false
                            targetAdid = AdIdProvider.getAdId(context)
                        }
                        // This overwrites the adid header and CoreManager.adid; the adid field
                        // keeps the value assigned before the request.
                        adiscopeRest.addDefaultHeader("adid", targetAdid)
                        CoreManager.getInstance().adid = targetAdid

                        // 번들 데이터 채우기
                        val bundle = Bundle()
                        // checkAdiscopeVersion saves the current version, so "newAdiscopeVersion"
                        // is true only on the first successful init after a version change.
                        withContext(mainDispatcher) {
                            populateBundle(context, bundle)
                        }

                        DefaultAnalyticsQueue.getInstance().trackEvent("successInit", bundle)
                        success = true
                        // Clears sessionFailed only while CoreManager reports it is initializing;
                        // both failure paths set it unconditionally.
                        if (CoreManager.getInstance().isInitializing) CoreManager.getInstance().setSessionFailed(false)
                    } else {
                        CoreManager.getInstance().setSessionFailed(true)
                        AdiscopeLog.warn("sessionInit is failed: " + response.errorBody())
                    }
                } catch (t: Exception) {
                    CoreManager.getInstance().setSessionFailed(true)
                    AdiscopeLog.error("sessionInit onFailure: ", t)
                }
            }

            // On failure the queue is kept for a later successful init. Queued runnables call
            // executeAsync directly, so those requests get no 401 retry.
            withContext(mainDispatcher) {
                notifyInitResult(listener, success)

                // 초기화 성공 시 밀려있던 모든 콜백을 일괄 실행
                if (success) {
                    runPendingCallbacks()
                }
            }
        }
    }

    /**
     * Three paths: queue while an init is running; queue and start an init when no authorization
     * exists; otherwise send with a wrapper that handles 401.
     */
    fun <T> executeWithAuthRetry(executor: Executor<T>, callback: Callback<T>) {

        if (initializing) {
            // 1. 초기화 중이면 큐에 추가
            pendingCallbacks.add(Runnable { executor.executeAsync(callback) })
            return // 여기서 끝
        }

        // 인증 정보가 없으면 큐에 담고 리턴
        if (TextUtils.isEmpty(authorization)) {
            pendingCallbacks.add(Runnable { executor.executeAsync(callback) })
            // 초기화 로직 가동 (아직 시작 안 했다면)
            try {
                // Uses the stored credentials with no listener. Exceptions thrown synchronously
                // are swallowed, and the queued request runs only once some init succeeds.
                initSession(CoreManager.getInstance().context, mediaId, mediaSecret, null)
            } catch (e: Exception) {}
            return
        }

        // 래핑된 콜백
        val wrappedCallback = object : Callback<T> {
            override fun onResponse(executor: Executor<T>, response: Response<T>) {
                // After re-initializing, the original request is sent again, and the caller's
                // callback gets only that response, not this 401.
                if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    // 재시도 로직
                    try {
                        val context = CoreManager.getInstance().context
                        // 세션 재초기화 후 성공/실패 여부와 상관없이 원래 요청을 다시 실행
                        initSession(context, mediaId, mediaSecret) { _ ->
                            executor.executeAsync(callback)
                        }
                        return
                    } catch (e: Exception) {}
                }
                callback.onResponse(executor, response)
            }

            // Failures pass through without a retry.
            override fun onFailure(executor: Executor<T>, e: Throwable) {
                callback.onFailure(executor, e)
            }
        }

        executor.executeAsync(wrappedCallback)
    }

    private fun setUserIdHeader(userId: String) {
        adiscopeRest.addDefaultHeader("userId", userId)
    }

    /**
     * The holder object creates the instance on first access of the instance property.
     */
    companion object {
        // SessionManager 인스턴스를 반환하는 역할
        @JvmStatic
        val instance: SessionManager
            get() = SessionManagerHolder.instance

        // SessionManager를 통해 Service에 접근하는 편의 메서드
        @JvmStatic
        fun getDefaultAdiscopeService(): AdiscopeService {
            // Resets the base URL on each call, which replaces any edge-cf URL chosen by
            // setEdgeUrl.
            instance.adiscopeRest.baseUrl = if (DevUtils.checkDevServerModeSetting()) {
                "https://edge-dev.ads-platform.example"
            } else {
                "https://edge.ads-platform.example"
            }
            return instance.adiscopeService
        }

        @JvmStatic
        fun getDefaultAdEventService(): AdEventService {
            instance.adEventRest.baseUrl = if (DevUtils.checkDevServerModeSetting()) {
                "https://adevent-roulette-api-dev.ads-platform.example"
            } else {
                "https://adevent-roulette-api.ads-platform.example"
            }
            return instance.adEventService
        }
    }

    fun initialize(context: Context, mediaId: String, mediaSecret: String, listener: AdiscopeInitializeListener?) {
        // 상태 저장 (나중에 재시도할 때 필요)
        this.mediaId = mediaId
        this.mediaSecret = mediaSecret
        initSession(context, mediaId, mediaSecret, listener)
    }

    /**
     * Returns true when an init was started, not when it succeeded; the outcome is not reported to
     * the caller.
     */
    fun retrySession(): Boolean {
        val context = CoreManager.getInstance().context
        // 저장된 값 사용
        if (context != null && !TextUtils.isEmpty(mediaId) && !TextUtils.isEmpty(mediaSecret)) {
            // 재시도는 콜백 없이 그냥 실행
            initSession(context, mediaId, mediaSecret, null)
            return true
        }
        return false
    }

    /**
     * Both call sites run this on the main dispatcher, so the listener is called on the main
     * thread.
     */
    private fun notifyInitResult(listener: AdiscopeInitializeListener?, success: Boolean) {
        initializing = false

        listener?.onFinish(success)
    }

    // --- Getters / Setters ---
    fun setAdEventAuthToken(authToken: String) {
        AdiscopeLog.debug("setAdEventAuth")
        this.adEventAuth = "Bearer $authToken"
    }

    fun getAdEventAuth(): String? = adEventAuth

    fun getAuthorization(): String? {
        return authorization
    }

    fun setUnitUserId(unitId: String) {
        val userId = CoreManager.getInstance().getFullUserIdWithoutCallbackTag(unitId)
        setUserIdHeader(userId)
    }

    fun setAdidHeader(adid: String) {
        adiscopeRest.addDefaultHeader("adid", adid)
    }

    fun setOfferwallGuidHeader(offerwallGuid: String) {
        adiscopeRest.addDefaultHeader("offerwallGuid", offerwallGuid)
    }

    /**
     * Ignored in dev-server mode. Otherwise it switches between the cf edge and the default edge
     * until getDefaultAdiscopeService resets the URL.
     */
    fun setEdgeUrl(isCf: Boolean) {
        if (!DevUtils.checkDevServerModeSetting()) {
            adiscopeRest.baseUrl = if (isCf) "https://edge-cf.ads-platform.example" else "https://edge.ads-platform.example"
        }
    }

    /**
     * False in dev-server mode and after setEdgeUrl(true).
     */
    fun isDefaultEdge(): Boolean = adiscopeRest.baseUrl == "https://edge.ads-platform.example"
    fun getBaseUrl(): String = adiscopeRest.baseUrl

    fun getMediaSecret(): String = mediaSecret
    fun getAdid(): String = adid
    fun getSignature(): String? = signature
    fun getTimestamp(): String? = timestamp

    fun isSessionReady(): Boolean = sessionReady
    fun isUseVideo(): Boolean = useVideo
    fun isOfferwallV2(): Boolean = offerwallV2
    fun getFlag(): Int = flag

    fun getAllNetworkVersion(context: Context): String {
        return MediationAdapters.getAdapterInfo(context)
    }

    // 저장된 SDK 버전과 다르면 새 버전을 저장하고 true 반환
    fun checkAdiscopeVersion(context: Context): Boolean {
        // If the saved value differs from the SDK version, the new version is saved and the method
        // returns true.
        val savedVersion = Utils.loadString(context, "checkAdiscopeVersion")
        val sdkVersion = Adiscope.getSDKVersion()
        if (savedVersion == sdkVersion) {
            return false
        }
        Utils.saveStringAsync(context, "checkAdiscopeVersion", sdkVersion)
        return true
    }

    enum class ServerType { ADISCOPE, AD_EVENT }

    /** The device's ANDROID_ID as udid, and the app's package name. */
    private fun loadDeviceIds(context: Context): Pair<String, String> {
        // A null ANDROID_ID becomes empty, which initSession treats as a failure.
        val udid = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        return Pair(udid, context.packageName)
    }

    /** The successInit event's properties. */
    private fun populateBundle(context: Context, bundle: Bundle) {
        bundle.putString("networkVersion", getAllNetworkVersion(context))
        bundle.putBoolean("newAdiscopeVersion", checkAdiscopeVersion(context))
    }

    // Singleton Holder
    private object SessionManagerHolder {
        val instance = SessionManager()
    }

    /**
     * Polls until the queue is empty, so runnables added during the drain also run. Each one only
     * starts an async call, so the loop does not wait for responses.
     */
    private fun runPendingCallbacks() {
        // 쌓여있는 모든 Runnable을 실행
        while (true) {
            val pending = pendingCallbacks.poll() ?: break
            pending.run()
        }
    }
}
