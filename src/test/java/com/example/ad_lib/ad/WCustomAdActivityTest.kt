/*
 * Plays a promo end to end: Promos hands in one entry, WeightedAdRequest loads and shows it, and
 * WCustomAdActivity is built from the intent that show started. The test clicks the call to action
 * and the sponsor icon, advances the main looper through the countdown and the video, closes the
 * ad and checks the listener's events, then rebuilds the activity with its static adConfig
 * cleared.
 */
package com.example.ad_lib.ad

import ad.placement.WeightedAdRequest
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.example.ad_lib.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit
import support.Behind
import support.Heard
import support.Promos
import support.Promos.promo

@RunWith(RobolectricTestRunner::class)
class WCustomAdActivityTest {
    @Test
    fun promoAdPlaysCountsDownAndReportsToTheListener() {
        val activity = Behind.start()
        // With one entry in the list, the weighted pick can only land on Game A.
        Promos.handIn(promo("a.pack", "Game A", 3))
        val heard = Heard()
        val request = WeightedAdRequest()
        request.loadAd("promo", heard)
        request.showAd("inter")
        val controller = Robolectric.buildActivity(WCustomAdActivity::class.java, shadowOf(activity).nextStartedActivity).setup()
        val ad = controller.get()
        val countdown = ad.findViewById<TextView>(R.id.tv_countdown)
        val close = ad.findViewById<View>(R.id.iv_close)
        assertEquals("Game A", ad.findViewById<TextView>(R.id.tv_app_name).text.toString())
        assertEquals(listOf(View.VISIBLE, View.INVISIBLE), listOf(countdown.visibility, close.visibility))

        ad.findViewById<View>(R.id.ad_call_to_action).performClick()
        // The call to action loads the promo's deepLink into the activity's WebView.
        assertEquals("http://127.0.0.1/a.pack", shadowOf(ad.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        ad.findViewById<View>(R.id.iv_sponsor).performClick()
        // The sponsor icon starts an activity for the adPrivacy address that Promos put in the
        // config.
        assertEquals("http://127.0.0.1/privacy", shadowOf(ad).nextStartedActivity.dataString)

        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS) // 5 s + 1 for a tag other than the hidden one
        assertEquals(listOf(View.INVISIBLE, View.VISIBLE), listOf(countdown.visibility, close.visibility))
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS) // the video ends: the end card
        assertEquals(View.VISIBLE, ad.findViewById<View>(R.id.ll_display_view).visibility)
        close.performClick()
        assertTrue(ad.isFinishing)
        controller.pause().stop().destroy()
        assertEquals(listOf("started", "loaded", "shown inter", "clicked inter", "dismissed inter", "closed true inter"), heard.events)

        // recreated after the process was killed, without the config it was started with: it closes
        WCustomAdActivity::class.java.getDeclaredField("adConfig").apply { isAccessible = true }.set(null, null)
        assertTrue(Robolectric.buildActivity(WCustomAdActivity::class.java).create().get().isFinishing)
    }
}
