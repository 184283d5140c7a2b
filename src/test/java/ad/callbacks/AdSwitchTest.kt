/*
 * Drives the card-ad path end to end: the card rules come from the config, a promo list is handed
 * in, and AdSwitch picks one promo by weight and lays it out as a card in the activity's content
 * view. After the show request, the test calls AdSwitch.isCardReady and then showCard, and runs
 * the looper before it checks the view. Banner requests and card hides are linked: a banner asked
 * for while nothing was ready is asked for again once the card goes, and only once.
 */
package ad.callbacks

import ad.config.AdConfigLoader
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.example.ad_lib.R
import com.example.ad_lib.sdk.WCommercialSDK
import com.example.ad_lib.sdk.bean.WCardAdSize
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit
import support.Behind
import support.Promos
import support.Promos.promo

@RunWith(RobolectricTestRunner::class)
class AdSwitchTest {
    @Test
    fun showCardAdLaysOutThePromoCardHidesItAndRestoresTheBanner() {
        val activity = Behind.start()
        val calls = Behind.callBack.calls
        // card rules: on, no first delay, interval or cap, no hide on click, hide after 3 s
        AdConfigLoader.setConfigJson("""{"": [1, 0, 0, 0, 0, 1, 3]}""")
        // Weights 0 and 3 leave Game B as the only pick with any chance, so the headline check
        // below is deterministic.
        Promos.handIn(promo("a.pack", "Game A", 0), promo("b.pack", "Game B", 3))
        WCommercialSDK.showBannerAd() // asked for; nothing ready
        // The banner request is made first so that it is still pending when the card is removed
        // further down.
        Behind.refused { WCommercialSDK.showCardAd(WCardAdSize.SIZE300X250, 10, 20, 30, 40, 90f) }
        // the rules pass; every card id names the hidden "", which AdShowManager reads as the app-open slot: empty
        assertEquals(listOf("onBannerShowFail ", "onCardAdShowFail "), calls)

        // the promo card, as AdShowManager shows it under its own name: weighted pick, laid out as asked
        AdSwitch.isCardReady()
        // isCardReady runs before showCard, as the show needs the pick it makes.
        AdSwitch.showCard()
        Behind.idle()
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        val card = content.getChildAt(0)
        val lp = card.layoutParams as FrameLayout.LayoutParams
        assertEquals(listOf(10, 20, 30, 40), listOf(lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin))
        // The card fills the display width and keeps the 300x250 ratio with integer division, so a
        // 320-pixel-wide display would give 250 * 320 / 300 = 266.
        assertEquals(250 * activity.windowManager.defaultDisplay.width / 300, lp.height)
        assertEquals(90f, card.rotation)
        assertEquals("Game B", card.findViewById<TextView>(R.id.ad_headline).text.toString())
        assertEquals("onCardAdShow", calls.last())

        calls.clear()
        WCommercialSDK.hideCardAd()
        assertEquals(0, content.childCount)
        assertEquals(listOf("onCardAdRemoved", "onBannerShowFail "), calls) // the banner asked for again

        AdSwitch.isCardReady()
        AdSwitch.showCard()
        Behind.idle()
        assertEquals(1, content.childCount)
        calls.clear()
        // The last config value, 3, is the number of seconds before the card hides itself; idling
        // those 3 seconds must remove it.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS) // its countdown
        assertEquals(0, content.childCount)
        assertFalse(calls.contains("onBannerShowFail ")) // the banner came back once: nothing is pending

        // promotion weights that name none of the list's packages: the list's own weights pick
        AdConfigLoader.setConfigJson("""{"": [["4", "c.pack"]]}""")
        // c.pack is not in the list, so a.pack's own weight of 2 makes a card ready.
        Promos.handIn(promo("a.pack", "Game A", 2))
        assertTrue(AdSwitch.isCardReady())
    }
}
