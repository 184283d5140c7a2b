/*
 * Tests the SDK's service bridges to the game callback: review, push token and permission, Adjust
 * attribution and events, analytics events and user properties, and vibration. The setup starts
 * the SDK once and reuses its activity after that, because AdsManager stays initialized across
 * tests.
 */
package app

import ad.callbacks.AdsManager
import analytics.AnalyticsHelper
import android.app.Activity
import android.content.Intent
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAttribution
import com.adjust.sdk.AdjustEvent
import com.example.ad_lib.firebase.MyFirebaseMessagingService
import com.example.ad_lib.sdk.AdjustTrackUtils
import com.example.ad_lib.sdk.StatisticsUtils
import com.example.ad_lib.sdk.WCommercialSDK
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import support.Behind
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ServicesTest {

    private lateinit var activity: Activity
    private val calls get() = Behind.callBack.calls

    @Before
    fun start() {
        // Initialization runs once, so later tests take the activity Behind kept.
        activity = if (AdsManager.initialized) Behind.activity else Behind.start()
    }

    @Test
    fun reviewWithoutThePlayStoreTellsTheGameWhy() {
        WCommercialSDK.requestReview(activity)
        Behind.idle()
        // The failure text names the Play Store as the reason.
        assertTrue(calls.any { it.startsWith("onReviewTriggerFail") && it.contains("Play Store") })
    }

    @Test
    fun pushTokenAndPermissionReachTheGame() {
        WCommercialSDK.requestFCMToken()
        Behind.idle()
        // The token callback carries success, a token without spaces, and null.
        assertTrue(calls.any { it.matches(Regex("onFCMTokenCallBack true \\S+ null")) })
        val tap = Intent("open")
        WCommercialSDK.initFirebaseMessage(activity, tap)
        // The permission request is posted 1.8 s later, so it throws only on the final
        // millisecond.
        ShadowLooper.idleMainLooper(1799, TimeUnit.MILLISECONDS)
        // after 1.8 s the permission is asked for by its hidden name, which Android refuses
        assertThrows(IllegalArgumentException::class.java) { ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS) }
        // The tap intent is kept as pendingIntent even though the permission step threw.
        assertSame(tap, AdsManager.pendingIntent)
        Robolectric.setupService(MyFirebaseMessagingService::class.java).onNewToken("new-token")
        // A new token from the messaging service is forwarded to the game the same way.
        assertTrue(calls.contains("onFCMTokenCallBack true new-token null"))
    }

    @Test
    fun attributionWaitEndsFirstThenAttributionGivesTheCampaign() {
        AdsManager.startCountdown()
        // 11 s covers the attribution wait, which ends with false.
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS)
        assertTrue(calls.contains("onAdjustCallBack false"))
        Adjust.deliverAttribution(AdjustAttribution().apply { campaign = "summer"; creative = "ad" })
        AdsManager.onAttributionChanged(Adjust.getAttribution())
        // Once the wait has reported, later attribution does not report true, but the campaign is
        // still stored.
        assertFalse(calls.contains("onAdjustCallBack true"))
        assertEquals("summer", WCommercialSDK.getUserPropertyCampaign())
        val event = AdjustEvent("token")
        AdjustTrackUtils.trackEvent(event)
        // AdjustTrackUtils passes the event object through unchanged.
        assertSame(event, Adjust.getTrackedEvents().last())
    }

    @Test
    fun analyticsEventsReachTheTracker() {
        StatisticsUtils.trackEvent("key", "{\"a\": 1}")
        StatisticsUtils.trackLevelWin(7)
        StatisticsUtils.trackUserProperty("{\"vip\": true}")
        val events = AnalyticsHelper.sdk!!.trackedEvents
        // The custom event is second to last because the level-win event follows it.
        assertEquals(1, events[events.size - 2].properties.getInt("a"))
        // Level 7 is reported as 100007.
        assertEquals(100007, events.last().properties.getInt(""))
        assertTrue(AnalyticsHelper.sdk!!.userProperties.getBoolean("vip"))
    }

    @Test
    fun vibrateAfterInitMeetsTheHiddenServiceName() {
        // Vibration after init throws a NullPointerException.
        assertThrows(NullPointerException::class.java) { WCommercialSDK.vibrate(10L) }
    }
}
