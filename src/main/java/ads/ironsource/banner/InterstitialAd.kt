package ads.ironsource.banner

import util.StringDecoder
import ad.callbacks.AdsManager
import ad.pool.FullScreenAdController
import ad.pool.AdListener2
import ad.pool.AdNetworkBase
import ad.pool.AdState
import analytics.ActivityTracker
import analytics.Logger
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener

class InterstitialAd : FullScreenAdController(), LevelPlayInterstitialListener {

    init {
        IronSource.setLevelPlayInterstitialListener(this)
    }

    override fun reload() {
        load(adPosition, callback)
    }

    override fun load(position: String?, callBack: AdListener2?) {
        adPosition = position
        callback = callBack

        if (isReady()) {
            Logger.logWith(Logger.DEFAULT, StringDecoder.decode("", ""))
            return
        }
        val currentState = getState()
        if (currentState == AdState.LOADING) {
            Logger.logWith(Logger.DEFAULT, StringDecoder.decode("", ""))
            return
        }

        startTimeout()
        setState(AdState.LOADING)
        loadTimeMillis = System.currentTimeMillis()

        val activity = AdsManager.activityReference.get()

        if (activity != null) {
            ActivityTracker.whenActivityReady {
                loadInterstitial()
            }
            callBack?.onReady()
        } else {
            cancelTimeout()
            callBack?.onFailed(
                999999,
                StringDecoder.decode("", "")
            )
        }
    }

    override fun show(fromType: String) {
        if (isReady()) {
            IronSource.showInterstitial()
        } else {
            callback?.onFailed(
                999999,
                StringDecoder.decode("", "")
            )
        }
    }

    override fun isReady(): Boolean {
        val ready: Boolean = IronSource.isInterstitialReady()
        if (ready) {
            setState(AdState.LOADED)
        }
        return ready
    }

    override fun onAdReady(p0: AdInfo?) {
        cancelTimeout()
        setState(AdState.LOADED)
        callback?.onLoaded(
            this,
            AdNetworkBase.calculateSeconds(
                System.currentTimeMillis() - loadTimeMillis
            )
        )
    }

    override fun onAdLoadFailed(p0: IronSourceError?) {
        cancelTimeout()
        setState(AdState.IDLE)
        callback?.onFailed(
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
        callback?.onShown(StringDecoder.decode("", ""))
    }

    override fun onAdShowFailed(p0: IronSourceError?, p1: AdInfo?) {
        cancelTimeout()
        setState(AdState.IDLE)
        callback?.onFailed(
            p0?.errorCode,
            p0?.errorMessage
        )
    }

    override fun onAdClicked(p0: AdInfo?) {
        callback?.onClick(StringDecoder.decode("", ""))
    }

    override fun onAdClosed(p0: AdInfo?) {
        cancelTimeout()
        setState(AdState.IDLE)
        callback?.onClosed(StringDecoder.decode("", ""))
        callback?.onResult(true, StringDecoder.decode("", ""))
    }

    companion object {
        @JvmStatic
        fun loadInterstitial() {
            IronSource.loadInterstitial()
        }
    }

}
