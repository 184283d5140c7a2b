/*
 * Wraps IronSource's single SDK-wide interstitial. Each instance registers itself as the LevelPlay
 * interstitial listener, so SDK events arrive as the override methods below and are forwarded to
 * the stored callback. loadAd guards against repeat loads, starts the timeout and defers the SDK
 * load until the activity is ready. Readiness is always asked of the SDK rather than kept locally.
 * Closing the ad sets the state back to IDLE, and onAdDismissed triggers the next load.
 */
package ads.ironsource.banner

import util.StringDecoder
import ad.callbacks.AdsManager
import ad.pool.AdCallbackListener
import ad.pool.AdNetworkBase
import ad.pool.AdState
import analytics.ActivityTracker
import analytics.Logger
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener

class InterstitialAd : AdNetworkBase(), LevelPlayInterstitialListener {

    init {
        // Every callback below depends on this registration being made when the object is
        // constructed.
        IronSource.setLevelPlayInterstitialListener(this)
    }

    override fun onAdDismissed() {
        loadAd(adPosition, callback)
    }

    override fun loadAd(position: String?, callBack: AdCallbackListener?) {
        adPosition = position
        // The listener methods use this field, so events are reported to whoever called loadAd
        // last.
        callback = callBack

        if (isAdAvailable()) {
            Logger.log(Logger.tag, StringDecoder.decode("", ""))
            return
        }
        val currentState = state
        if (currentState == AdState.LOADING) {
            Logger.log(Logger.tag, StringDecoder.decode("", ""))
            return
        }

        startTimeout()
        state = AdState.LOADING
        loadTimeMillis = System.currentTimeMillis()

        val activity = AdsManager.currentActivity.get()

        // The activity is only checked for existence here, because the SDK load takes no activity.
        if (activity != null) {
            ActivityTracker.whenActivityReady {
                loadInterstitial()
            }
            callBack?.onLoadStarted()
        } else {
            // Cancels the timeout that was just started, because no load will run.
            cancelTimeout()
            callBack?.onAdLoadFailed(
                999999,
                StringDecoder.decode("", "")
            )
        }
    }

    override fun showAd(fromType: String) {
        // Readiness comes from the SDK, so an interstitial loaded through any path can be shown
        // here.
        if (isAdAvailable()) {
            IronSource.showInterstitial()
        } else {
            callback?.onAdLoadFailed(
                999999,
                StringDecoder.decode("", "")
            )
        }
    }

    override fun isAdAvailable(): Boolean {
        val ready: Boolean = IronSource.isInterstitialReady()
        if (ready) {
            state = AdState.LOADED
        }
        return ready
    }

    /**
     * Reports the load time measured from loadTimeMillis, which loadAd set.
     */
    override fun onAdReady(p0: AdInfo?) {
        cancelTimeout()
        state = AdState.LOADED
        callback?.onAdLoaded(
            this,
            AdNetworkBase.calculateSeconds(
                System.currentTimeMillis() - loadTimeMillis
            )
        )
    }

    /**
     * Unlike the show-failure path below, this also passes the elapsed load time.
     */
    override fun onAdLoadFailed(p0: IronSourceError?) {
        cancelTimeout()
        state = AdState.IDLE
        callback?.onAdLoadFailed(
            p0?.errorCode,
            p0?.errorMessage,
            AdNetworkBase.calculateSeconds(
                System.currentTimeMillis() - loadTimeMillis
            )
        )
    }

    override fun onAdOpened(p0: AdInfo?) {
        cancelTimeout()
    }

    override fun onAdShowSucceeded(p0: AdInfo?) {
        cancelTimeout()
        callback?.onAdImpression(StringDecoder.decode("", ""))
    }

    /**
     * Show failures are reported through onAdLoadFailed and set the state back to IDLE.
     */
    override fun onAdShowFailed(p0: IronSourceError?, p1: AdInfo?) {
        cancelTimeout()
        state = AdState.IDLE
        callback?.onAdLoadFailed(
            p0?.errorCode,
            p0?.errorMessage
        )
    }

    override fun onAdClicked(p0: AdInfo?) {
        callback?.onAdClicked(StringDecoder.decode("", ""))
    }

    /**
     * Calls onAdDismissed before onAdClosed(true).
     */
    override fun onAdClosed(p0: AdInfo?) {
        cancelTimeout()
        state = AdState.IDLE
        callback?.onAdDismissed(StringDecoder.decode("", ""))
        callback?.onAdClosed(true, StringDecoder.decode("", ""))
    }

    companion object {
        @JvmStatic
        fun loadInterstitial() {
            IronSource.loadInterstitial()
        }
    }

}
