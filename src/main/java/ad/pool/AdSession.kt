/*
 * Tracks one ad placement from load to show. loadAdNetwork picks a factory by the config's
 * business, creates a network named by adName and loads it through an AdEventForwarder that wraps
 * the external listener. show displays a ready ad; otherwise it marks a pending show and arms a
 * ten-second timer that reports failure if it finishes.
 */
package ad.pool

import ad.callbacks.AdEventReporter
import ad.callbacks.AdShowManager
import ad.callbacks.AdsManager
import analytics.ActivityTracker
import analytics.Logger
import android.os.CountDownTimer
import com.example.ad_lib.ad.SplashManager
import com.example.ad_lib.sdk.bean.AdConfigBean
import util.StringDecoder

class AdSession(
    val adName: String,
    var adPosition: String,
    val adConfig: AdConfigBean?,
) {
    var isLoading = false
    var isShowing = false
    var retryCount = 0.0
    var adNetwork: AdNetworkBase? = null
    var timer: AdSessionTimer? = null

    var callback: AdCallbackListener? = null

    /**
     * True only when a network exists and reports an ad available.
     */
    val isNetworkReady: Boolean
        get() = adNetwork?.isAdAvailable() == true

    fun markLoading() {
        isLoading = true
    }

    /**
     * The timer is created on the running activity rather than on the caller's thread.
     */
    fun startTimeout() {
        ActivityTracker.runPendingOnRunningActivity { onTimeout() }
    }

    fun cancelTimeout() {
        timer?.cancel()
    }

    /**
     * Failures are reported as show failures when showWhenLoaded is true, and as load failures
     * otherwise.
     */
    fun loadAdNetwork(external: AdEventReporter, showWhenLoaded: Boolean) {
        isShowing = showWhenLoaded
        callback = external

        val business = adConfig?.business
        if (business == null) {
            if (showWhenLoaded) external.onAdShowFailed(999999, StringDecoder.decode("", ""), adPosition)
            else external.onAdLoadFailed(999999, StringDecoder.decode("", ""))
            Logger.log(StringDecoder.decode("", ""))
            return
        }
        // Must be non-null when a factory is found, since the !! below throws otherwise.
        val adUnitId = adConfig?.adPosition

        val adNetworkFactory: AdNetworkFactory? =
            AdShowManager.getAdapters()[business]
        
        if (adNetworkFactory == null) {
            if (showWhenLoaded) external.onAdShowFailed(999999, StringDecoder.decode("", "") + business, adPosition)
            else external.onAdLoadFailed(999999, StringDecoder.decode("", "") + business)
            Logger.log(StringDecoder.decode("", "") + business)
            return
        }
        
        // A null network from the factory skips loadAd through the safe call, and nothing is
        // reported.
        adNetwork = adNetworkFactory.createNetwork(adName)
        val internal: AdCallbackListener = AdEventForwarder(business, this, external)
        // The timeout is armed only when the ad is meant to be shown as soon as it loads.
        if (showWhenLoaded) startTimeout()
        adNetwork?.loadAd(adUnitId!!, internal)
    }

    fun show(position: String) {
        adPosition = position
        if (this.isNetworkReady) {
            isShowing = false
            // The ad is shown now, so a pending timeout must not report a failure later.
            cancelTimeout()
            adNetwork?.showAd(position)
        } else {
            startTimeout()
            isShowing = true
            adNetwork?.onAdDismissed()
        }
    }

    /**
     * Any earlier timer is cancelled first, so only one countdown runs per session.
     */
    fun onTimeout() {
        isLoading = false
        timer?.cancel()

        timer = AdSessionTimer(this).also{ it.start() }
    }

    // Fails the pending show request when no ad is ready within ten seconds.
    class AdSessionTimer(private val session: AdSession) :
        CountDownTimer(10 * 1000L, 1000L) {
        override fun onTick(millisUntilFinished: Long) {}

        override fun onFinish() {
            session.isShowing = false
            session.markLoading()
            // The failure goes to whichever listener the last loadAdNetwork stored, using the
            // current adPosition.
            session.callback?.onAdShowFailed(999999, StringDecoder.decode("", ""), session.adPosition)
            AdsManager.dismissLoading()
            if (session.adPosition == StringDecoder.decode("", "")) {
                SplashManager.showSplashForTag(true, StringDecoder.decode("", ""))
            }
        }
    }
}
