/*
 * Loads, shows and reports ads per network, keeping one AdSession per network in loadedAds. First
 * access runs init, which starts a loop on ActivityTracker.handler: every 45 seconds retryTask
 * calls checkPendingAds to preload configured networks that have no session yet and whose adapter
 * reports the network enabled. showAd and notifyAd route one decoded network name to SplashManager
 * and all others to the stored session; only showAd creates a missing session. reportAdEvent picks
 * an AnalyticsHelper method by ad type and converts the placement to a code with AdTypeMapper.
 */
package ad.callbacks

import ad.pool.AdSession
import analytics.ActivityTracker
import analytics.AnalyticsHelper
import analytics.EventType
import analytics.Logger
import com.example.ad_lib.ad.SplashManager
import strings.StringDecoder

object AdLoaderManager {

    /**
     * Keyed by network name in insertion order. loadAd is the only code here that adds entries and
     * nothing here removes them, so once a network has a session, checkPendingAds skips it and
     * showAd reuses it.
     */
    val loadedAds = LinkedHashMap<String, AdSession?>()

    init {
        // Runs once, on first access to the object, so the retry chain starts as soon as any
        // member is used.
        scheduleRetry()
    }

    fun checkPendingAds() {
        val core = AdShowManager.configs

        if (core.containsKey(StringDecoder.decode("", ""))
            && !loadedAds.containsKey(StringDecoder.decode("", ""))
        ) {
            val config = core.get(StringDecoder.decode("", ""))
            val factory = AdShowManager.adapters
            // The adapter is looked up by the config's business value, not by the network name.
            if (factory.containsKey(config?.business)) {
                val adapter = factory.get(config?.business)
                if (adapter != null && adapter.isNetworkEnabled()) {
                    // showWhenLoaded is false, so this only preloads; showing happens later
                    // through showAd or notifyAd.
                    loadAd(false,
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""))
                }
            }
        }

        if (core.containsKey(StringDecoder.decode("", ""))
            && !loadedAds.containsKey(StringDecoder.decode("", ""))
        ) {
            val config = core.get(StringDecoder.decode("", ""))
            val factory = AdShowManager.adapters
            if (factory.containsKey(config?.business)) {
                val adapter = factory.get(config?.business)
                if (adapter != null && adapter.isNetworkEnabled()) {
                    loadAd(false,
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""))
                }
            }
        }

        if (core.containsKey(StringDecoder.decode("", ""))
            && !loadedAds.containsKey(StringDecoder.decode("", ""))
        ) {
            val config = core.get(StringDecoder.decode("", ""))
            val factory = AdShowManager.adapters
            if (factory.containsKey(config?.business)) {
                val adapter = factory.get(config?.business)
                if (adapter != null && adapter.isNetworkEnabled()) {
                    loadAd(false,
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""))
                }
            }
        }

        if (core.containsKey(StringDecoder.decode("", ""))
            && !loadedAds.containsKey(StringDecoder.decode("", ""))
        ) {
            val config = core.get(StringDecoder.decode("", ""))
            val factory = AdShowManager.adapters
            if (factory.containsKey(config?.business)) {
                val adapter = factory.get(config?.business)
                if (adapter != null && adapter.isNetworkEnabled()) {
                    loadAd(false,
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""))
                }
            }
        }

        if (core.containsKey(StringDecoder.decode("", ""))
            && !loadedAds.containsKey(StringDecoder.decode("", ""))
        ) {
            val config = core.get(StringDecoder.decode("", ""))
            val factory = AdShowManager.adapters
            if (factory.containsKey(config?.business)) {
                val adapter = factory.get(config?.business)
                if (adapter != null && adapter.isNetworkEnabled()) {
                    loadAd(false,
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""))
                }
            }
        }
    }

    fun scheduleRetry() {
        // This is a one-shot post of 45000 ms; the chain continues only because retryTask posts
        // again after each run.
        ActivityTracker.handler.postDelayed({ retryTask() }, 45000)
    }

    fun retryTask() {
        Logger.log(Logger.tag, StringDecoder.decode("", ""))
        checkPendingAds()
        scheduleRetry()
    }

    fun notifyAd(network: String, position: String) {
        if (network == StringDecoder.decode("", "")) {
            SplashManager.reloadWithTag(SplashManager, position)
        } else {
            // Unlike showAd, a network without a session is ignored here, because session?.show on
            // a missing entry does nothing.
            val session: AdSession? = loadedAds.get(network)
            session?.show(position)
        }
    }

    fun isAdReady(network: String): Boolean {
        if (StringDecoder.decode("", "") == network) {
            return SplashManager.isSplashReady()
        }
        // Returns false when the network has no entry, its entry is null, or isNetworkReady is not
        // true.
        return loadedAds.containsKey(network) && loadedAds.get(network)?.isNetworkReady == true
    }

    fun loadAd(showWhenLoaded: Boolean, network: String, adId: String) {
        val event = AdEventReporter(network)
        val config = AdShowManager.configs.get(network)
        if (config != null) {
            // The session is stored right after loading starts, before it is ready, so a later
            // showAd calls show on it instead of loading again. A second loadAd for the same
            // network replaces the stored session.
            val session = AdSession(network, adId, config)
            session.loadAdNetwork(event, showWhenLoaded)
            loadedAds.put(network, session)
        } else {
            // Without a config no session is stored, so every showAd for this network calls loadAd
            // again.
            Logger.log(Logger.tag,
                StringDecoder.decode("", ""))
        }
    }

    fun showAd(network: String, position: String) {
        if (network == StringDecoder.decode("", "")) {
            SplashManager.reloadWithTag(SplashManager, position)
            return
        }
        if (loadedAds.containsKey(network)) {
            loadedAds.get(network)?.show(position)
        } else {
            // Passing true asks the new session to show once it has loaded; the position is passed
            // in as the adId argument.
            loadAd(true, network, position)
        }
    }

    @JvmStatic
    fun reportAdEvent(adType: String?, placement: String,
                      eventType: EventType, price: Float? = 0f,
                      code: Int? = 0, message: String? = StringDecoder.decode("", "")) {
        // adType is compared with the decoded strings in order and the first equal branch wins; a
        // null or unmatched adType reports nothing.
        when (adType) {
            StringDecoder.decode("", "") -> {
                AnalyticsHelper.trackTypedEvent(eventType, price, code, message,
                    AdTypeMapper.codeFor(placement))
            }

            StringDecoder.decode("", "") -> {
                AnalyticsHelper.trackTypedEventDefault(eventType, price, code, message,
                    AdTypeMapper.codeFor(placement))
            }

            StringDecoder.decode("", "") -> {
                AnalyticsHelper.trackTypedEventAlt(eventType, price, code, message,
                    AdTypeMapper.codeFor(placement))
            }

            StringDecoder.decode("", "") -> {
                AnalyticsHelper.trackTypedEventWithLevel(eventType, price, code, message,
                    AdTypeMapper.codeFor(placement))
            }

            StringDecoder.decode("", "") -> {
                // This branch passes only the event type, dropping price, code, message and
                // placement.
                AnalyticsHelper.trackAutoEventType(eventType)
            }
        }
    }

}
