package ad.pool

import android.app.Activity
import util.StringDecoder

abstract class AdNetworkFactory {
    fun createNetwork(type: String): AdNetworkBase? {
        return when (type) {
            StringDecoder.decode("", "") -> this.createNetworkPrimary()
            StringDecoder.decode("", "") -> this.createNetworkSecondary()
            StringDecoder.decode("", "") -> this.createNetworkTertiary()
            StringDecoder.decode("", "") -> this.createNetworkQuaternary()
            StringDecoder.decode("", "") -> this.createNetworkQuinary()
            StringDecoder.decode("", "") -> {
                this.releaseNetworks()
                null
            }

            else -> null
        }
    }

    abstract fun isNetworkEnabled(): Boolean

    abstract fun initNetwork(activity: Activity, appKey: String)

    protected abstract fun createNetworkPrimary(): AdNetworkBase?

    protected abstract fun createNetworkSecondary(): AdNetworkBase?

    protected abstract fun createNetworkTertiary(): AdNetworkBase?

    protected abstract fun createNetworkQuaternary(): AdNetworkBase?

    protected abstract fun createNetworkQuinary(): AdNetworkBase?

    protected abstract fun releaseNetworks()
}
