/*
 * Loads and shows one Google Mobile Ads app-open ad, reporting each stage to the listener passed
 * to loadAd. loadAd stores the listener as the callback, starts the load and records when it
 * began; the load callback keeps the ad and its load time. showAd later attaches full-screen
 * callbacks carrying the caller's tag, and each paid event is reported to analytics, AdManager and
 * Adjust.
 */
package ad.callback

import ad.callbacks.AdsManager
import ad.pool.AdCallbackListener
import ad.pool.AdNetworkBase
import analytics.AnalyticsHelper
import analytics.EventType
import android.text.TextUtils
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAdRevenue
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import util.StringDecoder
import java.util.Date

class AppOpenAdManager : AdNetworkBase() {
    /**
     * Null until a load succeeds; cleared again after dismissal or a failed show, so each loaded
     * ad can be shown once.
     */
    private var appOpenAd: AppOpenAd? = null
    /**
     * Set when the ad arrives and used only for expiry; the inherited loadTimeMillis marks when
     * the request started.
     */
    private var loadedAtMillis: Long = 0

    /**
     * Returns without any callback when there is no current activity or no fresh ad.
     */
    override fun showAd(tag: String) {
        val activity = AdsManager.currentActivity.get()
        if (activity == null || !isAdAvailable()) {
            return
        }

        // The callback is set before show so that every event from this showing reports the tag
        // given here.
        appOpenAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                appOpenAd = null
                callback?.onAdClosed(true, tag)
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                appOpenAd = null
                callback?.onAdShowFailed(adError.code, adError.message, tag)
            }

            override fun onAdShowedFullScreenContent() {
                // Called when fullscreen content is shown.
            }

            override fun onAdImpression() {
                callback?.onAdImpression(tag)
            }

            override fun onAdClicked() {
                callback?.onAdClicked(tag)
            }
        }
        appOpenAd?.show(activity)
    }

    // A loaded ad expires after four hours.
    override fun isAdAvailable(): Boolean {
        // The limit is 14,400,000 ms, so an ad loaded 3 h 59 min ago counts as available and one
        // loaded 4 h ago does not.
        return appOpenAd != null && (Date().time - loadedAtMillis) < 4 * 3600 * 1000
    }

    override fun loadAd(adUnitId: String?, listener: AdCallbackListener?) {
        // A null or empty unit id fails at once, leaving callback, adPosition and any held ad
        // unchanged.
        if (TextUtils.isEmpty(adUnitId)) {
            listener?.onAdLoadFailed()
            AnalyticsHelper.trackTypedEventDefault(EventType.ERROR, null, 999999, StringDecoder.decode("", ""), null)
            return
        }
        loadTimeMillis = System.currentTimeMillis()
        adPosition = adUnitId
        callback = listener
        val request = AdRequest.Builder().build()
        AppOpenAd.load(
            AdsManager.application, adUnitId!!, request,
            object : AppOpenAd.AppOpenAdLoadCallback() {
                override fun onAdLoaded(ad: AppOpenAd) {
                    appOpenAd = ad
                    // The listener is passed the manager itself, so revenue reporting reads the
                    // response info of whichever ad it holds when the event fires.
                    ad.setOnPaidEventListener { onPaidEvent(this@AppOpenAdManager, it) }
                    loadedAtMillis = Date().time
                    if (listener != null) {
                        val interval = System.currentTimeMillis() - loadTimeMillis
                        // Load time is rounded to hundredths of a second, for example 1234 ms
                        // gives 1.23.
                        listener.onAdLoaded(this@AppOpenAdManager, calculateSeconds(interval))
                    }
                }

                // A failed load leaves appOpenAd as it was.
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    if (listener != null) {
                        listener.onAdLoadFailed(
                            loadAdError.code,
                            loadAdError.message,
                            calculateSeconds(System.currentTimeMillis() - loadTimeMillis)
                        )
                    }
                }
            })
        // Reported after the load request has been issued.
        if (listener != null) {
            listener.onLoadStarted()
        }
    }

    companion object {
        private fun onPaidEvent(
            appOpenAdManager: AppOpenAdManager,
            adValue: AdValue
        ) {
            val label = StringDecoder.decode("", "")
            // Micros scaled to per-thousand, for example 2500 micros gives 0.0025 and then 2.5.
            AnalyticsHelper.trackPriceEventAlt(
                adValue.valueMicros / 1000000.0 * 1000,
                4,
                label,
                StringDecoder.decode("", "")
            )
            AdManager.logAdRevenue(adValue)
            val appOpenAd = appOpenAdManager.appOpenAd
            // Null when the ad is gone or has no loaded adapter, in which case the network name
            // falls back to the decoded default.
            val adapterResponseInfo = appOpenAd?.getResponseInfo()?.loadedAdapterResponseInfo
            val adjustAdRevenue = AdjustAdRevenue(StringDecoder.decode("", ""))
            adjustAdRevenue.setRevenue(adValue.valueMicros / 1000000.0, adValue.currencyCode)
            val adapterClassName = adapterResponseInfo?.adSourceName ?: StringDecoder.decode("", "")
            adjustAdRevenue.setAdRevenueNetwork(adapterClassName)
            Adjust.trackAdRevenue(adjustAdRevenue)
        }
    }

    /**
     * This network takes no action on dismissal.
     */
    override fun onAdDismissed() {

    }
}
