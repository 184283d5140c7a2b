/*
 * Loads a native ad with NativeAdLoader from a config holding one id, shows it full screen, and
 * builds NativeAdHostActivity from the intent that show started on Behind's activity. The test
 * then clicks the ad, lets the countdown run on the main looper, closes the host, and compares the
 * listener's whole event sequence.
 */
package com.example.ad_lib.ad

import ad.callback.NativeAdLoader
import ad.config.AdConfigLoader
import android.view.View
import android.widget.FrameLayout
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

@RunWith(RobolectricTestRunner::class)
class NativeAdHostActivityTest {
    @Test
    fun fullScreenNativeAdCountsDownToSkipAndReportsToTheListener() {
        val activity = Behind.start()
        AdConfigLoader.setConfigJson("""{"": [["1", "native-a"]]}""")
        val heard = Heard()
        val loader = NativeAdLoader()
        loader.loadAd("", heard)
        Behind.idle()
        loader.showAd("full")
        val controller = Robolectric.buildActivity(NativeAdHostActivity::class.java, shadowOf(activity).nextStartedActivity).setup()
        val host = controller.get()
        Behind.idle()
        val countdown = host.findViewById<TextView>(R.id.tv_countdown)
        val close = host.findViewById<View>(R.id.iv_close)
        // Exactly one view, the ad, has been added to the host's container.
        assertEquals(1, host.findViewById<FrameLayout>(R.id.fl_ad_contain).childCount)
        assertEquals(listOf(View.VISIBLE, View.INVISIBLE), listOf(countdown.visibility, close.visibility))
        host.findViewById<View>(R.id.ad_call_to_action).performClick()
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS) // 5 s + 1 for a tag other than the hidden one
        assertEquals(listOf(View.INVISIBLE, View.VISIBLE), listOf(countdown.visibility, close.visibility))
        close.performClick()
        assertTrue(host.isFinishing)
        // The controller is taken through pause, stop and destroy so that any callbacks fired on
        // teardown are in the list checked next.
        controller.pause().stop().destroy()
        assertEquals(listOf("started", "loaded", "shown ", "clicked full", "dismissed full", "closed true full"), heard.events)
    }
}
