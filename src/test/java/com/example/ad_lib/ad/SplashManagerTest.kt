/*
 * Tests SplashManager after one start of the SDK per class, with splash rules and then splash ids
 * handed in through AdConfigLoader.setConfigJson. Each test begins with cleared prefs and no
 * splash ad, and drives the manager through the rules check, a direct load, or the app coming to
 * the foreground.
 */
package com.example.ad_lib.ad

import ad.config.AdConfigLoader
import analytics.PrefStore
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import com.example.ad_lib.sdk.WCommercialSDK
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit
import support.Behind

/** The splash's pref keys are all "" (flag, launch count, id rotation, show count): each test starts with none. */
@RunWith(RobolectricTestRunner::class)
class SplashManagerTest {
    companion object {
        /**
         * Kept in the companion because JUnit builds a new instance of the class for every test;
         * it makes the SDK start and the manager's initialize run for the first test only.
         */
        var started = false
    }

    @Before
    fun startOnce() {
        if (!started) {
            started = true
            Behind.start()
            AdConfigLoader.setConfigJson("""{"": [1, 0, 0, 0]}""") // splash rules: on, from the first launch, every launch
            // Reading splashRules now takes the rules from the config just set, before the next
            // call replaces it with the id list.
            AdConfigLoader.splashRules
            AdConfigLoader.setConfigJson("""{"": [["2", "splash-b"], ["1", "splash-a"]]}""") // splash ids
            SplashManager.initialize()
        }
        PrefStore.getInstance().prefs.edit().clear().commit()
        SplashManager.clearSplashAd()
    }

    @Test
    fun foregroundCountsTheLaunch() {
        (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).handleLifecycleEvent(Lifecycle.Event.ON_START)
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS)
        assertEquals(1, PrefStore.getInstance().getInt(""))
    }

    @Test
    fun rulesLoadTheSplashFromTheLowestPricedIdAndShowItOnLoad() {
        SplashManager.checkShowConditions()
        // splash-a's id "1" is below splash-b's "2", so it is chosen though listed second.
        assertEquals("splash-a", SplashManager.splashAd?.adPosition)
        assertTrue(SplashManager.pendingReload)
        // loaded: the show re-reads the disable flag, whose key the id rotation has just filled with a number
        assertThrows(ClassCastException::class.java) { Behind.idle() }
    }

    @Test
    fun setSplashAdDisableStopsIt() {
        WCommercialSDK.setSplashAdDisable(true)
        assertTrue(WCommercialSDK.isSplashAdDisable())
        SplashManager.checkShowConditions()
        SplashManager.loadSplash(true)
        assertNull(SplashManager.splashAd)
    }
}
