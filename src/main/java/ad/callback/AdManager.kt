/*
 * Acts as an ad-network factory built on the Google Mobile Ads SDK, where only the native format
 * returns a loader and every other create method returns null. initNetwork ignores the app key and
 * calls initialize. initialize starts the SDK, and its completion callback sets the initialized
 * flag, logs, asks AdLoaderManager to check pending ads and records a timed analytics event.
 * isNetworkEnabled reads that same flag, so it stays false until the SDK callback has run.
 * logAdRevenue sends each paid value to Firebase and also adds it to a running total in PrefStore,
 * which is reported only once it reaches a threshold.
 */
package ad.callback

import ad.callbacks.AdLoaderManager
import ad.pool.AdNetworkBase
import ad.pool.AdNetworkFactory
import analytics.AnalyticsHelper
import analytics.Logger
import analytics.PrefStore
import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import strings.StringDecoder

object AdManager : AdNetworkFactory() {
    @JvmField
    var initialized = false
    override fun initNetwork(activity: Activity, appKey: String) {
        initialize(activity)
    }

    override fun createRewardedAd(): AdNetworkBase? {
        return null
    }

    override fun createNativeAd(): AdNetworkBase? {
        return NativeAdLoader()
    }

    override fun createBannerAd(): AdNetworkBase? {
        return null
    }

    override fun createInterstitialAd(): AdNetworkBase? {
        return null
    }

    override fun createCustomAd(): AdNetworkBase? {
        return null
    }

    override fun releaseNetworks() {}

    override fun isNetworkEnabled(): Boolean
        = initialized

    @JvmStatic
    fun initialize(context: Context) {
        // The guard reads a flag that is set only when the callback fires, so each call made
        // before the SDK finishes starting calls MobileAds.initialize again.
        if (!initialized) MobileAds.initialize(context) { initializationStatus: InitializationStatus ->
            initialized = true
            Logger.log(StringDecoder.decode("", ""))
            // Runs after the flag is set, so the pending-ad check happens when isNetworkEnabled
            // already returns true.
            AdLoaderManager.checkPendingAds()
            AnalyticsHelper.trackTimedEvent(StringDecoder.decode("", ""))
        }
    }

    @JvmStatic
    fun logAdRevenue(value: AdValue) {
        val firebaseAnalytics = Firebase.analytics
        val params = Bundle()
        // valueMicros counts millionths of the currency unit, so 25000 micros becomes 0.025.
        val revenue = value.valueMicros.toDouble() / 1000000.0
        params.putDouble(StringDecoder.decode("", ""), revenue)
        params.putString(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        params.putString(
            StringDecoder.decode("", ""),
            when (value.precisionType) {
                AdValue.PrecisionType.UNKNOWN -> StringDecoder.decode("", "")
                AdValue.PrecisionType.ESTIMATED -> StringDecoder.decode("", "")
                AdValue.PrecisionType.PUBLISHER_PROVIDED -> StringDecoder.decode("", "")
                AdValue.PrecisionType.PRECISE -> StringDecoder.decode("", "")
                else -> StringDecoder.decode("", "")
            }
        )
        firebaseAnalytics.logEvent(StringDecoder.decode("", ""), params)
        // Revenue is accumulated and reported once it reaches the threshold, then reset
        var earned = PrefStore.getInstance().getFloat(StringDecoder.decode("", ""))
        earned += revenue.toFloat()
        if (earned >= 0.01f) {
            val params2 = Bundle()
            params2.putDouble(StringDecoder.decode("", ""), earned.toDouble())
            params2.putString(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            firebaseAnalytics.logEvent(StringDecoder.decode("", ""), params2)
            PrefStore.getInstance().putFloat2(0.0f, StringDecoder.decode("", ""))
        } else PrefStore.getInstance().putFloat2(earned, StringDecoder.decode("", ""))
    }
}
