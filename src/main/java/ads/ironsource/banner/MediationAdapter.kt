/*
 * Plugs the IronSource mediation SDK into the ad pool as a factory. initNetwork registers an
 * impression listener and starts the SDK and its ad quality companion. The SDK's init callback
 * runs onSdkReady, which sets the shared initialized flag (what isNetworkEnabled reports) and then
 * asks AdLoaderManager to check pending ads. Each impression the SDK reports goes through
 * trackImpression, which sends the revenue to the app's analytics, Firebase and Adjust. The create
 * methods return new interstitial, banner and rewarded adapters, and null for custom and native
 * ads.
 */
package ads.ironsource.banner

import strings.StringDecoder
import ad.callbacks.AdLoaderManager
import ad.pool.AdNetworkFactory
import analytics.AnalyticsHelper
import analytics.Logger
import analytics.PrefStore
import android.app.Activity
import android.os.Bundle
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAdRevenue
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.ironsource.adapters.supersonicads.SupersonicConfig
import com.ironsource.adqualitysdk.sdk.ISAdQualityConfig
import com.ironsource.adqualitysdk.sdk.ISAdQualityInitError
import com.ironsource.adqualitysdk.sdk.ISAdQualityInitListener
import com.ironsource.adqualitysdk.sdk.IronSourceAdQuality
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.impressionData.ImpressionData

class MediationAdapter : AdNetworkFactory() {

    companion object {
        /**
         * Only onSdkReady sets this, and nothing here resets it. Until the SDK answers,
         * isNetworkEnabled is false and initNetwork still runs its setup on each call.
         */
        var initialized: Boolean = false
        val instance = MediationAdapter()

        /**
         * The flag is set before pending ads are checked, so anything that reads isNetworkEnabled
         * during that check already sees true.
         */
        fun onSdkReady() {
            initialized = true
            Logger.log(Logger.tag, StringDecoder.decode("", ""))

            AdLoaderManager.checkPendingAds()

            AnalyticsHelper.trackTimedEvent(StringDecoder.decode("", ""))
        }

        /**
         * A null revenue counts as 0.0. The log and the app's price event get revenue times 1000
         * (0.0025 becomes 2.5), while Firebase and Adjust get the raw value.
         */
        fun trackImpression(impressionData: ImpressionData) {
            Logger.log("${StringDecoder.decode("", "")}${impressionData.adUnit}${StringDecoder.decode("", "")}${impressionData.instanceName}${StringDecoder.decode("", "")}${impressionData.adNetwork}${StringDecoder.decode("", "")}${(impressionData.revenue ?: 0.0) * 1000}")
            // Maps the ad unit name to a numeric type code for trackPriceEventAlt; an unmatched or
            // null unit gives 0.
            val adType = when (impressionData.adUnit) {
                StringDecoder.decode("", "") -> 3
                StringDecoder.decode("", "") -> 1
                StringDecoder.decode("", "") -> 2
                StringDecoder.decode("", "") -> 1
                StringDecoder.decode("", "") -> 6
                else -> 0
            }

            val adSubtype = impressionData.adNetwork?:StringDecoder.decode("", "")

            val adRevenue = (impressionData.revenue?.times(1000)?:0.0)

            AnalyticsHelper.trackPriceEventAlt(adRevenue, adType,
                adSubtype, StringDecoder.decode("", ""))

			val firebaseAnalytics = Firebase.analytics
            val bundle = Bundle()

            // The same bundle is logged under two event names.
            bundle.putString(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            bundle.putString(StringDecoder.decode("", ""), impressionData.adNetwork?:StringDecoder.decode("", ""))
            bundle.putString(StringDecoder.decode("", ""), impressionData.adUnit?:StringDecoder.decode("", ""))
            bundle.putString(StringDecoder.decode("", ""), impressionData.instanceName?:StringDecoder.decode("", ""))
            bundle.putString(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            bundle.putDouble(StringDecoder.decode("", ""), impressionData.revenue?:0.0)
            firebaseAnalytics.logEvent(StringDecoder.decode("", ""), bundle)
            firebaseAnalytics.logEvent(StringDecoder.decode("", ""), bundle)

            // small revenues are accumulated until they reach the reporting threshold
            val earned = PrefStore.getInstance().getFloat(StringDecoder.decode("", ""))
            // For example, a stored 0.004 plus an impression of 0.007 gives 0.011, which is logged
            // once and resets the store to 0. A stored 0.004 plus 0.003 only saves 0.007.
            val total = earned + (impressionData.revenue?:0.0).toFloat()
            if(total >= 0.01f) {
                val bundle2 = Bundle()
                bundle2.putDouble(StringDecoder.decode("", ""), total.toDouble())
                bundle2.putString(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                firebaseAnalytics.logEvent(StringDecoder.decode("", ""), bundle2)
                PrefStore.getInstance().putFloat2(0f,StringDecoder.decode("", ""))
            } else {
                PrefStore.getInstance().putFloat2(total,StringDecoder.decode("", ""))
            }

            // Adjust is the only receiver that also gets the placement; missing fields fall back
            // to decoded defaults.
            val adjustAdRevenue = AdjustAdRevenue(StringDecoder.decode("", ""))
            /* Set revenue */
            adjustAdRevenue.setRevenue(impressionData.revenue, StringDecoder.decode("", ""))
            /* Set ad revenue network */
            adjustAdRevenue.setAdRevenueNetwork(impressionData.adNetwork?:StringDecoder.decode("", ""))
            /* Set ad revenue unit */
            adjustAdRevenue.setAdRevenueUnit(impressionData.adUnit?:StringDecoder.decode("", ""))
            /* Set ad revenue placement */
            adjustAdRevenue.setAdRevenuePlacement(impressionData.placement?:StringDecoder.decode("", ""))


            Adjust.trackAdRevenue(adjustAdRevenue)
        }
    }

    override fun initNetwork(activity: Activity, appKey: String) {
        if (!initialized) {
            // set user id
            IronSource.setUserId(IronSource.getAdvertiserId(activity))

            // Add an ImpressionData Listener
            IronSource.addImpressionDataListener { impressionData -> trackImpression(impressionData) }
            SupersonicConfig.getConfigObj().setClientSideCallbacks(true)

            // The lambda passed to init is the only path to onSdkReady.
            IronSource.init(activity, appKey, {
                onSdkReady()
            }, IronSource.AD_UNIT.REWARDED_VIDEO, IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.BANNER)
            IronSource.shouldTrackNetworkState(activity,true)

            // The ad quality SDK uses the same app key with test mode off. Its result is only
            // logged and does not affect initialized.
            val builder = ISAdQualityConfig.Builder()
            builder.setTestMode(false)
            val adQualityListener = AdQualityListener()
            builder.setAdQualityInitListener(adQualityListener)
            val config = builder.build()
            val instance = IronSourceAdQuality.getInstance()
            instance.initialize(activity, appKey,config)
        }
    }

    override fun createInterstitialAd(): ad.pool.AdNetworkBase {
        return InterstitialAd()
    }

    override fun createCustomAd(): ad.pool.AdNetworkBase? {
        return null
    }

    override fun createBannerAd(): ad.pool.AdNetworkBase {
        return BannerAd()
    }

    override fun createNativeAd(): ad.pool.AdNetworkBase? {
        return null
    }

    override fun createRewardedAd(): ad.pool.AdNetworkBase {
        return RewardedVideoAdapter()
    }

    override fun releaseNetworks() {
    }

    override fun isNetworkEnabled(): Boolean {
        return initialized
    }

    /**
     * Only logs the ad quality init result, with the error appended on failure.
     */
    class AdQualityListener : ISAdQualityInitListener {
        override fun adQualitySdkInitFailed(error: ISAdQualityInitError?, data: String?) {
            Logger.log(Logger.tag, "${StringDecoder.decode("", "")}$error")
        }

        override fun adQualitySdkInitSuccess() {
            Logger.log(Logger.tag, StringDecoder.decode("", ""))
        }
    }
}
