/*
 * Decides whether to show an app-open ad each time the app comes to the foreground, and loads,
 * shows and tracks that ad. A lifecycle ON_START callback waits 300 ms, bumps a stored counter and
 * calls checkShowConditions. That check applies remote splashRules and may wait for Adjust
 * attribution, then ends in showSplashForTag, loadSplash(false) or no action. loadSplash picks an
 * ad id in rotation and attaches one listener; the listener updates the shared flags, reports
 * analytics and forwards show and close events to AdsManager.callBack. The singleton's fields
 * (splashAd, pendingReload, showing, blocked, waitingAttribution, currentTag) are the state that
 * all these paths read and write.
 */
package com.example.ad_lib.ad

import ad.callback.AdManager
import ad.callback.AppOpenAdManager
import ad.callbacks.AdLoaderManager
import ad.callbacks.AdTypeMapper
import ad.callbacks.AdsManager
import ad.config.AdConfigLoader
import ad.pool.AdCallbackListener
import ad.pool.AdNetworkBase
import analytics.AnalyticsHelper
import analytics.EventType
import analytics.Logger
import analytics.PrefStore
import android.text.TextUtils
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.adjust.sdk.Adjust
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import strings.StringDecoder

/**
 * A process-wide singleton, so every caller and every ad callback shares one set of splash flags;
 * it observes the process lifecycle once initialize has registered it.
 */
object SplashManager : LifecycleObserver {

    // 开屏广告对象
    @JvmField
    var splashAd: AppOpenAdManager? = null

    // 加载完成后收到收益回调时是否直接展示
    @JvmField
    var pendingReload = false

    // 广告是否正在展示
    @JvmField
    var showing = false

    // 是否需要暂停请求
    @JvmField
    var blocked = false

    // 是否等待 Adjust 归因回调
    @JvmField
    var waitingAttribution = false

    // 当前展示标记
    @JvmField
    var currentTag: String = StringDecoder.decode("", "")

    // ------------------ 对外工具方法 ------------------

    fun lastTag(): String = currentTag

    /**
     * Dropping the used ad lets the next loadSplash pass its "ad already available" guard and
     * request a fresh one.
     */
    fun clearSplashAd() {
        splashAd = null
    }

    /**
     * While blocked is true, checkShowConditions returns before loading or showing anything.
     */
    fun updateBlocked(value: Boolean) {
        blocked = value
    }

    /**
     * True only after checkShowConditions found that the config asks to wait but Adjust had no
     * attribution yet.
     */
    fun isWaitingAttribution(): Boolean = waitingAttribution

    /**
     * Only clears the flag; it does not start a show.
     */
    fun resetWaitingAttribution() {
        waitingAttribution = false
    }

    /**
     * Needs both a live reference and isAdAvailable(), so a manager that exists but has expired or
     * has not finished loading counts as not ready.
     */
    fun isSplashReady(): Boolean =
        splashAd != null && splashAd!!.isAdAvailable()

    /**
     * The ad callbacks below also write showing, so an external write can be overwritten by the
     * next impression or close.
     */
    fun updateShowing(value: Boolean) {
        showing = value
    }

    // ------------------ 初始化 ------------------

    fun initialize() {
        // AdManager is set up with the application first; until the observer is added on the next
        // line, onMoveToForeground is never called.
        AdManager.initialize(AdsManager.application)
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    /**
     * ProcessLifecycleOwner sends ON_START when the app as a whole enters the foreground, not for
     * each activity.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onMoveToForeground() {
        // 切到前台时上报 LAUNCH
        AnalyticsHelper.trackTypedEventDefault(EventType.LAUNCH, null, null, null, null)

        // Each foreground event starts a new Main-thread coroutine; the 300 ms delay runs before
        // counting and checking, so a launch never blocks on this work.
        CoroutineScope(Dispatchers.Main).launch(Dispatchers.Main) {
            delay(300)

            // 累计前台启动次数
            val counter = PrefStore.getInstance().getInt(StringDecoder.decode("", "")) + 1
            Logger.log(StringDecoder.decode("", "") + counter)
            // putInt2 takes the value first and the key second, the reverse order of getInt.
            PrefStore.getInstance().putInt2(counter, StringDecoder.decode("", ""))

            // 检查是否满足展示开屏条件
            checkShowConditions()
        }
    }

    /**
     * The manager argument is not used; this only preloads the next ad without showing it.
     */
    fun refreshSplash(manager: SplashManager) {
        loadSplash(false)
    }

    // ------------------ 加载开屏广告 ------------------

    fun loadSplash(showWhenLoaded: Boolean) {
        // The flag is set before the guards, so it keeps the requested value even when a guard
        // below returns early.
        pendingReload = showWhenLoaded

        // 通用错误码
        val UNKNOWN_ERROR_CODE = 999999

        // Guards run in this order: ads disabled, ad already loaded, no ids configured, chosen id
        // empty. Each one logs, reports ERROR with code 999999 and returns without creating an ad.
        if (AdsManager.isSplashAdDisabled()) {
            Logger.log(StringDecoder.decode("", ""))
            AnalyticsHelper.trackTypedEventDefault(
                EventType.ERROR,
                null,
                UNKNOWN_ERROR_CODE,
                StringDecoder.decode("", ""),
                null
            )
            return
        }

        // 已经有可用开屏广告
        if (splashAd != null && splashAd!!.isAdAvailable()) {
            Logger.log(StringDecoder.decode("", ""))
            AnalyticsHelper.trackTypedEventDefault(
                EventType.ERROR,
                null,
                UNKNOWN_ERROR_CODE,
                StringDecoder.decode("", ""),
                null
            )
            return
        }

        val splashAdList = AdConfigLoader.getSplashIds()
        if (splashAdList == null || splashAdList.isEmpty()) {
            Logger.log(StringDecoder.decode("", ""))
            AnalyticsHelper.trackTypedEventDefault(
                EventType.ERROR,
                null,
                UNKNOWN_ERROR_CODE,
                StringDecoder.decode("", ""),
                null
            )
            return
        }

        // 轮询索引
        val rawIndex = PrefStore.getInstance().getInt(StringDecoder.decode("", ""))
        // Round-robin choice: a stored rawIndex of 5 with 3 ids selects index 2, and 6 is stored
        // for next time.
        val index = rawIndex % splashAdList.size
        // The index advances before the id is checked, so an empty entry is skipped on the next
        // call.
        PrefStore.getInstance().putInt2(rawIndex + 1, StringDecoder.decode("", ""))

        val adId = splashAdList[index].splashId
        if (TextUtils.isEmpty(adId)) {
            Logger.log(StringDecoder.decode("", ""))
            AnalyticsHelper.trackTypedEventDefault(
                EventType.ERROR,
                null,
                UNKNOWN_ERROR_CODE,
                StringDecoder.decode("", ""),
                null
            )
            return
        }

        Logger.log(StringDecoder.decode("", "") + adId)

        // The new manager replaces any previous reference before loading starts; the listener
        // below works on the shared fields, not on this local.
        splashAd = AppOpenAdManager()

        // The id is trimmed so surrounding whitespace from config does not reach the ad request.
        splashAd?.loadAd(adId.trim(), object : AdCallbackListener {
            override fun onAdDismissed(source: String) {
                val msg = StringDecoder.decode("", "")
                Logger.log(Logger.tag, msg)
                AnalyticsHelper.trackTypedEventDefault(
                    EventType.LOADED,
                    null,
                    null,
                    null,
                    null
                )
            }

            // Clearing pendingReload means an ad from a later, unrelated load is not shown
            // automatically; the failure is reported as ERROR and then as PRICE.
            override fun onAdLoadFailed(errorCode: Int?, errorMsg: String?, price: Float?) {
                pendingReload = false

                val msg = StringDecoder.decode("", "") + errorCode + StringDecoder.decode("", "") + errorMsg
                Logger.log(Logger.tag, msg)

                AnalyticsHelper.trackTypedEventDefault(
                    EventType.ERROR,
                    null,
                    errorCode,
                    errorMsg,
                    null
                )
                AnalyticsHelper.trackTypedEventDefault(
                    EventType.PRICE,
                    price,
                    null,
                    null,
                    null
                )
            }

            // showing makes checkShowConditions skip while this ad is on screen, and the
            // splashShowsKey count is what the dailyLimit rule compares against.
            override fun onAdImpression(adType: String) {
                // 标记广告正在展示
                showing = true

                // 累加展示次数
                val showCount = PrefStore.getInstance().getInt(PrefStore.splashShowsKey) + 1
                PrefStore.getInstance().putInt2(showCount, PrefStore.splashShowsKey)
                Logger.log(StringDecoder.decode("", "") + showCount)

                // currentTag was set by the showSplashForTag call that triggered this show.
                AnalyticsHelper.trackTypedEventDefault(
                    EventType.SHOW,
                    null,
                    null,
                    null,
                    AdTypeMapper.codeFor(currentTag)
                )

                // 根据广告类型回调 SDK callback
                when (adType) {
                    // An adType that matches neither branch sends no SDK callback and leaves the
                    // loading overlay alone.
                    StringDecoder.decode("", "") -> {
                        // 激励视频
                        AdsManager.callBack?.onRewardVideoShow(AdTypeMapper.codeFor(adType))
                        AdsManager.postDismissLoading()
                    }

                    StringDecoder.decode("", "") -> {
                        // 插屏广告
                        AdsManager.callBack?.onInterstitialShow(AdTypeMapper.codeFor(adType))
                        AdsManager.postDismissLoading()
                    }
                }
            }

            // A load started by loadSplash(true) shows as soon as it finishes, using the tag
            // stored by the showSplashForTag call that asked for it.
            override fun onAdLoaded(ad: AdNetworkBase?, revenue: Float?) {
                val msg = StringDecoder.decode("", "") + revenue + StringDecoder.decode("", "")
                Logger.log(Logger.tag, msg)

                AnalyticsHelper.trackTypedEventDefault(
                    EventType.REVENUE,
                    revenue,
                    null,
                    null,
                    null
                )

                // pendingReload is not reset here.
                if (pendingReload) {
                    reloadWithTag(this@SplashManager, currentTag)
                }
            }

            // A failed show clears the ad and the showing flag first and preloads a replacement,
            // then tells the SDK callback which kind of ad failed.
            override fun onAdShowFailed(adType: Int?, msg: String, detail: String) {
                Logger.log(
                    StringDecoder.decode("", "") + adType + StringDecoder.decode("", "") + msg
                )

                clearSplashAd()

                AnalyticsHelper.trackTypedEventDefault(
                    EventType.SHOW_FAILED,
                    null,
                    adType,
                    msg,
                    null
                )
                showing = false
                // This runs after clearSplashAd, so loadSplash's availability guard does not stop
                // the new request.
                refreshSplash(this@SplashManager)

                when (detail) {
                    StringDecoder.decode("", "") -> {
                        AdsManager.callBack?.onRewardVideoShowFail(msg, AdTypeMapper.codeFor(detail))
                        AdsManager.postDismissLoading()
                    }

                    StringDecoder.decode("", "") -> {
                        AdsManager.callBack?.onInterstitialShowFail(msg, AdTypeMapper.codeFor(detail))
                        AdsManager.postDismissLoading()
                    }
                }
            }

            override fun onAdClicked(label: String) {
                val msg = StringDecoder.decode("", "")
                Logger.log(Logger.tag, msg)

                AnalyticsHelper.trackTypedEventDefault(
                    EventType.OPENED,
                    null,
                    null,
                    null,
                    null
                )
            }

            // For the rewarded branch, byUser selects the callback: true calls
            // onRewardVideoFinish, false calls onRewardVideoClose.
            override fun onAdClosed(byUser: Boolean, adType: String) {
                Logger.log(StringDecoder.decode("", ""))
                clearSplashAd()
                showing = false

                AnalyticsHelper.trackTypedEventDefault(
                    EventType.CLOSE,
                    null,
                    null,
                    null,
                    null
                )
                // A replacement is preloaded without showing, ready for the next foreground event.
                refreshSplash(this@SplashManager)

                when (adType) {
                    StringDecoder.decode("", "") -> {
                        if (byUser) {
                            AdsManager.callBack?.onRewardVideoFinish(AdTypeMapper.codeFor(adType))
                        } else {
                            AdsManager.callBack?.onRewardVideoClose(AdTypeMapper.codeFor(adType))
                        }
                        AdsManager.postDismissLoading()
                    }

                    StringDecoder.decode("", "") -> {
                        AdsManager.callBack?.onInterstitialClose(AdTypeMapper.codeFor(adType))
                        AdsManager.postDismissLoading()
                    }
                }
            }

            override fun onLoadStarted() {
                val msg = StringDecoder.decode("", "")
                Logger.log(Logger.tag, msg)

                AnalyticsHelper.trackTypedEventDefault(
                    EventType.CLICK,
                    null,
                    null,
                    null,
                    null
                )
            }
        })
    }

    // ------------------ 决策是否展示 Splash ------------------

    fun checkShowConditions() {
        // Ads disabled, already showing and blocked are checked before the config; each logs,
        // reports ERROR 999999 and returns without loading.
        if (AdsManager.isSplashAdDisabled()) {
            Logger.log(StringDecoder.decode("", ""))

            AnalyticsHelper.trackTypedEventDefault(
                EventType.ERROR,
                null,
                999999,
                StringDecoder.decode("", ""),
                null
            )
            return
        }

        // 开屏正在展示
        if (showing) {
            Logger.log(StringDecoder.decode("", ""))

            AnalyticsHelper.trackTypedEventDefault(
                EventType.ERROR,
                null,
                999999,
                StringDecoder.decode("", ""),
                null
            )
            return
        }

        // blocked is changed only through updateBlocked.
        if (blocked) {
            Logger.log(StringDecoder.decode("", ""))

            AnalyticsHelper.trackTypedEventDefault(
                EventType.ERROR,
                null,
                999999,
                StringDecoder.decode("", ""),
                null
            )
            return
        }

        // 前台启动计数
        val launchCount = PrefStore.getInstance().getInt(StringDecoder.decode("", ""))

        // splashRules is read by position: switch, skipInit, showInterval, dailyLimit, and an
        // optional fifth entry (waitForAttribution) that defaults to 0.
        val splashConfig = AdConfigLoader.splashRules
        // A null list or one with fewer than 4 entries goes to the else branch, which neither
        // loads nor shows.
        if (splashConfig != null && splashConfig.size >= 4) {
            Logger.log(StringDecoder.decode("", "") + splashConfig)
            val showSwitch = splashConfig[0]
            val skipInit = splashConfig[1]
            val showInterval = splashConfig[2]
            val dailyLimit = splashConfig[3]
            val waitForAttribution = if (splashConfig.size >= 5) splashConfig[4] else 0
            // 配置首项为 0 时完全不展示
            if (showSwitch== 0) {
                // A switch of 0 returns without even preloading.
                Logger.log(StringDecoder.decode("", ""))

                AnalyticsHelper.trackTypedEventDefault(
                    EventType.ERROR,
                    null,
                    999999,
                    StringDecoder.decode("", ""),
                    null
                )
                return
            }

            // 规则1：如果 skipInit 设了值，并且还没达到这个启动次数，则只加载不展示
            if (skipInit != 0 && launchCount < skipInit + 1) {
                Logger.log(
                    StringDecoder.decode("", "") + skipInit + StringDecoder.decode("", "") + launchCount
                )
                // With skipInit 2, launch counts 1 and 2 are below 3, so the ad is only preloaded
                // for a later launch.
                loadSplash(false)
                return
            }

            // 规则2：如果 showInterval 不为 0，则按频率控制
            if (showInterval != 0 && launchCount != skipInit + 1) {
                // With skipInit 2 and showInterval 2, count 3 skips this rule and shows; counts 4
                // and 5 give remainders 1 and 2 and only preload; count 6 gives 0 and shows, and
                // so on every third launch.
                val remainder = (launchCount - skipInit - 1) % (showInterval + 1)
                if (remainder != 0) {
                    Logger.log(
                        StringDecoder.decode("", "") + showInterval + StringDecoder.decode("", "") + remainder
                    )
                    loadSplash(false)
                    return
                }
            }

            // 展示总次数限制
            if (dailyLimit != 0) {
                val totalShow = PrefStore.getInstance().getInt(PrefStore.splashShowsKey)
                // Once the stored show total reaches the limit, the method returns without
                // preloading either.
                if (totalShow >= dailyLimit) {
                    Logger.log(StringDecoder.decode("", "") + dailyLimit + StringDecoder.decode("", "") + totalShow)
                    return
                }
            }

            Logger.log(StringDecoder.decode("", ""))

            // 第五项为 0 时直接展示
            if (waitForAttribution == 0) {
                Logger.log(StringDecoder.decode("", ""))
                // With no attribution wait, the ad is shown at once under a fixed decoded tag.
                showSplashForTag(false, StringDecoder.decode("", ""))
                return
            }

            // 已有 Adjust 归因时按归因结果展示
            if (Adjust.getAttribution() != null) {
                // Attribution is already known, so the waiting flag is cleared and the campaign
                // value decides which path to take.
                waitingAttribution = false
                val campaign = AdsManager.getAttributionCampaign()
                when (campaign) {
                    StringDecoder.decode("", "") -> {
                        Logger.log(StringDecoder.decode("", ""))
                        showSplashForTag(false, StringDecoder.decode("", ""))
                    }
                    else -> {
                        Logger.log(StringDecoder.decode("", "") + campaign + StringDecoder.decode("", ""))
                        // Campaigns other than the matched value go through AdLoaderManager:
                        // notifyAd if its ad is already loaded, otherwise showAd.
                        if (AdLoaderManager.isAdReady(StringDecoder.decode("", ""))) {
                            Logger.log(StringDecoder.decode("", ""))
                            AdLoaderManager.notifyAd(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                        } else {
                            Logger.log(StringDecoder.decode("", ""))
                            AdLoaderManager.showAd(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                        }
                    }
                }
                return
            }

            // 归因尚未就绪，等待回调
            waitingAttribution = true
            // Nothing is loaded or shown here; the pending state is only visible through
            // isWaitingAttribution and resetWaitingAttribution.
            Logger.log(StringDecoder.decode("", ""))
        } else {
            // 配置缺失
            Logger.log(StringDecoder.decode("", ""))

            // Missing or short config is reported as an ERROR with the same 999999 code as the
            // other guards.
            AnalyticsHelper.trackTypedEventDefault(
                EventType.ERROR,
                null,
                999999,
                StringDecoder.decode("", ""),
                null
            )
        }
    }

    // ------------------ 决策 reload / show ------------------

    fun reloadWithTag(manager: SplashManager, tag: String) {
        // The manager argument is not used; this always behaves as a non-interrupted show of the
        // given tag.
        showSplashForTag(false, tag)
    }

    /**
     * The tag is stored before any check, so later impression callbacks report this tag even if
     * the show is deferred behind a load.
     */
    fun showSplashForTag(isInterrupted: Boolean, tag: String) {
        currentTag = tag

        if (isInterrupted) {
            Logger.log(StringDecoder.decode("", ""))
        }

        // 特定标签需再检查标记
        if (StringDecoder.decode("", "") == currentTag && AdsManager.isSplashAdDisabled()) {
            // Only one decoded tag re-checks the disabled flag here, and this guard reports
            // SHOW_FAILED rather than ERROR.
            Logger.log(StringDecoder.decode("", ""))
            AnalyticsHelper.trackTypedEventDefault(EventType.SHOW_FAILED,
                null,
                999999,
                StringDecoder.decode("", ""),
                null
            )
            return
        }

        // 已经有可用广告 → 直接展示；否则重新加载
        if (isSplashReady()) {
            // When no ad is ready, loadSplash(true) sets pendingReload, and its onAdLoaded calls
            // back into this method with currentTag to show the ad.
            splashAd?.showAd(tag)
        } else {
            loadSplash(true)
        }
    }

}
