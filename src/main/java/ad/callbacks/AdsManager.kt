/*
 * Acts as a process-wide facade that starts the attribution, analytics, billing and messaging
 * SDKs, and checks each ad request before passing it to AdShowManager. initSdk must run first: it
 * stores the application, loads and validates the asset config through loadConfig, and hands
 * analytics setup and the remote rule fetch to ActivityTracker. startAds then binds the host
 * activity and WCommercialSDKCallBack and sets started, which the public show and hide methods
 * check. Interstitial, reward and card requests are throttled to one per 800 ms, counted in
 * PrefStore and checked against rule lists from AdConfigLoader, and only then posted through
 * ActivityTracker.runOnActivity to the matching *Now method. Adjust attribution reaches the
 * callback right away, is deferred until startAds, or waits behind a countdown, and each path
 * records campaign and creative as user properties.
 */
package ad.callbacks

import analytics.ActivityTracker
import analytics.AdIdCache
import analytics.AnalyticsHelper
import analytics.EventType
import analytics.JsonMapper
import analytics.Logger
import analytics.PrefStore
import analytics.ShareHelper
import analytics.VibratorUtils
import ad.pool.AdTypeResolver
import app.ad.signature.PurchaseManager
import app.dialog.LoadingDialog
import app.facebook.FacebookLogin
import app.review.requestReview
import ad.config.AdConfigLoader
import ad.flags.AdCountdownTimer
import ad.flags.NetworkMonitor
import util.StringDecoder

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.TextUtils

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAttribution
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.LogLevel
import com.applovin.sdk.AppLovinSdk
import com.example.ad_lib.ad.SplashManager
import com.example.ad_lib.sdk.FoolTools
import com.example.ad_lib.sdk.StatisticsUtils
import com.example.ad_lib.sdk.WCommercialSDKCallBack
import com.example.ad_lib.sdk.bean.SDKConfig
import com.example.ad_lib.sdk.bean.WCardAdSize
import com.example.ad_lib.sdk.enums.ShareMethod
import com.google.android.gms.tasks.Task
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.ktx.messaging
import com.ironsource.mediationsdk.IronSource

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.lang.ref.SoftReference

import org.json.JSONObject

/**
 * All state lives in singleton fields, so every caller shares one config, one callback and one set
 * of throttle timestamps.
 */
object AdsManager {

    /**
     * Parsed asset config, cached by loadConfig; it stays null if parsing yields nothing, and
     * initSdk and startAds then stop early.
     */
    private var config: SDKConfig? = null
    lateinit var application: Application
        private set
    /**
     * Set once by startAds and never cleared; until then the public show and hide methods either
     * do nothing or report a failure.
     */
    private var started = false
    /**
     * Guard for initSdk; it is set before the config loads, so a second initSdk call returns even
     * if the first one stopped on a null config or an exception from loadConfig.
     */
    var initialized = false
    /**
     * Becomes true once initAdjust has passed its config to Adjust.onCreate; only this object can
     * set it.
     */
    var adjustReady = false
        private set
    /**
     * Records that Adjust already had an attribution while no callback was registered, so startAds
     * can deliver onAdjustCallBack later.
     */
    private var pendingAdjustCallback = false

    /**
     * Timer started when Adjust has no attribution yet; startCountdown replaces it and
     * onAttributionChanged cancels it.
     */
    var countdownTimer: AdCountdownTimer? = null
    @JvmField
    var callBack: WCommercialSDKCallBack? = null
    /**
     * After markCountdownFinished sets this, a late attribution still records user properties but
     * no longer calls onAdjustCallBack; startCountdown clears it again.
     */
    var countdownFinished = false
    var debugMode = false

    /**
     * Wall-clock times of the last accepted reward, card and interstitial requests; a request less
     * than 800 ms after the previous one of its kind is dropped.
     */
    var lastRewardShowTime = 0L
    var lastCardShowTime = 0L
    var lastInterstitialShowTime = 0L

    var pendingIntent: Intent? = null
    /**
     * Package names that loadConfig builds from fixed entries plus the config's fool list; null
     * until loadConfig runs.
     */
    var foolPackages: ArrayList<String>? = null
    /**
     * Created lazily for the activity held in currentActivity at first use, then reused.
     */
    var loadingDialog: LoadingDialog? = null
    /**
     * Held softly so the singleton does not keep the activity alive; get() may return null, and
     * showLoading and share then do nothing.
     */
    var currentActivity: SoftReference<Activity> = SoftReference(null)

    /**
     * Runs only once per process. If the config does not load, the method logs and returns, so
     * network monitoring, analytics setup and onDelayedInit are never registered. Analytics setup
     * and onDelayedInit go to ActivityTracker instead of running inline.
     */
    fun initSdk(app: Application) {
        if (initialized) return
        AnalyticsHelper.setStartTime(System.currentTimeMillis())
        initialized = true
        application = app
        ActivityTracker.init(app)
        AdIdCache.initAdId(application)
        loadConfig()
        val cfg = config
        if (cfg == null) {
            Logger.log(StringDecoder.decode("", ""))
            return
        }
        NetworkMonitor.registerCallback()
        ActivityTracker.runOnActivity {
            initAnalytics(app)
        }
        ActivityTracker.runWhenActivityReady {
            onDelayedInit()
        }
    }

    /**
     * Returns the cached config, loading it on the first call or again whenever the previous parse
     * produced null. The asset is read line by line and joined without line breaks before
     * JsonMapper parses it. An IOException is only printed, so a partial or empty string still
     * reaches the parser. After parsing, foolPackages is rebuilt, and at least one entry must pass
     * FoolTools.isFool; otherwise an IllegalArgumentException goes up to the caller.
     */
    fun loadConfig(): SDKConfig? {
        if (config == null) {
            val sb = StringBuilder()
            try {
                val stream = application.resources.assets.open(
                    StringDecoder.decode(
                        "",
                        ""
                    )
                )
                val reader = InputStreamReader(stream)
                val bufferedReader = BufferedReader(reader)
                while (true) {
                    val readLine = bufferedReader.readLine() ?: break
                    sb.append(readLine)
                }
                bufferedReader.close()
                reader.close()
                stream.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            config = JsonMapper.fromJson(sb.toString(), SDKConfig::class.java)
            foolPackages = ArrayList()
            foolPackages?.add(StringDecoder.decode("", ""))
            foolPackages?.add(StringDecoder.decode("", ""))
            foolPackages?.add(StringDecoder.decode("", ""))
            foolPackages?.add(StringDecoder.decode("", ""))
            foolPackages?.add(StringDecoder.decode("", ""))
            foolPackages?.add(StringDecoder.decode("", ""))
            foolPackages?.add(StringDecoder.decode("", ""))
            val cfg = config
            val list = cfg?.fool
            // Config entries are trimmed, and empty or duplicate ones are skipped; for example ["
            // a ", "a", ""] adds only "a".
            if (!list.isNullOrEmpty()) {
                var i = 0
                while (list != null) {
                    if (i >= list.size) break
                    val str = list[i]
                    if (!TextUtils.isEmpty(str) && foolPackages?.contains(str.trim()) != true) {
                        foolPackages?.add(str.trim())
                    }
                    i++
                }
            }
            val packages = foolPackages
            if (packages != null) {
                // At least one listed package must match, otherwise the config is rejected
                val matched = packages.any { FoolTools.isFool(application, it.trim()) }
                if (!matched) {
                    throw IllegalArgumentException(StringDecoder.decode("", ""))
                }
                Logger.log(StringDecoder.decode("", ""))
            }
        }
        return config
    }

    /**
     * Does nothing until config is loaded. It builds the Adjust config from ajConfig's token and
     * applies the app secret only when exactly five key parts exist. Each part is parsed with
     * toLong, so a non-numeric part throws NumberFormatException. It then starts Adjust and either
     * delivers an existing attribution, defers it, or starts a countdown.
     */
    fun initAdjust() {
        val cfg = config ?: return
        // Read ajConfig
        val ajConfigItem = cfg.ajConfig
        val adjustConfig = AdjustConfig(application, ajConfigItem.token.trim(), StringDecoder.decode("", ""))
        if (ajConfigItem.key.size == 5) {
            adjustConfig.setAppSecret(
                ajConfigItem.key[0].toLong(),
                ajConfigItem.key[1].toLong(),
                ajConfigItem.key[2].toLong(),
                ajConfigItem.key[3].toLong(),
                ajConfigItem.key[4].toLong()
            )
        }
        // Adjust logs verbosely only if debugMode was set before this call.
        adjustConfig.setLogLevel(if (debugMode) LogLevel.DEBUG else LogLevel.SUPRESS)
        adjustConfig.setOnAttributionChangedListener { attribution ->
            onAttributionChanged(attribution)
        }
        Adjust.onCreate(adjustConfig)

        // Read current attribution immediately; if null, schedule countdown
        val attribution = Adjust.getAttribution()
        Logger.log(StringDecoder.decode("", "") + attribution)
        adjustReady = true
        // There are three outcomes. With an attribution and a callback, the callback is notified
        // now and campaign and creative are recorded. With an attribution but no callback yet, the
        // flag is left for startAds. With no attribution, a countdown starts and
        // onAttributionChanged reports later.
        if (attribution != null) {
            val cb = callBack
            if (cb != null) {
                pendingAdjustCallback = false
                cb.onAdjustCallBack(true)
                val campaign = getAttributionCampaign()
                val creative = getAttributionCreative()
                AnalyticsHelper.setUserOnceNamed(campaign)
                AnalyticsHelper.setUserOnce(creative)
            } else {
                pendingAdjustCallback = true
            }
        } else {
            scheduleCountdown()
        }
        AnalyticsHelper.trackCodeEvent(StringDecoder.decode("", ""))
        // Registration does not fire for activities already on screen, so an activity resumed
        // before initAdjust reaches Adjust.onResume only on its next resume.
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            }

            override fun onActivityResumed(activity: Activity) {
                Adjust.onResume()
            }

            override fun onActivityPaused(activity: Activity) {
                Adjust.onPause()
            }

            override fun onActivityStopped(activity: Activity) {
            }

            override fun onActivityStarted(activity: Activity) {
            }

            override fun onActivityDestroyed(activity: Activity) {
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            }
        })
    }


    /**
     * Returns a fixed decoded fallback both when Adjust has no attribution and when the campaign
     * is null or empty, so callers always get a non-null string.
     */
    fun getAttributionCampaign(): String {
        val attribution = Adjust.getAttribution()
        if (attribution == null) {
            Logger.log(StringDecoder.decode("", ""))
            return StringDecoder.decode("", "")
        }
        var campaign = attribution.campaign
        if (TextUtils.isEmpty(campaign)) {
            campaign = StringDecoder.decode("", "")
        }
        return campaign
    }

    /**
     * Records campaign and creative the same way initAdjust, startAds and onAttributionChanged do
     * inline.
     */
    fun reportAttribution() {
        val campaign = getAttributionCampaign()
        val creative = getAttributionCreative()
        AnalyticsHelper.setUserOnceNamed(campaign)
        AnalyticsHelper.setUserOnce(creative)
    }

    /**
     * Keeps only the part of the creative after the last occurrence of the decoded delimiter;
     * Kotlin's substringAfterLast returns the whole creative when the delimiter is absent. A
     * missing attribution, an empty creative or an empty suffix each give a fixed fallback.
     */
    fun getAttributionCreative(): String {
        val attribution = Adjust.getAttribution()
        if (attribution == null) {
            Logger.log(StringDecoder.decode("", ""))
            return StringDecoder.decode("", "")
        }
        val creative = attribution.creative
        if (TextUtils.isEmpty(creative)) return StringDecoder.decode("", "")
        val substringAfterLast = creative.substringAfterLast(StringDecoder.decode("", ""))
        return if (TextUtils.isEmpty(substringAfterLast)) StringDecoder.decode("", "") else substringAfterLast
    }

    /**
     * Skips the started check, unlike hideBanner.
     */
    fun hideBannerNow() {
        AdShowManager.removeBanner()
    }

    fun hideBanner() {
        Logger.log(Logger.tag, StringDecoder.decode("", ""))
        if (!started) return
        ActivityTracker.runOnActivity { hideBannerNow() }
    }

    fun hideCardAd() {
        if (!started) return
        ActivityTracker.runOnActivity { hideCardAdNow() }
    }

    /**
     * After the card is hidden, if AdShowManager reports both pendingShow and showing, the banner
     * at pendingId is shown again.
     */
    fun hideCardAdNow() {
        AdSwitch.hideCard()
        if (AdShowManager.pendingShow && AdShowManager.showing) {
            AdShowManager.showBanner(AdShowManager.pendingId)
        }
    }

    fun dismissLoading() {
        loadingDialog?.dismiss()
    }

    @JvmStatic
    fun postDismissLoading() {
        ActivityTracker.runOnActivity { dismissLoading() }
    }

    /**
     * Resets two PrefStore counters to zero before starting the remote rule fetch. One of them is
     * the interstitial show count that showInterstitial's maxPerSession check reads, so that limit
     * counts from each initSdk run.
     */
    fun onDelayedInit() {
        PrefStore.getInstance().putInt2(0, StringDecoder.decode("", ""))
        PrefStore.getInstance().putInt2(0, PrefStore.interstitialShowsKey)
        Logger.log(Logger.tag, StringDecoder.decode("", ""))
        AdConfigLoader.fetchConfig()
    }

    fun showInterstitialNow() {
        AdShowManager.showInterstitial()
    }

    fun isDebugMode() = debugMode

    /**
     * Reads a stored flag that is false when it was never written.
     */
    fun isSplashAdDisabled(): Boolean {
        return PrefStore.getInstance().prefs.getBoolean(StringDecoder.decode("", ""), false)
    }

    fun cancelCountdown() { countdownTimer?.cancel() }

    /**
     * Every request that passes the 800 ms throttle increments the stored request counter (limit)
     * before the started check, so requests rejected later still advance it. The rules come from
     * AdConfigLoader.interstitialRules as [showSwitch, firstDelay, intervalSession,
     * maxPerSession]. Each rejection calls onInterstitialShowFail, tracks AD_FAIL with code 999999
     * and type 2, and logs.
     */
    fun showInterstitial() {
        if (System.currentTimeMillis() - lastInterstitialShowTime < 800L) {
            Logger.log(Logger.tag, StringDecoder.decode("", ""))
            return
        }
        lastInterstitialShowTime = System.currentTimeMillis()
        Logger.log(Logger.tag, StringDecoder.decode("", ""))
        AnalyticsHelper.trackTypedEvent(EventType.AD_SHOW, 0f, 0, StringDecoder.decode("", ""), 2)
        val prefs = PrefStore.getInstance()
        val limit =
            prefs.prefs.getInt(StringDecoder.decode("", ""), 0) + 1
        PrefStore.getInstance().putInt2(limit, StringDecoder.decode("", ""))

        if (!started) {
            val msg = StringDecoder.decode("", "")
            callBack?.onInterstitialShowFail(msg)
            AnalyticsHelper.trackTypedEvent(EventType.AD_FAIL, 0f, 999999, msg, 2)
            Logger.log(Logger.tag, msg)
            return
        }

        // ensure interstitialRules loaded
        if (AdConfigLoader.interstitialRules == null) {
            val cached = AdConfigLoader.readAssetConfig()
            AdConfigLoader.loadTypeIds(cached)
        }
        val list = AdConfigLoader.interstitialRules
        // A missing list or one with fewer than four entries is reported as a failure, not treated
        // as no limits.
        if (list != null && list.size >= 4) {
            val showSwitch = list[0]
            val firstDelay = list[1]
            val intervalSession = list[2]
            val maxPerSession = list[3]
            // A value of 0 turns interstitials off entirely.
            if (showSwitch == 0) {
                val msg = StringDecoder.decode("", "")
                callBack?.onInterstitialShowFail(msg)
                AnalyticsHelper.trackTypedEvent(EventType.AD_FAIL, 0f, 999999, StringDecoder.decode("", ""), 2)
                Logger.log(Logger.tag, msg)
                return
            }
            // With firstDelay 3, requests 1 and 2 are refused and request 3 is the first that can
            // show; 0 disables this check.
            if (firstDelay != 0 && limit < firstDelay) {
                val msg = "${StringDecoder.decode("", "")}$limit${StringDecoder.decode("", "")}$firstDelay"
                callBack?.onInterstitialShowFail(msg)
                AnalyticsHelper.trackTypedEvent(EventType.AD_FAIL, 0f, 999999, StringDecoder.decode("", ""), 2)
                Logger.log(Logger.tag, msg)
                return
            }
            // Counts from firstDelay: with firstDelay 3 and intervalSession 2, requests 3 and 5
            // pass ((3-3)%2=0, (5-3)%2=0), while 4 and 6 are refused.
            if (intervalSession != 0) {
                val v = (limit - firstDelay) % intervalSession
                if (v != 0) {
                    val msg = "${StringDecoder.decode("", "")}$v${StringDecoder.decode("", "")}$intervalSession"
                    callBack?.onInterstitialShowFail(msg)
                    AnalyticsHelper.trackTypedEvent(EventType.AD_FAIL, 0f, 999999, StringDecoder.decode("", ""), 2)
                    Logger.log(Logger.tag, msg)
                    return
                }
            }
            // This method only reads the count stored under interstitialShowsKey; it never
            // increments it.
            if (maxPerSession != 0) {
                val shownCount = PrefStore.getInstance().prefs.getInt(PrefStore.interstitialShowsKey, 0)
                if (shownCount >= maxPerSession) {
                    val msg = StringDecoder.decode("", "")
                    callBack?.onInterstitialShowFail(msg)
                    AnalyticsHelper.trackTypedEvent(EventType.AD_FAIL, 0f, 999999, StringDecoder.decode("", ""), 2)
                    Logger.log(Logger.tag, msg)
                    return
                }
            }
            // The loading dialog goes up before the ad is requested; postDismissLoading is the
            // public way to close it.
            postShowLoading()
            ActivityTracker.runOnActivity {
                showInterstitialNow()
            }
        } else {
            val msg = StringDecoder.decode("", "")
            callBack?.onInterstitialShowFail(msg)
            AnalyticsHelper.trackTypedEvent(EventType.AD_FAIL, 0f, 999999, msg, 2)
            Logger.log(Logger.tag, msg)
        }
    }

    /**
     * Any exception from creating or showing the dialog is printed and swallowed, so a failed
     * dialog never blocks the ad request.
     */
    fun showLoading() {
        try {
            val act = currentActivity.get()
            if (act != null) {
                if (loadingDialog == null) loadingDialog = LoadingDialog(act)
                if (loadingDialog != null && loadingDialog!!.isShowing.not()) loadingDialog?.show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun postShowLoading() { ActivityTracker.runOnActivity { showLoading() } }

    /**
     * Uses the application stored by initSdk; calling this before initSdk throws
     * UninitializedPropertyAccessException, because application is lateinit.
     */
    fun showMediationDebugger() {
        AppLovinSdk.getInstance(application).showMediationDebugger()
    }

    fun showRewardVideoNow() {
        AdShowManager.showRewardVideo()
    }

    /**
     * Reward requests have only the throttle and the started check, with no rule list. Events go
     * through trackTypedEventAlt with type 1, and a request made before startAds is reported
     * through onRewardVideoShowFail.
     */
    fun showRewardVideo() {
        if (System.currentTimeMillis() - lastRewardShowTime < 800L) {
            Logger.log(Logger.tag, StringDecoder.decode("", ""))
            return
        }
        lastRewardShowTime = System.currentTimeMillis()
        Logger.log(Logger.tag, StringDecoder.decode("", ""))
        AnalyticsHelper.trackTypedEventAlt(EventType.AD_SHOW, 0f, 0, StringDecoder.decode("", ""), 1)
        if (started) {
            postShowLoading()
            ActivityTracker.runOnActivity { showRewardVideoNow() }
            return
        }

        val msg = StringDecoder.decode("", "")
        callBack?.onRewardVideoShowFail(msg)
        AnalyticsHelper.trackTypedEventAlt(EventType.AD_FAIL, 0f, 999999, msg, 1)
        Logger.log(Logger.tag, msg)
    }

    fun scheduleCountdown() {
        ActivityTracker.runOnActivity { startCountdown() }
    }

    /**
     * Cancels any running timer before replacing it, so only one countdown runs, then clears
     * countdownFinished so the new countdown can gate onAttributionChanged again.
     */
    fun startCountdown() {
        countdownTimer?.cancel()
        countdownTimer = AdCountdownTimer()
        countdownTimer?.start()
        countdownFinished = false
    }

    /**
     * The analytics SDK starts only when thConfig is present; SplashManager and PurchaseManager
     * are initialized in every case, and gpConfig may be null.
     */
    fun initAnalytics(app: Application) {
        val cfg = config
        val thConfig = cfg?.thConfig
        if (thConfig != null) {
            AnalyticsHelper.initSdk(application, thConfig)
            AnalyticsHelper.enableAutoTrack()
        }
        SplashManager.initialize()
        PurchaseManager.initialize(app, config?.gpConfig)
    }

    /**
     * config!! throws if no config was loaded; startAds checks for one before queueing this.
     */
    fun initAdsFor(activity: Activity) {
        val cfg = config!!
        AdShowManager.init(activity, cfg, AdTypeResolver())
    }

    fun showReview(activity: Activity) {
        requestReview(activity)
    }

    fun pauseIronSource(activity: Activity) { IronSource.onPause(activity) }

    /**
     * Requires initSdk first and takes effect only once, so later calls with another activity or
     * callback are ignored. started becomes true before the config check, so later calls return
     * early even when this call stopped on a missing config.
     */
    fun startAds(activity: Activity, callBack: WCommercialSDKCallBack) {
        if (!initialized) {
            Logger.log(StringDecoder.decode("", ""))
            return
        }
        if (started) return
        started = true
        currentActivity = SoftReference(activity)
        this.callBack = callBack
        // If attribution already obtained, report immediately
        if (pendingAdjustCallback) {
            callBack.onAdjustCallBack(true)
            val campaign = getAttributionCampaign()
            val creative = getAttributionCreative()
            AnalyticsHelper.setUserOnceNamed(campaign)
            AnalyticsHelper.setUserOnce(creative)
        }
        if (config == null) loadConfig()
        val cfg = config
        if (cfg == null) {
            Logger.log(StringDecoder.decode("", ""))
            return
        }
        ActivityTracker.runOnActivity { initAdsFor(activity) }
    }

    /**
     * The layout values go into AdSwitch first, then AdShowManager.showCardAd is called with no
     * arguments.
     */
    fun showCardAdNow(size: WCardAdSize, marginLeft: Int, marginTop: Int, marginRight: Int, marginBottom: Int, rotation: Float) {
        AdSwitch.setCardSize(size)
        AdSwitch.setMarginLeft(marginLeft)
        AdSwitch.setMarginTop(marginTop)
        AdSwitch.setMarginRight(marginRight)
        AdSwitch.setMarginBottom(marginBottom)
        AdSwitch.setCardRotation(rotation)
        AdShowManager.showCardAd()
    }

    /**
     * BANNER_SHOW is tracked on each call, after the request is passed on.
     */
    fun showBannerAdNow(index: Int) {
        AdShowManager.showBanner(index)
        AnalyticsHelper.trackAutoEventType(EventType.BANNER_SHOW)
    }

    /**
     * Adjust listener. It cancels the countdown and, unless the countdown already finished, tells
     * the callback and lets a splash that was waiting for attribution re-check whether it can
     * show. Campaign, creative and adid are recorded in every case. If attribution is null,
     * org.json's put with a null value leaves the adid key out.
     */
    fun onAttributionChanged(attribution: AdjustAttribution?) {
        countdownTimer?.cancel()
        if (!countdownFinished) {
            callBack?.onAdjustCallBack(true)
            if (SplashManager.isWaitingAttribution()) {
                SplashManager.resetWaitingAttribution()
                SplashManager.checkShowConditions()
            }
        }
        val campaign = getAttributionCampaign()
        val creative = getAttributionCreative()
        AnalyticsHelper.setUserOnceNamed(campaign)
        AnalyticsHelper.setUserOnce(creative)
        Logger.log(StringDecoder.decode("", "") + attribution)
        val jsonObject = JSONObject()
        jsonObject.put(StringDecoder.decode("", ""), attribution?.adid)
        StatisticsUtils.trackUserProperty(jsonObject)
    }

    /**
     * Card gate whose rules come from AdConfigLoader.cardRules as [showSwitch, skipInit,
     * showInterval, dailyLimit]. Unlike showInterstitial, it does not fall back to asset rules.
     * The counter is incremented and stored before the started check, so refused requests also
     * advance it.
     */
    fun showCardAd(size: WCardAdSize, marginLeft: Int, marginTop: Int, marginRight: Int, marginBottom: Int, rotation: Float) {
        if (System.currentTimeMillis() - lastCardShowTime < 800L) {
            Logger.log(StringDecoder.decode("", ""))
            return
        }
        lastCardShowTime = System.currentTimeMillis()
        Logger.log(StringDecoder.decode("", ""))
        AnalyticsHelper.trackAppLaunch()
        val counterValue = PrefStore.getInstance().getInt(StringDecoder.decode("", "")) + 1
        Logger.log(StringDecoder.decode("", "") + counterValue)
        PrefStore.getInstance().putInt2(counterValue, StringDecoder.decode("", ""))
        if (!started) {
            val msg = StringDecoder.decode("", "")
            callBack?.onCardAdShowFail(msg)
            Logger.log(msg)
            return
        }
        val list = AdConfigLoader.cardRules
        if (list == null || list.size < 4) {
            val msg = StringDecoder.decode("", "")
            Logger.log(msg)
            callBack?.onCardAdShowFail(msg)
            return
        }
        Logger.log(StringDecoder.decode("", "") + list)
        val showSwitch = list[0]
        val skipInit = list[1]
        val showInterval = list[2]
        val dailyLimit = list[3]
        if (showSwitch == 0) {
            val msg = StringDecoder.decode("", "")
            Logger.log(msg)
            AnalyticsHelper.trackNamedEvent(StringDecoder.decode("", ""))
            callBack?.onCardAdShowFail(msg)
            return
        }

        // The first skipInit requests are refused: with skipInit 2, counter values 1 and 2 fail
        // and 3 passes.
        if (skipInit != 0 && counterValue < skipInit + 1) {
            val msg = "${StringDecoder.decode("", "")}$skipInit${StringDecoder.decode("", "")}$counterValue"
            Logger.log(msg)
            AnalyticsHelper.trackNamedEvent(StringDecoder.decode("", ""))
            callBack?.onCardAdShowFail(msg)
            return
        }
        // showInterval is the number of requests skipped between shows. With skipInit 2 and
        // showInterval 1, counter 3 gives (3-2-1)%2=0 and shows, 4 gives 1 and is refused, and 5
        // shows again.
        if (showInterval != 0) {
            val remainder = (counterValue - skipInit - 1) % (showInterval + 1)
            if (remainder != 0) {
                val msg = "${StringDecoder.decode("", "")}$showInterval${StringDecoder.decode("", "")}$remainder"
                Logger.log(msg)
                AnalyticsHelper.trackNamedEvent(StringDecoder.decode("", ""))
                callBack?.onCardAdShowFail(msg)
                return
            }
        }
        // Reads the count stored under cardShowsKey, which this method never increments.
        if (dailyLimit != 0) {
            val shownCount = PrefStore.getInstance().getInt(PrefStore.cardShowsKey)
            if (shownCount >= dailyLimit) {
                val msg = "${StringDecoder.decode("", "")}$dailyLimit${StringDecoder.decode("", "")}$shownCount"
                Logger.log(msg)
                AnalyticsHelper.trackNamedEvent(StringDecoder.decode("", ""))
                callBack?.onCardAdShowFail(msg)
                return
            }
        }
        Logger.log(StringDecoder.decode("", ""))
        ActivityTracker.runOnActivity {
            showCardAdNow(size, marginLeft, marginTop, marginRight, marginBottom, rotation)
        }
    }

    /**
     * Banner requests are not throttled and not counted.
     */
    fun showBannerAd(index: Int) {
        Logger.log(Logger.tag, StringDecoder.decode("", ""))
        if (!started) return
        ActivityTracker.runOnActivity { showBannerAdNow(index) }
    }

    /**
     * The loading dialog is shown before the purchase starts; nothing in this method dismisses it.
     */
    fun purchase(activity: Activity, productId: String) {
        postShowLoading()
        PurchaseManager.purchase(activity, productId)
    }

    /**
     * Does nothing before initSdk, because the vibration needs the stored application.
     */
    fun vibrate(pattern: LongArray, repeat: Int) {
        if (!initialized) {
            Logger.log(StringDecoder.decode("", ""))
            return
        }
        VibratorUtils.vibratePattern(application, pattern, repeat)
    }

    /**
     * Stores the intent and waits 1800 ms before asking for notification permission; pendingIntent
     * is only written here.
     */
    fun delayedLaunch(activity: Activity, intent: Intent) {
        pendingIntent = intent
        ActivityTracker.mainHandler.postDelayed({ requestNotificationPermission(activity) }, 1800L)
    }

    /**
     * Skips a destroyed activity, which can happen during the 1800 ms delay from delayedLaunch.
     */
    fun requestNotificationPermission(activity: Activity) {
        if (activity.isDestroyed) return
        fetchFcmToken(false)
        // The runtime notification permission exists only from Android 13 (TIRAMISU); on older
        // versions only the token fetch happens. Request code 999 is matched in
        // onPermissionResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(activity, StringDecoder.decode("", "")) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                    activity,
                    arrayOf(StringDecoder.decode("", "")),
                    999
                )
            }
        }
    }

    /**
     * fromApp decides whether the result reaches the callback; requestNotificationPermission
     * passes false, so that fetch only logs failures.
     */
    fun fetchFcmToken(fromApp: Boolean) {
        Firebase.messaging.token.addOnCompleteListener { task -> onFcmTokenResult(fromApp, task) }
    }

    /**
     * On failure the exception is logged, and the callback gets it only when fromApp is true; on
     * success the token is forwarded only when fromApp is true.
     */
    fun onFcmTokenResult(fromApp: Boolean, task: Task<String?>) {
        if (!task.isSuccessful) {
            Logger.log(StringDecoder.decode("", "") + task.exception)
            if (fromApp) callBack?.onFCMTokenCallBack(false, null, task.exception?.message)
            return
        }
        val token = task.result
        if (fromApp) callBack?.onFCMTokenCallBack(true, token, null)
    }

    /**
     * Forwards the result to the Facebook callback manager when one exists, and to ShareHelper.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        FacebookLogin.callbackManager?.onActivityResult(requestCode, resultCode, data)
        ShareHelper.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Does nothing before initSdk or when the soft-referenced activity is gone.
     */
    fun share(title: String, content: String, method: ShareMethod) {
        if (!initialized) {
            Logger.log(StringDecoder.decode("", ""))
            return
        }
        val activity = currentActivity.get()
        if (activity != null) {
            ShareHelper.share(activity, title, content, method)
        }
    }

    fun resumeIronSource(activity: Activity) { IronSource.onResume(activity) }

    /**
     * Handles only request code 999 and checks only the first result; an empty result array counts
     * as denied.
     */
    fun onPermissionResult(requestCode: Int, permissions: Array<String>, results: IntArray) {
        if (999 == requestCode) {
            if (results.isNotEmpty() && results[0] == PackageManager.PERMISSION_GRANTED) Logger.log(StringDecoder.decode("", ""))
             else Logger.log(StringDecoder.decode("", ""))
        }
    }

    fun markCountdownFinished() { countdownFinished = true }

    /**
     * Starts a subscription flow through PurchaseManager with subscribeKey.
     */
    fun showFullAd(activity: Activity, subscribeKey: String) {
        PurchaseManager.subscribe(activity, subscribeKey)
    }

    /**
     * Returns what PurchaseManager reports for a cached purchase of productId.
     */
    fun isAdLoaded(productId: String): Boolean = PurchaseManager.hasCachedPurchase(productId)

    /**
     * Returns whether PurchaseManager reports productId as a purchased non-consumable.
     */
    fun isAdAvailable(productId: String): Boolean = PurchaseManager.isNonConsumablePurchased(productId)

}
