/*
 * Wraps an ad slot's callback listener so that each ad lifecycle event first updates the shared
 * AdSession and is then passed on to an optional downstream listener. A successful load clears the
 * retry count, stores the provider and finishes any show that was requested earlier. A failed load
 * reports a pending show as failed to AdsManager and analytics, then schedules a delayed slot
 * reset with exponential backoff on the ActivityTracker handler. Close and impression events
 * toggle SplashManager.blocked and raise show counters in PrefStore. Events sent downstream after
 * a show carry the slot's adPosition in place of the incoming name.
 */
package ad.pool

import util.StringDecoder
import ad.callbacks.AdTypeMapper
import ad.callbacks.AdsManager
import analytics.ActivityTracker
import analytics.AnalyticsHelper
import analytics.EventType
import analytics.Logger
import analytics.PrefStore
import com.example.ad_lib.ad.SplashManager
import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlin.math.pow

/**
 * The tag prefixes every log line. The listener may be null, so every forward uses a safe call and
 * events still update the slot without it.
 */
class AdEventForwarder(
    @JvmField val tag: String,
    @JvmField val slot: AdSession,
    listener: AdCallbackListener?
) : AdCallbackListener {
    @JvmField
    val listener: AdCallbackListener? = listener

    override fun onAdLoaded(
        provider: AdNetworkBase?,
        loadSeconds: Float?
    ) {
        Logger.log(
            Logger.tag, "$tag ${slot.adName} ${slot.adNetwork?.adPosition}${StringDecoder.decode("","")}$loadSeconds${StringDecoder.decode("","")}"
        )
        // Resetting to zero means the next failure starts the backoff again at 2 seconds.
        slot.retryCount = 0.0
        slot.adNetwork = provider
        listener?.onAdLoaded(provider, loadSeconds)
        // A show requested while the ad was not ready is completed here, but only if the slot is
        // not still loading.
        if (slot.isShowing && !slot.isLoading) {
            slot.show(slot.adPosition)
        }
    }

    override fun onAdLoadFailed(
        code: Int?,
        msg: String?,
        loadSeconds: Float?
    ) {
        Logger.log(
            "$tag ${slot.adName} ${slot.adNetwork?.adPosition}${StringDecoder.decode("","")}$code${StringDecoder.decode("","")}$msg"
        )
        // A load failure counts as a show failure only when a show was pending. Clearing isShowing
        // afterwards keeps a later onAdLoaded from showing automatically.
        if (slot.isShowing) {
            when (slot.adPosition) {
                StringDecoder.decode("","") -> {
                    AdsManager.callBack?.onInterstitialShowFail(
                        msg,
                        AdTypeMapper.codeFor(slot.adName)
                    )
                    AdsManager.postDismissLoading()
                    AnalyticsHelper.trackEvent(
                        EventType.SHOW_FAIL,
                        0.0f,
                        999999,
                        msg
                    )
                }

                StringDecoder.decode("","") -> {
                    AdsManager.callBack?.onRewardVideoShowFail(
                        msg,
                        AdTypeMapper.codeFor(slot.adName)
                    )
                    AdsManager.postDismissLoading()
                    AnalyticsHelper.trackLevelEvent(
                        EventType.SHOW_FAIL,
                        0.0f,
                        999999,
                        msg
                    )
                }

                StringDecoder.decode("","") -> {
                    AdsManager.callBack?.onBannerShowFail(msg)
                    AdsManager.postDismissLoading()
                }
            }
            slot.isShowing = false
        }

        if (StringDecoder.decode("","") != slot.adName) {
            // Exponential backoff before the retry, capped at 2^6 seconds
            slot.retryCount = slot.retryCount + 1.0
            // Worked numbers: retryCount 1 gives 2 s, 3 gives 8 s, and 7 or more stays at 2^6 = 64
            // s, which is 64000 ms.
            val backoffTime = min(6.0, slot.retryCount)
            val exponentialTime = 2.0.pow(backoffTime).toLong()
            val backoffMillis = TimeUnit.SECONDS.toMillis(exponentialTime)
            Logger.log(
                "$tag ${slot.adName} ${slot.adNetwork?.adPosition}${StringDecoder.decode("","")}${slot.retryCount}${StringDecoder.decode("","")}${backoffMillis} "
            )
            // The retry count keeps rising across failures until onAdLoaded resets it.
            val runnable = Runnable { resetSlot(slot) }
            ActivityTracker.handler.postDelayed(runnable, backoffMillis)
        }
        // The downstream listener hears of the failure last and gets no loadSeconds.
        slot.cancelTimeout()
        listener?.onAdLoadFailed(code, msg)
    }

    companion object {
        @JvmStatic
        fun resetSlot(slot: AdSession) {
            slot.adNetwork?.onAdDismissed()
        }
    }

    override fun onAdShowFailed(
        code: Int?,
        msg: String,
        streamName: String
    ) {
        Logger.log(
            Logger.tag, "$tag ${slot.adName} ${slot.adNetwork?.adPosition}${StringDecoder.decode("","")}$code${StringDecoder.decode("","")}$msg"
        )
        // The timer is stopped and the network dismissed before the listener is told. The incoming
        // code and msg are only logged.
        slot.timer?.cancel()
        slot.adNetwork?.onAdDismissed()
        listener?.onAdShowFailed(streamName = slot.adPosition)
    }

    override fun onAdClosed(
        closeByAction: Boolean,
        streamName: String
    ) {
        Logger.log(
            "$tag ${slot.adName} ${slot.adNetwork?.adPosition}${StringDecoder.decode("","")}"
        )
        // The timeout is cancelled and the network dismissed before the downstream listener sees
        // the close.
        slot.cancelTimeout()
        slot.adNetwork?.onAdDismissed()
        listener?.onAdClosed(
            closeByAction,
            slot.adPosition
        )
        // This clears the SplashManager.blocked flag that onAdImpression sets for these ad names.
        when (slot.adName) {
            StringDecoder.decode("","") -> SplashManager.blocked = false
            StringDecoder.decode("","") -> SplashManager.blocked = false
        }
    }

    override fun onAdDismissed(streamName: String) {
        Logger.log(
            Logger.tag, "$tag ${slot.adName} ${slot.adNetwork?.adPosition}${StringDecoder.decode("","")}"
        )
        // Dismissal only logs and forwards; the slot is left unchanged.
        listener?.onAdDismissed(slot.adPosition)
    }

    override fun onLoadStarted() {
        Logger.log(
            Logger.tag,
            "$tag ${slot.adName} ${slot.adNetwork?.adPosition}${StringDecoder.decode("","")}"
        )
        listener?.onLoadStarted()
    }

    override fun onAdClicked(adName: String) {
        Logger.log(
            Logger.tag, "$tag ${slot.adName} ${slot.adNetwork?.adPosition}${StringDecoder.decode("","")}"
        )
        listener?.onAdClicked(slot.adPosition)
    }

    override fun onAdImpression(adUnit: String) {
        Logger.log(
            "$tag ${slot.adName} ${slot.adNetwork?.adPosition}${StringDecoder.decode("","")}"
        )
        listener?.onAdImpression(slot.adPosition)
        when (slot.adPosition) {
            StringDecoder.decode("","") -> {
                // Read, increment and write back; for example, a stored 4 becomes 5, and the new
                // value is logged.
                val shown : Int = PrefStore.getInstance().getInt(PrefStore.interstitialShowsKey)
                val showCount = shown + 1
                PrefStore.getInstance().putInt2(showCount, PrefStore.interstitialShowsKey)
                Logger.log(StringDecoder.decode("","") + showCount)
            }
            StringDecoder.decode("","") -> {
                val shown : Int = PrefStore.getInstance().getInt(PrefStore.splashShowsKey)
                val showCount = shown + 1
                PrefStore.getInstance().putInt2(showCount, PrefStore.splashShowsKey)
                Logger.log(StringDecoder.decode("","") + showCount)
            }
        }

        // For these ad names an impression dismisses the loading indicator and sets
        // SplashManager.blocked until onAdClosed clears it.
        when (slot.adName) {
            StringDecoder.decode("","") -> {
                AdsManager.postDismissLoading()
                SplashManager.blocked = true
            }

            StringDecoder.decode("","") -> {
                AdsManager.postDismissLoading()
                SplashManager.blocked = true
            }
        }
    }
}
