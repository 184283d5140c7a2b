/*
 * Wraps the SDK's rewarded video slot as a pooled ad. loadAd stores a callback and asks the SDK to
 * load, and the SDK then reports back through the LevelPlay listener methods. Each of those
 * methods updates state and forwards the result to the stored callback. The adapter registers
 * itself as the SDK's rewarded listener when it is constructed. On close, rewardGranted decides
 * what the callback is told.
 */
package ads.ironsource.banner

import strings.StringDecoder
import ad.callbacks.AdsManager
import ad.pool.AdCallbackListener
import ad.pool.AdNetworkBase
import ad.pool.AdState
import analytics.ActivityTracker
import analytics.Logger
import android.os.Handler
import android.os.Looper
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.model.Placement
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener

class RewardedVideoAdapter : AdNetworkBase(), LevelPlayRewardedVideoListener {
    /**
     * Reset when the ad opens, set by onAdRewarded, and read when the close is reported.
     */
    var rewardGranted = false

    companion object {
        fun loadRewardedVideo() {
            IronSource.loadRewardedVideo()
        }

        fun reportClosed(adapter: RewardedVideoAdapter) {
            adapter.callback?.onAdClosed(adapter.rewardGranted, StringDecoder.decode("", ""))
        }
    }

    /**
     * Position and callback are replaced before the early returns, so later SDK events go to the
     * newest caller even when no new load starts.
     */
    override fun loadAd(
        position: String?,
        callback: AdCallbackListener?,
    ) {
        adPosition = position
        this.callback = callback
        if (isAdAvailable()) {
            Logger.log(Logger.tag, StringDecoder.decode("", ""))
            return
        }
        if (state == AdState.LOADING) {
            Logger.log(Logger.tag, StringDecoder.decode("", ""))
            return
        }

        startTimeout()
        state = AdState.LOADING
        loadTimeMillis = System.currentTimeMillis()
        // Without a current activity the load ends at once: the timeout is cancelled and a failure
        // is reported.
        if (AdsManager.currentActivity.get() != null) {
            // The SDK call waits until ActivityTracker sees an active activity, but onLoadStarted
            // fires immediately.
            ActivityTracker.runWhenActive(::loadRewardedVideo)
            this.callback?.onLoadStarted()
        } else {
            cancelTimeout()
            this.callback?.onAdLoadFailed(999999, StringDecoder.decode("", ""))
        }
    }

    override fun showAd(position: String) {
        if (isAdAvailable()) {
            IronSource.showRewardedVideo()
        } else {
            callback?.onAdLoadFailed(999999, StringDecoder.decode("", ""))
        }
    }

    /**
     * After a dismiss, the next ad starts loading for the same position and callback.
     */
    override fun onAdDismissed() {
        loadAd(adPosition, callback)
    }

    /**
     * Asks the SDK directly. A true answer sets state to AVAILABLE; a false one leaves state as it
     * was.
     */
    override fun isAdAvailable(): Boolean {
            val isAvailable = IronSource.isRewardedVideoAvailable()
            if (isAvailable) {
                state = AdState.AVAILABLE
            }
            return isAvailable
        }

    override fun onAdAvailable(adInfo: AdInfo?) {
        cancelTimeout()
        state = AdState.AVAILABLE
        callback?.onAdLoaded(
            this,
            AdNetworkBase.calculateSeconds(System.currentTimeMillis() - loadTimeMillis),
        )
    }

    override fun onAdUnavailable() {
        cancelTimeout()
        state = AdState.FAILED
        callback?.onAdLoadFailed(
            999999,
            StringDecoder.decode("", ""),
            AdNetworkBase.calculateSeconds(System.currentTimeMillis() - loadTimeMillis),
        )
    }

    override fun onAdOpened(adInfo: AdInfo?) {
        rewardGranted = false
        cancelTimeout()
        callback?.onAdImpression(StringDecoder.decode("", ""))
        // loadTimeMillis now marks when the ad opened rather than when it loaded.
        loadTimeMillis = System.currentTimeMillis()
    }

    override fun onAdShowFailed(
        error: IronSourceError?,
        adInfo: AdInfo?,
    ) {
        cancelTimeout()
        state = AdState.FAILED
        callback?.onAdLoadFailed(error?.errorCode, error?.errorMessage)
    }

    override fun onAdClicked(
        placement: Placement?,
        adInfo: AdInfo?,
    ) {
        callback?.onAdClicked(StringDecoder.decode("", ""))
    }

    override fun onAdClosed(adInfo: AdInfo?) {
        cancelTimeout()
        // If the reward came first, the close is reported at once. Otherwise reportClosed reads
        // rewardGranted 300 ms later on the main thread, so a reward arriving within that window
        // still counts.
        if (rewardGranted) {
            callback?.onAdClosed(true, StringDecoder.decode("", ""))

        } else {
            // the reward callback may still arrive shortly after the close
            Handler(Looper.getMainLooper()).postDelayed({ reportClosed(this) }, 300)
        }
    }

    override fun onAdRewarded(
        placement: Placement?,
        adInfo: AdInfo?,
    ) {
        Logger.log(Logger.tag, StringDecoder.decode("", ""))
        // The flag is set before the callback is notified, so any close reported after this point
        // passes true.
        rewardGranted = true
        callback?.onAdDismissed(StringDecoder.decode("", ""))
    }

    init {
        IronSource.setLevelPlayRewardedVideoListener(this)
    }
}
