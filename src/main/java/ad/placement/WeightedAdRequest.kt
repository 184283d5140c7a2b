/*
 * Picks one app-promotion ad from the fetched list by weighted random choice and shows it in
 * WCustomAdActivity. loadAd filters and reweights the list by AdConfigLoader.promotions, gives
 * each ad a consecutive weight slice, draws a random point and reports success or failure through
 * the callback. showAd depends on a prior successful load. Each dismissal calls loadAd again, so a
 * new pick is ready for the next show.
 */
package ad.placement

import ad.callbacks.AdsManager
import ad.config.AdConfigLoader
import ad.flags.NetworkMonitor
import ad.pool.AdCallbackListener
import ad.pool.AdNetworkBase
import analytics.Logger
import com.example.ad_lib.ad.WCustomAdActivity
import com.example.ad_lib.sdk.bean.CustomAdConfig
import decoder.StringDecoder
import java.util.Random

class WeightedAdRequest : AdNetworkBase() {
    /**
     * Set only on a successful pick; a later failed load leaves the previous choice in place.
     */
    var selectedAd: CustomAdConfig? = null

    override fun loadAd(
        adId: String?,
        callback: AdCallbackListener?,
    ) {
        this.adPosition = adId
        this.callback = callback
        loadTimeMillis = System.currentTimeMillis()
        this.callback?.onLoadStarted()

        val sourceAds = ConfigFetcher.adCustomList
        val promotions = AdConfigLoader.promotions
        // Also hit while offline, because adCustomList then returns null.
        if (sourceAds == null || sourceAds.isEmpty()) {
            this.callback?.onAdLoadFailed(
                999999,
                StringDecoder.decode("", ""),
                calculateSeconds(System.currentTimeMillis() - loadTimeMillis),
            )
            return
        }

        // Each ad gets a consecutive [minRam, maxRam) range sized by its weight
        var minWeightRange: Double = 0.0
        val finalAdList: MutableList<CustomAdConfig> = ArrayList<CustomAdConfig>()

        var totalWeight = 0.0
        for (adConfig in sourceAds) {
            // With promotions present, only ads whose packName matches a promotion are kept, and
            // each kept ad's weight is replaced by the promotion's weight.
            if (promotions == null || promotions.isEmpty()) {
                adConfig.minRam = minWeightRange
                adConfig.maxRam = minWeightRange + adConfig.weight
                minWeightRange = adConfig.maxRam
                finalAdList.add(adConfig)
            } else {
                for (promotion in promotions) {
                    if (promotion.packName == adConfig.packName) {
                        adConfig.weight = promotion.weight
                        adConfig.minRam = minWeightRange
                        adConfig.maxRam = minWeightRange + adConfig.weight
                        minWeightRange = adConfig.maxRam
                        finalAdList.add(adConfig)
                    }
                }
            }
        }

        // Fallback when no promotion matched: minWeightRange is still 0 here, and all ads keep
        // their original weights. Example: weights 2, 3, 5 give [0,2), [2,5), [5,10).
        if (finalAdList.isEmpty()) {
            for (adConfig in sourceAds) {
                adConfig.minRam = minWeightRange
                adConfig.maxRam = minWeightRange + adConfig.weight
                minWeightRange = adConfig.maxRam
            }
            finalAdList.addAll(sourceAds)
        }

        // Because the ranges are consecutive from 0, the total equals the last ad's maxRam.
        for (adConfig in finalAdList) {
            totalWeight += adConfig.weight
        }

        Logger.log(StringDecoder.decode("", "") + totalWeight)
        // nextDouble is in [0,1), so the draw lies in [0,total); in the example, 4.7 falls in
        // [2,5) and picks the second ad.
        val randomRange = Random().nextDouble() * totalWeight
        Logger.log(StringDecoder.decode("", "") + randomRange)

        for (config in finalAdList) {
            if ((randomRange >= config.minRam && randomRange < config.maxRam)) {
                selectedAd = config
                Logger.log(StringDecoder.decode("", "") + selectedAd)
                this.callback?.onAdLoaded(
                    this,
                    calculateSeconds(System.currentTimeMillis() - loadTimeMillis),
                )
                return
            }
        }
        // Reached when no range holds the draw, for example when every weight is 0: the draw is
        // then 0, and [0,0) contains nothing.
        this.callback?.onAdLoadFailed(
            999999,
            StringDecoder.decode("", ""),
            calculateSeconds(System.currentTimeMillis() - loadTimeMillis),
        )
    }

    override fun showAd(trigger: String) {
        // Offline is handled like a dismissal, which reloads instead of showing.
        if (!NetworkMonitor.isConnected()) {
            onAdDismissed()
            return
        }
        val activity = AdsManager.currentActivity.get()
        if (activity != null && isAdAvailable()) {
            // The non-null assertion relies on the isAdAvailable check in the same condition.
            WCustomAdActivity.start(activity, trigger, this, selectedAd!!)
        } else {
            callback?.onAdLoadFailed(
                999999,
                StringDecoder.decode("", ""),
            )
        }
    }

    override fun isAdAvailable(): Boolean
        = this.selectedAd != null

    override fun onAdDismissed() {
        // Reuses the stored position and callback, so listeners get onLoadStarted again and a
        // fresh weighted pick.
        loadAd(adPosition, callback)
    }
}
