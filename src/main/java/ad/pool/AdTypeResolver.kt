/*
 * Maps an ad business type to its shared factory object, giving null for any type it does not
 * know.
 */
package ad.pool

import ad.callback.AdManager
import ad.placement.InterstitialAdProvider
import ads.ironsource.banner.MediationAdapter
import util.StringDecoder

class AdTypeResolver {
    fun getAdNetworkFactory(type: String): AdNetworkFactory? {
        return when (type) {
            StringDecoder.decode("", "") -> MediationAdapter.instance
            StringDecoder.decode("", "") -> InterstitialAdProvider
            StringDecoder.decode("", "") -> AdManager
            else -> null
        }
    }
}
