/*
 * Tests the interstitial and rewarded show paths in AdsManager. Each ask runs the 800 ms guard,
 * then the type rules (on flag, first delay, interval, cap), and only then shows the loading
 * dialog and tries the networks in sequence order. Rule failures report onInterstitialShowFail
 * with a rule code followed by " 2", and the rules are swapped between asks through
 * AdConfigLoader.loadTypeIds.
 */
package ad.callbacks

import ad.config.AdConfigLoader
import app.dialog.LoadingDialog
import com.example.ad_lib.sdk.WCommercialSDK
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import support.Ads
import support.Behind

@RunWith(RobolectricTestRunner::class)
class AdsManagerTest {

    // Waits out the 800 ms guard, hands in the interstitial rules [on, first delay, interval, cap] and asks.
    private fun showInterAd(interstitialRules: String) {
        // 801 ms is the smallest wait that gets past the 800 ms guard.
        Thread.sleep(801)
        AdConfigLoader.loadTypeIds("{\"\": $interstitialRules}")
        WCommercialSDK.showInterAd()
    }

    @Test
    fun showInterAdAppliesTheRulesThenShowsTheLoadingDialog() {
        // Rules [0,0,0,0] turn interstitials off for the first show.
        Ads.handIn(Behind.start(), "[0,0,0,0]") // the IronSource start is posted: no network yet
        WCommercialSDK.showInterAd() // show 1: interstitials off
        WCommercialSDK.showInterAd() // within 800 ms: ignored, not counted
        showInterAd("[1,3,0,0]") // show 2, before the first delay of 3: "2" "3"
        showInterAd("[1,1,5,0]") // show 3: (3 - 1) % 5 = 2 off the interval of 5
        showInterAd("[1,0,0,3]") // show 4: the cap of 3 reached
        // Four failures in order: off (empty code), first delay (2 then 3), interval (5), cap
        // (empty code). The call dropped by the guard adds none.
        assertEquals(listOf(" 2", "23 2", "25 2", " 2").map { "onInterstitialShowFail $it" }, Behind.callBack.calls)
        assertTrue(ShadowDialog.getLatestDialog() == null)

        // Every rule passes: the loading dialog, then the sequence order finds no network up; the licence re-check refuses.
        Behind.refused { showInterAd("[1,0,0,0]") }
        assertTrue(ShadowDialog.getLatestDialog() is LoadingDialog)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // Four rule failures plus the one from this final show make 5.
        assertEquals(5, Behind.callBack.calls.size)
        assertEquals("onInterstitialShowFail  2", Behind.callBack.calls.last())
    }
}

@RunWith(RobolectricTestRunner::class)
class AdsManagerRewardTest {

    @Test
    fun showRewardAdShowsTheLoadingDialogThenFailsWithNoNetworkUp() {
        Ads.handIn(Behind.start())
        Behind.refused { WCommercialSDK.showRewardAd() }
        // Dropped by the guard, so it adds no second failure.
        WCommercialSDK.showRewardAd() // within 800 ms: ignored
        assertTrue(ShadowDialog.getLatestDialog() is LoadingDialog)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(listOf("onRewardVideoShowFail  1"), Behind.callBack.calls)
    }
}
