package ads.ironsource.banner

import util.StringDecoder
import ad.callbacks.AdShowManager
import ad.callbacks.AdsManager
import ad.pool.AdController
import ad.pool.AdListener2
import ad.pool.AdNetworkBase
import ad.pool.AdState
import analytics.ActivityTracker
import analytics.Logger
import android.app.Application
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

class BannerAd : AdController() {

    private var banner: IronSourceBannerLayout? = null
    private var container: ViewGroup? = null

    private var loaded = false

    override fun destroy() {
        banner?.let {
            loaded = false
            IronSource.destroyBanner(it)
            container?.removeView(it)
            setState(AdState.IDLE)
            banner = null
        }
    }

    override fun reload() {
        load(adPosition, callback)
    }

    override fun isReady(): Boolean {
        val ready = banner != null && loaded
        if (ready) {
            setState(AdState.LOADED)
        }
        return ready
    }

    override fun load(position: String?, callBack: AdListener2?) {
        adPosition = position
        callback = callBack

        if (isReady()) {
            Logger.log("Banner广告已缓存，无须重复加载")
            return
        }
        val currentState = getState()
        if (currentState == AdState.LOADING) {
            Logger.log("Banner广告广告加载中，无须重复加载")
            return
        }

        startTimeout()
        setState(AdState.LOADING)
        loadTimeMillis = System.currentTimeMillis()

        val context: Application? = AdsManager.application
        val activity = AdsManager.currentActivity.get()

        if (activity != null) {
            val adView = IronSource.createBanner(activity, ISBannerSize.BANNER)
            if (adView != null) {
                this.banner = adView
                adView.levelPlayBannerListener = object : LevelPlayBannerListener {
                    override fun onAdLoaded(p0: AdInfo) {
                        loaded = true
                        cancelTimeout()
                        setState(AdState.LOADED)
                        callBack?.onLoaded(
                            this@BannerAd,
                            AdNetworkBase.calculateSeconds(
                                System.currentTimeMillis() - loadTimeMillis
                            )
                        )
                        loadTimeMillis = System.currentTimeMillis()
                        show(StringDecoder.decode("", ""))
                    }

                    override fun onAdLoadFailed(p0: IronSourceError?) {
                        loaded = false
                        cancelTimeout()
                        setState(AdState.IDLE)
                        destroy()
                        callBack?.onFailed(
                            p0?.errorCode,
                            p0?.errorMessage
                        )
                        loadTimeMillis = System.currentTimeMillis()
                    }


                    override fun onAdScreenPresented(p0: AdInfo) {
                        // Called when the banner screen is presented on the screen
                        callBack?.onShown(StringDecoder.decode("", ""))
                    }

                    override fun onAdScreenDismissed(p0: AdInfo) {
                        // Called when the banner screen is dismissed
                    }

                    override fun onAdClicked(p0: AdInfo) {
                        // Event triggered when a banner is clicked
                        callBack?.onClick(StringDecoder.decode("", ""))
                    }

                    override fun onAdLeftApplication(p0: AdInfo) {
                        loaded = false
                        setState(AdState.IDLE)
                        callBack?.onResult(false, StringDecoder.decode("", ""))
                    }
                }

                ActivityTracker.whenActivityReady {
                    IronSource.loadBanner(banner)
                }
                callBack?.onReady()
                return
            }
            callBack?.onFailed(message = "IronSource.createBanner returned null")
        }
    }

    override fun show(fromType: String) {
        if (AdShowManager.isShowing()) {
            val context: Application? = AdsManager.application
            val activity = AdsManager.currentActivity.get()

            if (activity != null && isReady()) {
                // Container is always needed for attach/remove operations
                container = activity.findViewById(android.R.id.content)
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

                        if (it.parent == null) {
                            container?.addView(it)
                            callback?.let { callback ->
                                AdListener2.Reporter.reportAttached(callback)
                            }
                        }
                    }
                }

                return
            }
        }
    }

}
