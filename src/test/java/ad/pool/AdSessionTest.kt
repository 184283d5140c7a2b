/*
 * Tests AdSession, the pool entry that holds one network's ad. The first test follows an
 * IronSource interstitial through preload, show, the session show count, close and reload, and a
 * show that must load with no activity. The second uses a network that never loads. It checks the
 * 10-second show timeout and the retry back-off that AdEventForwarder applies to failed loads.
 */
package ad.pool

import ad.callbacks.AdEventReporter
import ad.callbacks.AdLoaderManager
import ad.callbacks.AdsManager
import ads.ironsource.banner.InterstitialAd
import analytics.PrefStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import support.Ads
import support.Behind
import java.lang.ref.SoftReference
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AdSessionTest {

    @Test
    fun theIronSourceInterstitialIsPreloadedShownCountedAndReloaded() {
        val activity = Behind.start()
        Ads.handIn(activity)
        Behind.idle() // IronSource starts; the pool preloads its interstitial
        // The pool keys sessions by slot id, and this slot's session exists once the network has
        // started.
        val session = AdLoaderManager.loadedAds[""]!!
        assertTrue(session.adNetwork is InterstitialAd && session.isNetworkReady)

        AdsManager.showLoading()
        session.show("") // shown at once
        // The second show waits for the reload after the first close, then shows, so both shows
        // count.
        session.show("") // asked again before the reload: shown once the reload is in
        Behind.idle()
        // The shared PrefStore counter is what the session cap is checked against.
        assertEquals(2, PrefStore.getInstance().getInt(PrefStore.interstitialShowsKey)) // the session cap's count
        assertFalse(AdsManager.loadingDialog!!.isShowing)
        assertTrue(session.isNetworkReady) // reloaded after the close

        // The activity is gone when a show must load first: the game hears onInterstitialShowFail.
        AdsManager.currentActivity = SoftReference(null)
        session.show("")
        session.show("")
        // The two shows produce a single failure.
        assertEquals(listOf("onInterstitialShowFail  1"), Behind.callBack.calls)
        // The activity is put back so that later work on the looper finds it.
        AdsManager.currentActivity = SoftReference(activity)
        Behind.idle()
    }
}

// A network that never answers: what the rules under the pool do when no ad comes.
private class SilentNetwork : AdNetworkBase() {
    /**
     * Counts both load requests and dismissals, since each leads to a reload.
     */
    var loads = 0
    override fun loadAd(adUnitId: String?, listener: AdCallbackListener?) { loads++ }
    override fun showAd(tag: String) {}
    override fun isAdAvailable() = false
    override fun onAdDismissed() { loads++ }
}

@RunWith(RobolectricTestRunner::class)
class AdSessionTimeoutTest {

    private fun advance(ms: Long) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)

    @Test
    fun aShowWithNoAdFailsAfterTenSecondsAndFailedLoadsBackOff() {
        Behind.start()
        val session = AdSession("", "", null).apply { adNetwork = SilentNetwork(); callback = AdEventReporter("") }
        AdsManager.showLoading()
        session.show("")
        // At 9,999 ms the show is still waiting and the dialog is up; one more millisecond reaches
        // 10 s and ends both.
        advance(9_999)
        assertTrue(session.isShowing && AdsManager.loadingDialog!!.isShowing)
        advance(1)
        assertFalse(session.isShowing || AdsManager.loadingDialog!!.isShowing)

        // A slot other than the splash's retries a failed load after 2^n s, n capped at 6; a load resets n.
        val network = SilentNetwork()
        // Slot x is not the splash slot, so failed loads are retried with back-off.
        val forwarder = AdEventForwarder("", AdSession("x", "", null).apply { adNetwork = network }, null)
        // Delays double from 2 s and stop at 64 s. Each pass checks that the retry has not come 1
        // ms early and does come on time, so loads goes from n to n + 1.
        for ((n, seconds) in listOf(2L, 4, 8, 16, 32, 64, 64).withIndex()) {
            forwarder.onAdLoadFailed(0, "no fill")
            advance(seconds * 1000 - 1)
            assertEquals(n, network.loads)
            advance(1)
            assertEquals(n + 1, network.loads)
        }
        // A successful load resets the back-off, so the next failure retries after 2 s again and
        // the seven loop loads become 8.
        forwarder.onAdLoaded(network, 1f)
        forwarder.onAdLoadFailed(0, "no fill")
        advance(2_000)
        assertEquals(8, network.loads)
    }
}
