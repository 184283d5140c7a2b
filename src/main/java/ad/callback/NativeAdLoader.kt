/*
 * Loads, holds and shows one AdMob native ad for the app's ad pool, and reports its clicks and
 * paid revenue. loadAd picks an ad unit id in rotation from the configured list, builds an
 * AdLoader and forwards the SDK callbacks to the listener it was given. The forNativeAd callback
 * hands the ad to onNativeAdLoaded, which stores it in nativeAd and attaches revenue tracking.
 * showAd then puts the stored ad in a card or in a host activity. The loading flag set by showAd
 * blocks both reloading and reuse while the card is up.
 */
package ad.callback

import ad.callbacks.AdShowManager
import ad.callbacks.AdSwitch
import ad.callbacks.AdsManager
import ad.callbacks.AdTypeMapper
import ad.config.AdConfigLoader
import ad.pool.AdCallbackListener
import ad.pool.AdState
import ad.pool.AdNetworkBase
import analytics.Logger
import analytics.MainHandler
import analytics.Prefs
import analytics.AnalyticsHelper
import app.ad.signature.StringDecoder
import android.text.TextUtils
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAdRevenue
import com.example.ad_lib.ad.NativeAdHostActivity
import com.example.ad_lib.sdk.bean.NativeIdBean
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import java.util.ArrayList

/**
 * Reads and writes state, callback, adPosition and loadTimeMillis, which it gets from
 * AdNetworkBase.
 */
class NativeAdLoader : AdNetworkBase() {

    /** 当前持有的 NativeAd */
    @JvmField
    var nativeAd: NativeAd? = null

    /** 由 requestAd 设置：为 true 时不再发起新的加载，已有广告也不视为可用 */
    private var loading: Boolean = false

    /** 由 requestAd 传入的广告 ID，点击时回传给回调 */
    private var adUnitId: String = StringDecoder.decode("", "")

    /**
     * Destroys the held ad and clears loading, so that a later loadAd call is no longer stopped by
     * the first guard.
     */
    fun destroyAd() {
        nativeAd?.destroy()
        loading = false
        nativeAd = null
    }

    // 广告可用时展示，否则回调失败
    override fun showAd(adUnitId: String) {
        // Stored for the click listener built in loadAd, which reports this id rather than the
        // loaded ad unit.
        this.adUnitId = adUnitId
        val activity = AdsManager.currentActivity.get()
        if (activity != null && isAdAvailable()) {
            // For the id that matches the decoded constant, loading stays true while the card is
            // shown, so isAdAvailable returns false and loadAd returns early. Any other id opens
            // the host activity and leaves the ad reusable.
            if (StringDecoder.decode("", "") == adUnitId) {
                loading = true
                AdSwitch.showNativeCard(activity, this)
            } else {
                loading = false
                NativeAdHostActivity.AdHostLauncher.launch(activity, this, adUnitId)
            }
        } else {
            // Called when there is no live activity or no usable ad. It passes a fixed code and no
            // elapsed time.
            callback?.onAdLoadFailed(999999, StringDecoder.decode("", ""))
        }
    }

    override fun loadAd(adUnitId: String?, listener: AdCallbackListener?) {
        adPosition = adUnitId
        callback = listener
        // The guards run in order: loading is checked first, then a held ad, then a load already
        // in progress. Any one of them returns without a request.
        if (loading) {
            Logger.log(StringDecoder.decode("", ""))
            return
        }
        if (isAdAvailable()) {
            Logger.log(StringDecoder.decode("", ""))
            return
        }
        if (state == AdState.LOADING) {
            Logger.log(StringDecoder.decode("", ""))
            return
        }
        startTimeout()
        val adConfig: ArrayList<NativeIdBean>? = AdConfigLoader.nativeIds
        if (adConfig.isNullOrEmpty()) {
            Logger.log(StringDecoder.decode("", ""))
            return
        }
        // 按轮询序号依次选取原生广告 ID
        val sp = Prefs.getInstance()
        // Worked example: with 3 configured ids and a stored counter of 7, index 7 % 3 = 1 is used
        // and 8 is written back. Each load moves on to the next id.
        val lastID = sp.getInt(StringDecoder.decode("", ""))
        val currentID: Int = lastID % adConfig.size
        val nativeBean: NativeIdBean = adConfig.get(currentID)
        sp.putInt2(lastID + 1, StringDecoder.decode("", ""))
        // The rotated id replaces the adUnitId argument, so the caller's value only matters when
        // the config list is empty.
        adPosition = nativeBean.nativeId

        if (TextUtils.isEmpty(adPosition)) {
            Logger.log(StringDecoder.decode("", ""))
            return
        }
        val activity = AdsManager.currentActivity.get()
        loadTimeMillis = System.currentTimeMillis()
        // loadTimeMillis is already set at this point, so an early return here still leaves a
        // fresh start time.
        if (activity == null || activity.isDestroyed || activity.isFinishing) return
        if (adPosition.isNullOrEmpty()) return
        val builder = AdLoader.Builder(activity, adPosition?.trim()!!)
        // The loaded ad reaches the loader only through this callback; the AdListener below just
        // updates state and notifies the listener.
        builder.forNativeAd { ad -> onNativeAdLoaded(this, ad) }

        val videoOptions = VideoOptions.Builder().setStartMuted(true).build()
        val adOptions = NativeAdOptions.Builder().setVideoOptions(videoOptions)
            .setAdChoicesPlacement(4).build()
        builder.withNativeAdOptions(adOptions)
        val adLoader = builder.withAdListener(object : AdListener() {
            override fun onAdClicked() {
                super.onAdClicked()
                listener?.onAdClicked(this@NativeAdLoader.adUnitId)
                if (StringDecoder.decode("", "") == this@NativeAdLoader.adUnitId) {
                    AnalyticsHelper.logClick(AdTypeMapper.codeFor(this@NativeAdLoader.adUnitId))
                    // 延迟 2 秒，若开关列表第 5 项为 1 则刷新
                    MainHandler.handler.postDelayed({
                        val switches = AdConfigLoader.cardRules
                        if (switches != null && switches.size >= 5 && switches[4] == 1) {
                            AdSwitch.hideCard()
                            if (AdShowManager.pendingShow && AdShowManager.showing) {
                                AdShowManager.showBanner(AdShowManager.pendingId)
                            }
                        }
                    }, 2000L)
                }
            }

            override fun onAdClosed() {
                super.onAdClosed()
                // Only the reference is dropped and destroy is not called, so the next
                // isAdAvailable returns false.
                clearNativeAd()
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                clearNativeAd()
                state = AdState.FAILED
                // The elapsed time comes from loadTimeMillis, for example 1500 ms passed through
                // calculateSeconds.
                listener?.onAdLoadFailed(
                    loadAdError.code,
                    loadAdError.message,
                    calculateSeconds(System.currentTimeMillis() - loadTimeMillis)
                )
            }

            override fun onAdImpression() {
                super.onAdImpression()
                listener?.onAdImpression()
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
                state = AdState.LOADED
                listener?.onAdLoaded(
                    this@NativeAdLoader,
                    calculateSeconds(System.currentTimeMillis() - loadTimeMillis)
                )
            }

            override fun onAdOpened() {
                super.onAdOpened()
            }

            override fun onAdSwipeGestureClicked() {
                super.onAdSwipeGestureClicked()
                Logger.log(StringDecoder.decode("", ""))
            }
        }).build()
        val adRequest = AdRequest.Builder().build()
        adLoader.loadAd(adRequest)
        listener?.onLoadStarted()
    }

    /**
     * Reloads with the last position and callback. loadAd still picks a fresh id from the
     * rotation.
     */
    override fun onAdDismissed() {

        loadAd(adPosition, callback)

    }

    /**
     * 是否已有可用的广告；为 true 时状态置为已加载
     * @return true：已有 NativeAd 且 loading 为 false；否则 false
     */
    override fun isAdAvailable(): Boolean {
        var ready = false
        val ad = nativeAd
        if (ad != null && !loading) {
            ready = true
        }
        if (ready) {
            // A side effect of checking: a usable ad forces the state to LOADED, even if it was
            // set to something else before.
            state = AdState.LOADED
        }
        return ready
    }

    /**
     * 获取当前的原生广告对象，供 UI 展示
     * @return 原生广告对象，如未加载则返回 null
     */
    fun getNativeAd(): NativeAd? {
        return nativeAd
    }

    /**
     * 清空持有的原生广告对象（不调用 destroy）
     */
    fun clearNativeAd() {
        // The caller becomes responsible for destroying the old ad. onNativeAdLoaded cannot
        // destroy it once the reference is cleared.
        nativeAd = null
    }

    companion object {

        fun onPaidEvent(
            adSourceName: String?,
            loader: NativeAdLoader,
            value: AdValue
        ) {
            val network = adSourceName ?: StringDecoder.decode("", "")
            // valueMicros / 1E06 gives currency units. For example, 2500 micros becomes 0.0025,
            // which is passed here multiplied by 1000 (2.5) and sent to Adjust unscaled.
            AnalyticsHelper.trackPriceEventAlt(value.valueMicros / 1E06 * 1000, 5, network, StringDecoder.decode("", ""))
            AdManager.logAdRevenue(value)
            // The Adjust network is read again from the ad the loader holds when payment happens,
            // not from the name captured at load.
            val responseInfo = loader.nativeAd?.getResponseInfo()
            val loadedAdapterResponseInfo = responseInfo?.getLoadedAdapterResponseInfo()
            val adRevenue =
                AdjustAdRevenue(StringDecoder.decode("", ""))
            adRevenue.setRevenue(
                value.valueMicros / 1E06, value.currencyCode
            )
            adRevenue.setAdRevenueNetwork(
                loadedAdapterResponseInfo?.adSourceName ?: StringDecoder.decode("", "")
            )
            Adjust.trackAdRevenue(adRevenue)

        }

        fun onNativeAdLoaded(loader: NativeAdLoader, nativeAd: NativeAd) {
            val adSourceName =
                nativeAd.responseInfo?.loadedAdapterResponseInfo?.adSourceName

            Logger.log(StringDecoder.decode("", "") + adSourceName)

            // The previous ad is destroyed before it is replaced, so at most one ad is held. The
            // paid listener keeps the source name captured at load time.
            loader.nativeAd?.destroy()
            loader.nativeAd = nativeAd
            loader.state = AdState.LOADED
            loader.nativeAd?.setOnPaidEventListener { value ->
                onPaidEvent(
                    adSourceName,
                    loader,
                    value
                )
            }
        }
    }
}
