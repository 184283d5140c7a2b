/*
 * Shows one IronSource banner at a time on top of the current activity's content. loadAd creates
 * the banner view, attaches a LevelPlay listener and defers the SDK load until the activity is
 * ready. A successful load reports the elapsed time and immediately calls showAd, which attaches
 * the view on the UI thread. The listener and the load path share state through the base class
 * (state, adPosition, callback, loadTimeMillis and the timeout), and destroy returns everything to
 * IDLE so the next loadAd starts from scratch.
 */
package ads.ironsource.banner

import util.StringDecoder
import ad.callbacks.AdShowManager
import ad.callbacks.AdsManager
import ad.pool.AdCallbackListener
import ad.pool.AdNetworkBase
import ad.pool.AdState
import analytics.ActivityTracker
import analytics.Logger
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.IronSourceBannerLayout
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener

class BannerAd : AdNetworkBase() {

    /**
     * Holds the view from createBanner until destroy clears it, and is read again by the deferred
     * loadBanner and showAd lambdas.
     */
    private var banner: IronSourceBannerLayout? = null
    private var container: ViewGroup? = null

    /**
     * Only onAdLoaded sets this to true, and together with a non-null banner it decides
     * isAdAvailable.
     */
    private var loaded = false

    /**
     * Does nothing when no banner exists; otherwise it releases the banner in the SDK, detaches it
     * from the container, and clears loaded so isAdAvailable turns false.
     */
    override fun destroy() {
        banner?.let {
            loaded = false
            IronSource.destroyBanner(it)
            container?.removeView(it)
            state = AdState.IDLE
            banner = null
        }
    }

    /**
     * Reloads with the position and listener remembered from the last loadAd.
     */
    override fun onAdDismissed() {
        loadAd(adPosition, callback)
    }

    /**
     * Has a side effect: a ready banner promotes state to LOADED, but a missing one never demotes
     * it.
     */
    override fun isAdAvailable(): Boolean {
        val ready = banner != null && loaded
        if (ready) {
            state = AdState.LOADED
        }
        return ready
    }

    /**
     * Position and callback are stored first so that onAdDismissed and showAd use the latest
     * caller.
     */
    override fun loadAd(position: String?, callBack: AdCallbackListener?) {
        adPosition = position
        callback = callBack

        if (isAdAvailable()) {
            Logger.log("Banner广告已缓存，无须重复加载")
            return
        }
        // Stops a second banner from being created while the SDK is still loading the first.
        val currentState = state
        if (currentState == AdState.LOADING) {
            Logger.log("Banner广告广告加载中，无须重复加载")
            return
        }

        destroy() // a banner left behind by a click that left the app
        startTimeout()
        state = AdState.LOADING
        // The elapsed time that onAdLoaded reports is measured from this timestamp.
        loadTimeMillis = System.currentTimeMillis()

        val activity = AdsManager.currentActivity.get()

        if (activity != null) {
            val adView = IronSource.createBanner(activity, ISBannerSize.BANNER)
            if (adView != null) {
                this.banner = adView
                // The listener reports to the callBack parameter captured here, while showAd
                // reports to the callback field.
                adView.levelPlayBannerListener = object : LevelPlayBannerListener {
                    override fun onAdLoaded(p0: AdInfo) {
                        loaded = true
                        cancelTimeout()
                        state = AdState.LOADED
                        // For example, if the load took 2500 ms, 2500 is passed to
                        // calculateSeconds.
                        callBack?.onAdLoaded(
                            this@BannerAd,
                            AdNetworkBase.calculateSeconds(
                                System.currentTimeMillis() - loadTimeMillis
                            )
                        )
                        loadTimeMillis = System.currentTimeMillis()
                        // Showing happens straight after a load, so the banner appears without a
                        // separate show call.
                        showAd(StringDecoder.decode("", ""))
                    }

                    override fun onAdLoadFailed(p0: IronSourceError?) {
                        loaded = false
                        cancelTimeout()
                        state = AdState.IDLE
                        // Nulls the banner so the next loadAd creates a fresh one instead of
                        // reusing a failed view.
                        destroy()
                        callBack?.onAdLoadFailed(
                            p0?.errorCode,
                            p0?.errorMessage
                        )
                        loadTimeMillis = System.currentTimeMillis()
                    }


                    override fun onAdScreenPresented(p0: AdInfo) {
                        // Called when the banner screen is presented on the screen
                        callBack?.onAdImpression(StringDecoder.decode("", ""))
                    }

                    override fun onAdScreenDismissed(p0: AdInfo) {
                        // Called when the banner screen is dismissed
                    }

                    override fun onAdClicked(p0: AdInfo) {
                        // Event triggered when a banner is clicked
                        callBack?.onAdClicked(StringDecoder.decode("", ""))
                    }

                    // Clears loaded and state so that the next loadAd skips both guards and tears
                    // down this banner.
                    override fun onAdLeftApplication(p0: AdInfo) {
                        loaded = false
                        state = AdState.IDLE
                        callBack?.onAdClosed(false, StringDecoder.decode("", ""))
                    }
                }

                // Reads the banner field when the callback runs, so a destroy before the activity
                // is ready leaves nothing to load.
                ActivityTracker.whenActivityReady {
                    IronSource.loadBanner(banner)
                }
                // Reported right away, before the deferred SDK load has actually started.
                callBack?.onLoadStarted()
                return
            }
            callBack?.onAdLoadFailed(message = "IronSource.createBanner returned null")
        }
    }

    override fun showAd(fromType: String) {
        // Attaches the banner only while AdShowManager reports that showing is active, an activity
        // exists and the banner is loaded.
        if (AdShowManager.isShowing()) {
            val activity = AdsManager.currentActivity.get()

            if (activity != null && isAdAvailable()) {
                // Container is always needed for attach/remove operations
                container = activity.findViewById(android.R.id.content)
                // Posting runs the attach on the UI thread after pending layout, and the banner is
                // re-read there because it may be destroyed in between.
                container?.post {
                    banner?.let {
                        val adParams = FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT
                        )
                        adParams.gravity =
                            if (AdShowManager.getPendingId() == 0) Gravity.BOTTOM else Gravity.TOP
                        it.layoutParams = adParams
                        it.setBackgroundColor(Color.WHITE)

                        // Skips views that already have a parent, since Android's addView rejects
                        // them, so the attachment is reported only once.
                        if (it.parent == null) {
                            container?.addView(it)
                            callback?.let { callback ->
                                AdCallbackListener.Reporter.reportAttached(callback)
                            }
                        }
                    }
                }

                return
            }
        }
    }

}
