/*
 * Provides the custom-ad network to the ad pool: only createCustomAd returns an object, a new
 * WeightedAdRequest each time, and every other ad type gets null. initNetwork starts the config
 * fetch, marks the network enabled, then lets AdLoaderManager handle ads that were waiting.
 */
package ad.placement

import ad.callbacks.AdLoaderManager
import ad.pool.AdNetworkBase
import ad.pool.AdNetworkFactory
import android.app.Activity

object InterstitialAdProvider : AdNetworkFactory() {
    override fun initNetwork(
        activity: Activity,
        appKey: String,
    ) {
        ConfigFetcher.fetchConfig()
        initialized = true
        // The fetch is asynchronous, so pending ads may load before any config arrives.
        AdLoaderManager.checkPendingAds()
    }

    override fun isNetworkEnabled(): Boolean
        = initialized
    var initialized = false

    override fun createInterstitialAd(): AdNetworkBase? = null

    override fun createCustomAd(): AdNetworkBase? = WeightedAdRequest()

    override fun createBannerAd(): AdNetworkBase? = null

    override fun createNativeAd(): AdNetworkBase? = null

    override fun createRewardedAd(): AdNetworkBase? = null

    override fun releaseNetworks() {
    }
}
