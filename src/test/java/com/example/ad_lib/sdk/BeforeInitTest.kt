/*
 * Nothing in this class calls init, so each call meets an SDK that was never started; the test
 * passes as long as none of them throws, and getGaId gives an empty string.
 */
package com.example.ad_lib.sdk

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BeforeInitTest {

    @Test
    fun callsBeforeInitOnlyLog() {
        WCommercialSDK.setOpenLog(true)
        assertEquals("", WCommercialSDK.getGaId())
        WCommercialSDK.vibrate(10L)
        WCommercialSDK.vibrateCancel()
        WCommercialSDK.registerSDKCallBack(android.app.Activity(), example.PrintingCallBack())
    }
}
