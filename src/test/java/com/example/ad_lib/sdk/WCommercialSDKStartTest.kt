/*
 * Tests WCommercialSDK's public calls on an SDK that Behind started: a repeated init and
 * registration, the log and splash settings, the online config, the advertising id, and the
 * lifecycle hooks. SDK state carries over between the tests of this class, so setup starts the SDK
 * only while AdsManager is not yet initialized and otherwise reuses Behind's activity.
 */
package com.example.ad_lib.sdk

import ad.callbacks.AdsManager
import ad.config.AdConfigLoader
import analytics.PrefStore
import android.app.Activity
import android.content.pm.PackageManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import support.Behind
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class WCommercialSDKStartTest {

    private lateinit var activity: Activity

    @Before
    fun start() {
        // Reusing the first activity matters because the repeated registration is ignored, so
        // AdsManager keeps pointing at that one.
        activity = if (AdsManager.initialized) Behind.activity else Behind.start()
    }

    @Test
    fun initIsRefusedOnceAndRegisterGoesOnBehindIt() {
        WCommercialSDK.init(RuntimeEnvironment.getApplication()) // a second init does nothing
        assertSame(activity, AdsManager.currentActivity.get())
        assertSame(Behind.callBack, AdsManager.callBack)
        // a second registration does nothing; the callback registered behind the check hears the jobs
        WCommercialSDK.registerSDKCallBack(activity, example.PrintingCallBack())
        WCommercialSDK.hideCardAd()
        assertTrue(Behind.callBack.calls.contains("onCardAdRemoved"))
    }

    @Test
    fun settingsAreWrittenAndReadUnderOneKey() {
        WCommercialSDK.setOpenLog(true)
        assertTrue(AdsManager.isDebugMode())
        WCommercialSDK.setOpenLog(false)
        assertFalse(AdsManager.isDebugMode())
        WCommercialSDK.setSplashAdDisable(true)
        assertTrue(WCommercialSDK.isSplashAdDisable())
        WCommercialSDK.setSplashAdDisable(false)
        assertFalse(WCommercialSDK.isSplashAdDisable())
    }

    @Test
    fun onlineConfigIsTheFetchedJsonElseTheUnreadableAsset() {
        AdConfigLoader.setConfigJson("{\"\": [1, 2, 3]}")
        // A fetched config comes back as the exact string that was set.
        assertEquals("{\"\": [1, 2, 3]}", WCommercialSDK.getOnlineConfig())
        AdConfigLoader.setConfigJson(null)
        assertEquals("", WCommercialSDK.getOnlineConfig())
    }

    @Test
    fun gaIdFallsBackToTheStoredId() {
        // getGaId is expected to return this stored value when no advertising id was fetched in
        // the test.
        PrefStore.getInstance().putString2("", "stored-ad-id")
        assertEquals("stored-ad-id", WCommercialSDK.getGaId())
    }

    @Test
    fun lifecycleCallsReachTheirParts() {
        WCommercialSDK.onResume(activity)
        WCommercialSDK.onPause(activity)
        // An unknown request code is passed with a denial and then with an empty result array;
        // both must return without throwing.
        WCommercialSDK.onRequestPermissionsResult(999, arrayOf(""), intArrayOf(PackageManager.PERMISSION_DENIED))
        WCommercialSDK.onRequestPermissionsResult(999, arrayOf(""), intArrayOf())
        // a Facebook login's answer comes back through onActivityResult
        WCommercialSDK.loginFB()
        WCommercialSDK.onActivityResult(0xface, Activity.RESULT_CANCELED, null)
        assertTrue(Behind.callBack.calls.contains("onFbCancel"))
        // onDestroy cancels the attribution wait, and billing that was never set up is left alone
        AdsManager.startCountdown()
        WCommercialSDK.onDestroy()
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS)
        assertFalse(AdsManager.countdownFinished)
    }
}
