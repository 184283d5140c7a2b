/*
 * Checks how WeightedAdRequest picks one promo from the handed-in list. It uses the list's own
 * weights unless the config gives promotion weights for listed packages; in that case only those
 * packages and weights count. Each pick builds a fresh request and returns the chosen app name or
 * the last failure event.
 */
package ad.placement

import ad.config.AdConfigLoader
import ad.flags.NetworkMonitor
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import support.Behind
import support.Heard
import support.Promos
import support.Promos.promo

@RunWith(RobolectricTestRunner::class)
class WeightedAdRequestTest {
    private fun pick(): String {
        val heard = Heard()
        val request = WeightedAdRequest()
        request.loadAd("promo", heard)
        // Returns the chosen app's name, or the last event Heard recorded when nothing was chosen.
        return request.selectedAd?.appName ?: heard.events.last()
    }

    @Test
    fun pickFollowsTheListWeightsThenThePromotionWeights() {
        Behind.start()
        AdConfigLoader.setConfigJson("""{"": [0]}""") // no promotion weights
        Promos.handIn(promo("a.pack", "Game A", 0), promo("b.pack", "Game B", 5))
        // Weight 0 never wins, so B is chosen against 5.
        assertEquals("Game B", pick())
        // promotion weights [weight, package], sorted by weight: they replace the list's, unlisted packages drop out
        AdConfigLoader.setConfigJson("""{"": [["4", "a.pack"], ["0", "b.pack"]]}""")
        Promos.handIn(promo("a.pack", "Game A", 0), promo("b.pack", "Game B", 5), promo("c.pack", "Game C", 1000))
        // The promotion weights replace the list's: A gets 4 and B 0. C has 1000 in the list but
        // is not in the promotion list, so it drops out and A wins.
        assertEquals("Game A", pick())
        // none of the list's packages has a promotion weight: the list's own weights pick; weights of 0 pick none
        Promos.handIn(promo("c.pack", "Game C", 2))
        assertEquals("Game C", pick())
        Promos.handIn(promo("c.pack", "Game C", 0))
        // The only weight is 0, so no pick is made and the load fails with 999999.
        assertEquals("loadFailed 999999", pick())
        Promos.handIn()
        // An empty list fails the same way.
        assertEquals("loadFailed 999999", pick())
        Promos.handIn(promo("a.pack", "Game A", 3))
        NetworkMonitor.onNetworkLost() // offline: ConfigFetcher gives no list
        // Once offline, the weighted A is not reached and the load fails.
        assertEquals("loadFailed 999999", pick())
    }
}
