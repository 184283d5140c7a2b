/*
 * Tests RewardedVideoAdapter's close report: onAdClosed's flag says whether a reward was earned. A
 * close that comes before the reward waits 300 ms for it before it reports false. A dynamic proxy
 * stands in for AdCallbackListener and records only the close and reward calls.
 */
package ads.ironsource.banner

import ad.pool.AdCallbackListener
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import support.Behind
import java.lang.reflect.Proxy
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class RewardedVideoAdapterTest {

    @Test
    fun theCloseReportsTheRewardOnlyWhenItWasEarned() {
        Behind.start()
        val events = mutableListOf<String>()
        // The proxy answers every other listener method with null and records onAdClosed with its
        // first argument and onAdDismissed as the reward.
        val listener = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(AdCallbackListener::class.java)) { _, m, args ->
            if (m.name == "onAdClosed") events += "closed ${args[0]}" else if (m.name == "onAdDismissed") events += "reward"
            null
        } as AdCallbackListener
        val rewarded = RewardedVideoAdapter()
        rewarded.loadAd("", listener)
        Behind.idle()
        rewarded.showAd("") // the stand-in rewards, then closes
        Behind.idle()
        // The reward comes first, so the close reports true.
        assertEquals(listOf("reward", "closed true"), events)

        rewarded.onAdOpened(null)
        rewarded.onAdClosed(null) // closed early: no reward yet, the close waits 300 ms for one
        // Within the 300 ms wait nothing new is reported; the millisecond that ends it gives the
        // false close.
        ShadowLooper.idleMainLooper(299, TimeUnit.MILLISECONDS)
        assertEquals(2, events.size)
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS)
        assertEquals("closed false", events.last())
    }
}
