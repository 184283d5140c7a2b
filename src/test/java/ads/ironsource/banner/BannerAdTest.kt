/*
 * Tests the IronSource banner: the game's request before and after the network starts, the view
 * added to the activity's content with the asked-for gravity, its replacement after a click leaves
 * the app, and its removal on hide. The banner loads through the pool's session, forwarder and
 * reporter, so the view it adds is the one showBannerAd placed.
 */
package ads.ironsource.banner

import ad.callbacks.AdEventReporter
import ad.callbacks.AdLoaderManager
import ad.pool.AdEventForwarder
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.example.ad_lib.sdk.WCommercialSDK
import com.ironsource.mediationsdk.IronSourceBannerLayout
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import support.Ads
import support.Behind

@RunWith(RobolectricTestRunner::class)
class BannerAdTest {

    @Test
    fun theBannerIsAddedToTheContentAtTheTopThenRemoved() {
        val activity = Behind.start()
        Ads.handIn(activity)
        WCommercialSDK.showBannerAd() // IronSource has not started yet
        // The banner request fails at once because the network start is still waiting on the
        // looper.
        assertEquals(listOf("onBannerShowFail "), Behind.callBack.calls)
        Behind.idle()
        // Position 1 asks for the top, which shows up as Gravity.TOP on the layout params.
        WCommercialSDK.showBannerAd(1) // at the top

        // The banner loads into the pool's slot, through its forwarder and reporter.
        val ad = BannerAd()
        ad.loadAd("", AdEventForwarder("", AdLoaderManager.loadedAds[""]!!, AdEventReporter("")))
        Behind.idle()
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        // The banner is added last, so it is the content's last child.
        val first = content.getChildAt(content.childCount - 1) as IronSourceBannerLayout
        assertEquals(Gravity.TOP, (first.layoutParams as FrameLayout.LayoutParams).gravity)

        // a click left the app; the reload replaces the banner
        first.levelPlayBannerListener.onAdLeftApplication(AdInfo())
        // A left-application click followed by a dismissal makes the ad reload, which destroys the
        // old layout and detaches it.
        ad.onAdDismissed()
        Behind.idle()
        assertTrue(first.isDestroyed)
        assertNull(first.parent)
        // The new layout takes the last position.
        val banner = content.getChildAt(content.childCount - 1) as IronSourceBannerLayout

        WCommercialSDK.hideBannerAd()
        assertNull(banner.parent)
        assertEquals("onBannerRemoved", Behind.callBack.calls.last())
    }
}
