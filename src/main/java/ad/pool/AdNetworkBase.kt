package ad.pool

import analytics.ActivityTracker
import analytics.Logger
import android.os.CountDownTimer
import kotlin.math.roundToInt
import util.StringDecoder

abstract class AdNetworkBase {
    protected var loadTimeMillis: Long = 0
    var callback: AdCallbackListener? = null
    var adPosition: String? = null
    var state: AdState = AdState.IDLE
    var timer: AdNetworkTimer? = null

    fun startTimeout() {
        ActivityTracker.runPendingOnRunningActivity { restartTimer(this) }
    }

    fun cancelTimeout() {
        timer?.cancel()
    }

    abstract fun loadAd(adUnitId: String?, listener: AdCallbackListener?)

    abstract fun showAd(tag: String)

    abstract fun isAdAvailable(): Boolean

    abstract fun onAdDismissed()

    // Releases what the network holds for its ad (the banner's view); most hold nothing.
    open fun destroy() {
    }

    // Returns a pending network to idle after one minute.
    class AdNetworkTimer(private val network: AdNetworkBase) :
        CountDownTimer(1 * 60 * 1000L, 1000L) {
        override fun onTick(millisUntilFinished: Long) {
        }

        override fun onFinish() {
            if (network.state == AdState.PENDING) {
                Logger.log(Logger.tag, StringDecoder.decode("", ""))
                network.state = AdState.IDLE
            }
        }
    }

    companion object {
        private fun restartTimer(network: AdNetworkBase) {
            network.timer?.cancel()
            network.timer = AdNetworkTimer(network).also { it.start() }
        }

        // Milliseconds as seconds, rounded to two decimals; negative values count as zero.
        @JvmStatic
        fun calculateSeconds(durationInMillis: Long): Float {
            val validDuration = if (durationInMillis < 0) 0L else durationInMillis
            val seconds = (validDuration / 1000.0f * 100).roundToInt() / 100.0f
            return seconds
        }
    }
}
