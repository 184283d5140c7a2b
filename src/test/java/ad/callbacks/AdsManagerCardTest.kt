/*
 * Checks the card-ad gate (first delay, interval and cap) by sending one request at a time and
 * recording the callback text each produces. Every request waits out the 800 ms guard, so each one
 * is counted, and the last call skips the wait to show a request that is dropped.
 */
package ad.callbacks

import ad.config.AdConfigLoader
import com.example.ad_lib.sdk.WCommercialSDK
import com.example.ad_lib.sdk.bean.WCardAdSize
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import support.Behind

@RunWith(RobolectricTestRunner::class)
class AdsManagerCardTest {

    /** One request, past the 800 ms guard; "refused" when the rules let it through (the package check ends the show). */
    private fun request(): String {
        // 850 ms clears the 800 ms guard with some margin, so each call counts as a new request.
        Thread.sleep(850)
        Behind.callBack.calls.clear()
        val e = runCatching { WCommercialSDK.showCardAd(WCardAdSize.SIZE640X360, 0, 0, 0, 0, 0f) }.exceptionOrNull()
        // An IllegalArgumentException marks a request that passed the rules, so the returned text
        // tells rule failures apart from passes.
        return (Behind.callBack.calls + listOfNotNull("refused".takeIf { e is IllegalArgumentException })).joinToString()
    }

    @Test
    fun cardRulesFirstDelayIntervalAndCap() {
        Behind.start()
        // card rules: on, first shown at request 3, then every 2nd request, while the count is below 4
        AdConfigLoader.setConfigJson("""{"": [1, 2, 1, 4]}""")
        // messages: first delay 2 + count, interval 1 + remainder, cap 4 + count
        assertEquals("onCardAdShowFail 21", request())
        assertEquals("onCardAdShowFail 22", request())
        assertEquals("onCardAdShowFail , refused", request()) // passes; no card is ready
        // Request 4 is off the interval of 1 and reports remainder 1, and request 5 reports the
        // cap of 4 with count 5.
        assertEquals("onCardAdShowFail 11", request())
        assertEquals("onCardAdShowFail 45", request())
        Behind.callBack.calls.clear()
        // Without the sleep this call comes inside 800 ms of the previous one, so it produces no
        // callback at all.
        WCommercialSDK.showCardAd(WCardAdSize.SIZE640X360, 0, 0, 0, 0, 0f) // within 800 ms of the last: dropped
        assertEquals(listOf<String>(), Behind.callBack.calls)
    }
}
