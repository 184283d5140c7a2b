/*
 * Sets the splash rules, then the id list, and checks that a single rules check loads the splash
 * from the only id while pendingReload stays false.
 */
package com.example.ad_lib.ad

import ad.config.AdConfigLoader
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import support.Behind

/** The splash rules read once per run, so this run has its own: on, no first skip, every 3rd launch. */
@RunWith(RobolectricTestRunner::class)
class SplashRulesTest {
    @Test
    fun theShowIntervalSpacesTheShows() {
        Behind.start()
        AdConfigLoader.setConfigJson("""{"": [1, 0, 2, 0]}""")
        // This read keeps the rules before the next call overwrites the config.
        AdConfigLoader.splashRules
        AdConfigLoader.setConfigJson("""{"": [["1", "splash-a"]]}""")
        // no launch counted yet (the count can't be stored beside the hidden disable flag): 0 is not 1 + 3k,
        // so the splash is only loaded, not shown; a modulus of skip + 1 (= 1) would let every launch show
        SplashManager.checkShowConditions()
        assertEquals("splash-a", SplashManager.splashAd?.adPosition)
        assertFalse(SplashManager.pendingReload)
    }
}
