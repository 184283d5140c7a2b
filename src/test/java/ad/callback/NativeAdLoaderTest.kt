/*
 * Runs a native card end to end under Robolectric. It loads from the configured native id, shows
 * the card in the activity's content view and clicks its call-to-action. It then checks the
 * loader's listener events, and the host callbacks both before and after the timed removal.
 */
package ad.callback

import ad.config.AdConfigLoader
import android.view.View
import android.view.ViewGroup
import com.example.ad_lib.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit
import support.Behind
import support.Heard

@RunWith(RobolectricTestRunner::class)
class NativeAdLoaderTest {
    @Test
    fun theAdMobNativeCardShowsAndAClickHidesIt() {
        val activity = Behind.start()
        AdConfigLoader.setConfigJson("""{"": [1, 0, 0, 0, 1]}""") // card rules: [4] = 1 hides the card 2 s after a click
        // Read while the first config is the one set.
        AdConfigLoader.cardRules
        AdConfigLoader.setConfigJson("""{"": [["1", "native-a"]]}""") // native ids
        val heard = Heard()
        val loader = NativeAdLoader()
        loader.loadAd("", heard)
        Behind.idle()
        assertEquals("native-a", loader.adPosition)
        loader.showAd("") // the hidden card placement
        Behind.idle()
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        assertEquals(1, content.childCount)
        assertEquals(listOf("onCardAdShow"), Behind.callBack.calls)
        content.findViewById<View>(R.id.ad_call_to_action).performClick()
        assertEquals(listOf("started", "loaded", "shown ", "clicked "), heard.events)
        // Advances the main looper by two seconds so the delayed removal runs.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertEquals(0, content.childCount)
        assertEquals(listOf("onCardAdShow", "onCardAdRemoved"), Behind.callBack.calls)
    }
}
