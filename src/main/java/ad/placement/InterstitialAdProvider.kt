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
        AdLoaderManager.checkPendingAds()
    }

    override fun isNetworkEnabled(): Boolean
        = initialized
    var initialized = false

    override fun createNetworkPrimary(): AdNetworkBase? = null

    override fun createNetworkSecondary(): AdNetworkBase? = WeightedAdRequest()

    override fun createNetworkTertiary(): AdNetworkBase? = null

    override fun createNetworkQuaternary(): AdNetworkBase? = null

    override fun createNetworkQuinary(): AdNetworkBase? = null

    override fun releaseNetworks() {
    }
}
