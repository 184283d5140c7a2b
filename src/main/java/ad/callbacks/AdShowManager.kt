/*
 * Chooses and starts ads for reward video, interstitial, card and banner slots. It walks priority
 * lists of ids from AdConfigLoader and maps each id to a name with AdTypeMapper. It then asks
 * AdLoaderManager either to notify a preloaded ad or to show one directly. init must run first: it
 * fills configs and adapters, and the direct-show fallback for reward video and interstitial only
 * picks names whose config business has a stored, enabled adapter. Banner state is shared through
 * showing, pendingId and pendingShow: a card request removes the banner and marks it pending, and
 * retryPendingShow re-shows it. Every show path except showBanner ends with verifyAppList, which
 * can throw.
 */
package ad.callbacks

import ad.config.AdConfigLoader
import ad.pool.AdNetworkBase
import ad.pool.AdNetworkFactory
import ad.pool.AdTypeResolver
import ad.callbacks.StringLookupTable
import ads.ironsource.banner.MediationAdapter
import analytics.AnalyticsHelper
import analytics.EventType
import analytics.Logger
import android.app.Activity
import com.example.ad_lib.sdk.FoolTools
import com.example.ad_lib.sdk.bean.AdConfigBean
import com.example.ad_lib.sdk.bean.BusinessBean
import com.example.ad_lib.sdk.bean.SDKConfig

/**
 * 广告展示管理器
 *
 * 负责各类广告的显示逻辑，包括插屏、激励视频、原生卡片广告和横幅。
 * 按配置的 ID 顺序尝试展示。
 */
object AdShowManager {

    /**
     * Network factories keyed by network name. Only factories the resolver returned non-null
     * during init are stored, and the fallback loops look them up through bean.business.
     */
    @JvmField
    val adapters = LinkedHashMap<String, AdNetworkFactory>()
    /**
     * Ad configs keyed by ad name and rebuilt on every init. If an id's name is missing here, the
     * fallback loops skip that id.
     */
    @JvmField
    val configs = LinkedHashMap<String, AdConfigBean>()
    /**
     * Last banner id passed to showBanner, reused by retryPendingShow to show the banner again.
     */
    @JvmField
    var pendingId = 0
    /**
     * Set by showCardAd when it displaces a banner and cleared by showBanner. retryPendingShow
     * only acts while this and showing are both true.
     */
    @JvmField
    var pendingShow = false
    /**
     * Volatile so that a write on one thread is seen by reads on others. showBanner sets it,
     * removeBanner clears it, and showCardAd sets it back after removing a banner.
     */
    @Volatile
    @JvmField
    var showing = false

    /**
     * 初始化广告展示管理器
     *
     * @param activity 当前 Activity
     * @param config SDK 配置
     * @param typeResolver 广告类型解析器
     */
    fun init(
        activity: Activity,
        config: SDKConfig,
        typeResolver: AdTypeResolver
    ) {
        // Clearing first stops a second init from keeping stale entries. A put under a key already
        // present replaces the bean but keeps the key's first insertion position.
        configs.clear()

        configs[StringLookupTable.lookup("", "")] = AdConfigBean(
            StringLookupTable.lookup("", ""), StringLookupTable.lookup("", ""),
            StringLookupTable.lookup("", ""), ""
        )
        configs[StringLookupTable.lookup("", "")] = AdConfigBean(
            StringLookupTable.lookup("", ""), StringLookupTable.lookup("", ""),
            StringLookupTable.lookup("", ""), ""
        )
        configs[StringLookupTable.lookup("", "")] = AdConfigBean(
            StringLookupTable.lookup("", ""), StringLookupTable.lookup("", ""),
            StringLookupTable.lookup("", ""), ""
        )
        configs[StringLookupTable.lookup("", "")] = AdConfigBean(
            StringLookupTable.lookup("", ""), StringLookupTable.lookup("", ""),
            StringLookupTable.lookup("", ""), ""
        )
        configs[StringLookupTable.lookup("", "")] = AdConfigBean(
            StringLookupTable.lookup("", ""), StringLookupTable.lookup("", ""),
            StringLookupTable.lookup("", ""), ""
        )
        configs[StringLookupTable.lookup("", "")] = AdConfigBean(
            StringLookupTable.lookup("", ""), StringLookupTable.lookup("", ""),
            StringLookupTable.lookup("", ""), ""
        )

        // 打印配置信息
        configs.entries.forEach { (_, bean) ->
            Logger.log(StringLookupTable.lookup("", "") + bean.business + StringLookupTable.lookup("", "") + bean.type + "]")
        }

        // 初始化各广告平台
        val networks = arrayListOf(
            BusinessBean(StringLookupTable.lookup("", ""), config.isAppKey.trim()),
            BusinessBean(StringLookupTable.lookup("", ""), ""),
            BusinessBean(StringLookupTable.lookup("", ""), "")
        )
        // Only the first network gets an app key, taken trimmed from the config; the others get an
        // empty one. If initNetwork throws, that factory is not stored and the remaining networks
        // are not initialized.
        for (entry in networks) {
            val factory = typeResolver.getAdNetworkFactory(entry.name)
            factory?.initNetwork(activity, entry.appKey)
            if (factory != null) {
                adapters[entry.name] = factory
            }
        }
    }

    /**
     * 展示激励视频广告
     * 按配置的 ID 优先级顺序尝试展示，所有广告都失败时回调失败
     */
    fun showRewardVideo() {
        // A null order and an empty order both end in the failure branch of the outer else.
        val ids: List<Int>? = AdConfigLoader.rewardOrder

        if (ids != null && ids.isNotEmpty()) {
            // 优先尝试预加载的广告
            var loaded = false
            // First pass: skip the one excluded name and take the first name whose preloaded ad is
            // ready. For ids [3, 1, 2] where 3 is not ready and 1 is, ad 1 is notified and 2 is
            // never checked.
            for (id in ids) {
                val adName = AdTypeMapper.nameFor(id)
                if (StringLookupTable.lookup("", "") == adName) {
                    Logger.log(StringLookupTable.lookup("", "") + adName + StringLookupTable.lookup("", ""))
                    continue
                }
                if (AdLoaderManager.isAdReady(adName)) {
                    Logger.log(StringLookupTable.lookup("", "") + adName + StringLookupTable.lookup("", ""))
                    AdLoaderManager.notifyAd(adName, StringLookupTable.lookup("", ""))
                    loaded = true
                    break
                } else {
                    Logger.log(StringLookupTable.lookup("", "") + adName + StringLookupTable.lookup("", ""))
                }
            }
            // 预加载的广告都没准备好，尝试直接加载
            if (!loaded) {
                var showed = false
                // Second pass ignores readiness. It requests a direct show for the first id that
                // has a config whose business maps to an enabled adapter, and unlike the first
                // pass it does not skip the excluded name.
                for (id in ids) {
                    val adName = AdTypeMapper.nameFor(id)
                    val bean = configs[adName] ?: continue
                    val adapter = adapters[bean.business]
                    if (adapter != null && adapter.isNetworkEnabled()) {
                        Logger.log(StringLookupTable.lookup("", "") + adName + StringLookupTable.lookup("", ""))
                        AdLoaderManager.showAd(adName, StringLookupTable.lookup("", ""))
                        showed = true
                        break
                    }
                }
                // Reached only when neither pass found an ad. The caller is told, the failure is
                // tracked, and the loading view is dismissed.
                if (!showed) {
                    val message = StringLookupTable.lookup("", "")
                    Logger.log(message)
                    AdsManager.callBack?.onRewardVideoShowFail(message)
                    AnalyticsHelper.trackLevelEvent(
                        EventType.SHOW_FAIL, 0.0f, 999999, message
                    )
                    AdsManager.postDismissLoading()
                }
            }
        } else {
            val message = StringLookupTable.lookup("", "")
            Logger.log(message)
            AdsManager.callBack?.onRewardVideoShowFail(message)
            AnalyticsHelper.trackLevelEvent(
                EventType.SHOW_FAIL, 0.0f, 999999, message
            )
            AdsManager.postDismissLoading()
        }
        // Runs after success and failure alike, so an exception here comes after callbacks have
        // already fired.
        verifyAppList()
    }

    /**
     * 展示横幅广告
     *
     * @param id 待展示横幅的 ID
     */
    fun showBanner(id: Int) {
        // retryPendingShow hides the card. If pendingShow and showing are both still true, it
        // first shows the banner with the old pendingId, before this call overwrites the state.
        if (AdSwitch.showing) {
            retryPendingShow()
        }

        // State is recorded before any attempt, so showing stays true even when the failure branch
        // below is taken.
        pendingId = id
        showing = true
        pendingShow = false

        // Three outcomes: notify a ready preloaded banner, else ask for a direct show if mediation
        // is initialized, else report failure. This path never calls verifyAppList.
        if (AdLoaderManager.isAdReady(StringLookupTable.lookup("", ""))) {
            Logger.log(Logger.tag, StringLookupTable.lookup("", ""))
            AdLoaderManager.notifyAd(StringLookupTable.lookup("", ""), StringLookupTable.lookup("", ""))
        } else if (MediationAdapter.initialized) {
            Logger.log(Logger.tag, StringLookupTable.lookup("", ""))
            AdLoaderManager.showAd(StringLookupTable.lookup("", ""), StringLookupTable.lookup("", ""))
        } else {
            val message = StringLookupTable.lookup("", "")
            Logger.log(Logger.tag, message)
            AdsManager.callBack?.onBannerShowFail(message)
            AnalyticsHelper.trackAutoEventType(EventType.SHOW_FAIL)
        }
    }

    /**
     * 移除横幅广告
     */
    fun removeBanner() {
        // Cleared before the lookup, so the flag drops even when no banner was loaded.
        showing = false
        val adName = StringLookupTable.lookup("", "")
        val loadedAds = AdLoaderManager.loadedAds
        if (loadedAds.containsKey(adName)) {
            val loadedAd = loadedAds[adName]
            val network = loadedAd?.adNetwork
            // Only an AdNetworkBase is destroyed, and the removal event and callback fire only in
            // that case.
            if (network is AdNetworkBase) {
                network.destroy()
                AnalyticsHelper.trackAutoEventType(EventType.BANNER_REMOVE)
                AdsManager.callBack?.onBannerRemoved()
            }
        }
    }

    /**
     * 展示原生卡片广告
     * 按配置的 ID 优先级顺序尝试展示，所有广告都失败时回调失败
     */
    fun showCardAd() {
        // When a banner is active, pendingShow is set so retryPendingShow can restore it. showing
        // is set again because removeBanner has just cleared it.
        if (showing) {
            pendingShow = true
            removeBanner()
            showing = true
        }

        val ids: List<Int>? = AdConfigLoader.cardOrder

        // An empty or missing order still runs verifyAppList before returning.
        if (ids == null || ids.isEmpty()) {
            val message = StringLookupTable.lookup("", "")
            Logger.log(message)
            AdsManager.callBack?.onCardAdShowFail(message)
            AnalyticsHelper.trackCodeEvent(message)
            AdsManager.postDismissLoading()
            verifyAppList()
            return
        }

        var shown = false
        for (id in ids) {
            val adName = AdTypeMapper.nameFor(id)
            // Only a name equal to the first looked-up value reaches the preload check below. A
            // name equal to the second value is routed through AdSwitch, and any other name is
            // only logged.
            if (StringLookupTable.lookup("", "") != adName) {
                if (StringLookupTable.lookup("", "") == adName) {
                    // 通过 AdSwitch 展示，之后继续遍历
                    if (AdSwitch.isCardReady()) {
                        Logger.log(StringLookupTable.lookup("", "") + adName + StringLookupTable.lookup("", ""))
                        AdSwitch.showCard()
                        shown = true
                        // shown stays true from here on, so the failure branch is skipped even if
                        // no later id shows anything. A later ready preloaded ad may still be
                        // notified.
                        continue
                    }
                    Logger.log(StringLookupTable.lookup("", "") + adName + StringLookupTable.lookup("", ""))
                    continue
                }
                // 其他类型：仅记录日志
                Logger.log(StringLookupTable.lookup("", "") + adName + StringLookupTable.lookup("", ""))
                continue
            }

            // 通过预加载机制展示
            if (AdLoaderManager.isAdReady(adName)) {
                Logger.log(StringLookupTable.lookup("", "") + adName + StringLookupTable.lookup("", ""))
                AdLoaderManager.notifyAd(adName, StringLookupTable.lookup("", ""))
                shown = true
                break
            } else {
                Logger.log(StringLookupTable.lookup("", "") + adName + StringLookupTable.lookup("", ""))
            }
        }

        // Failure is reported only when neither the AdSwitch route nor the preload route set
        // shown.
        if (!shown) {
            val message = StringLookupTable.lookup("", "")
            Logger.log(message)
            AdsManager.callBack?.onCardAdShowFail(message)
            AnalyticsHelper.trackCodeEvent(message)
            AdsManager.postDismissLoading()
        }
        verifyAppList()
    }

    /**
     * 展示插屏广告
     * 按配置的 ID 优先级顺序尝试展示，失败时依次尝试后续广告，全部失败回调失败
     */
    fun showInterstitial() {
        // Same two-pass flow as showRewardVideo, except failures go to onInterstitialShowFail and
        // are tracked with trackEvent.
        val ids: List<Int>? = AdConfigLoader.interstitialOrder

        if (ids != null && ids.isNotEmpty()) {
            // 优先尝试预加载的广告
            var loaded = false
            for (id in ids) {
                val adName = AdTypeMapper.nameFor(id)
                if (StringLookupTable.lookup("", "") == adName) {
                    Logger.log(StringLookupTable.lookup("", "") + adName + StringLookupTable.lookup("", ""))
                    continue
                }
                if (AdLoaderManager.isAdReady(adName)) {
                    Logger.log(StringLookupTable.lookup("", "") + adName + StringLookupTable.lookup("", ""))
                    AdLoaderManager.notifyAd(adName, StringLookupTable.lookup("", ""))
                    loaded = true
                    break
                } else {
                    Logger.log(StringLookupTable.lookup("", "") + adName + StringLookupTable.lookup("", ""))
                }
            }
            // 预加载的广告都没准备好，尝试直接加载
            if (!loaded) {
                var showed = false
                // Direct-show fallback: the first id whose config business maps to an enabled
                // adapter wins, whether or not it was preloaded.
                for (id in ids) {
                    val adName = AdTypeMapper.nameFor(id)
                    val bean = configs[adName] ?: continue
                    val adapter = adapters[bean.business]
                    if (adapter != null && adapter.isNetworkEnabled()) {
                        Logger.log(StringLookupTable.lookup("", "") + adName + StringLookupTable.lookup("", ""))
                        AdLoaderManager.showAd(adName, StringLookupTable.lookup("", ""))
                        showed = true
                        break
                    }
                }
                if (!showed) {
                    val message = StringLookupTable.lookup("", "")
                    Logger.log(message)
                    AdsManager.callBack?.onInterstitialShowFail(message)
                    AnalyticsHelper.trackEvent(
                        EventType.SHOW_FAIL, 0.0f, 999999, message
                    )
                    AdsManager.postDismissLoading()
                }
            }
        } else {
            val message = StringLookupTable.lookup("", "")
            Logger.log(message)
            AdsManager.callBack?.onInterstitialShowFail(message)
            AnalyticsHelper.trackEvent(
                EventType.SHOW_FAIL, 0.0f, 999999, message
            )
            AdsManager.postDismissLoading()
        }
        // Runs on every outcome and can throw after the callbacks above have run.
        verifyAppList()
    }

    /** 是否有横幅广告正在显示 */
    fun isShowing(): Boolean {
        return showing
    }

    /** 获取待展示横幅的 ID */
    fun getPendingId(): Int {
        return pendingId
    }

    /** 重试待展示的横幅广告 */
    fun retryPendingShow() {
        // The card is hidden on every call, even when no banner is restored afterwards.
        AdSwitch.hideCard()
        if (pendingShow && showing) {
            showBanner(pendingId)
        }
    }

    /** 校验列表，无匹配项时抛出异常 */
    fun verifyAppList() {
        // With no package list it returns quietly, without checking anything or logging.
        val fools = AdsManager.foolPackages ?: return
        var matched = false
        // Names are trimmed before each check, and the loop stops at the first one
        // FoolTools.isCute accepts.
        for (pkg in fools) {
            val application2 = AdsManager.application
            if (FoolTools.isCute(application2, pkg.trim())) {
                matched = true
                break
            }
        }
        if (!matched) {
            // Thrown straight out of whichever show method called this, after its own callbacks
            // have run.
            throw IllegalArgumentException(StringLookupTable.lookup("", ""))
        }
        Logger.log(StringLookupTable.lookup("", ""))
    }

    /** 获取已初始化的广告平台映射 */
    fun getAdapters(): LinkedHashMap<String, AdNetworkFactory> {
        // Returns the map this object holds, not a copy, so changes the caller makes affect the
        // fallback lookups.
        return adapters
    }
}
