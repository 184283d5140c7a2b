/*
 * Creates the ad network object for a requested ad type, leaving each concrete object to a
 * subclass. The branches are tested top to bottom and the first key equal to the type wins. One
 * key releases the subclass's networks instead of creating one and returns null. An unmatched type
 * also gives null.
 */
package ad.pool

import android.app.Activity
import util.StringDecoder

abstract class AdNetworkFactory {
    fun createNetwork(type: String): AdNetworkBase? {
        return when (type) {
            StringDecoder.decode("", "") -> this.createInterstitialAd()
            StringDecoder.decode("", "") -> this.createCustomAd()
            StringDecoder.decode("", "") -> this.createBannerAd()
            StringDecoder.decode("", "") -> this.createNativeAd()
            StringDecoder.decode("", "") -> this.createRewardedAd()
            StringDecoder.decode("", "") -> {
                this.releaseNetworks()
                null
            }

            else -> null
        }
    }

    abstract fun isNetworkEnabled(): Boolean

    abstract fun initNetwork(activity: Activity, appKey: String)

    protected abstract fun createInterstitialAd(): AdNetworkBase?

    protected abstract fun createCustomAd(): AdNetworkBase?

    protected abstract fun createBannerAd(): AdNetworkBase?

    protected abstract fun createNativeAd(): AdNetworkBase?

    protected abstract fun createRewardedAd(): AdNetworkBase?

    protected abstract fun releaseNetworks()
}
