/*
 * Tests the system share path: the SDK starts a chooser for a result with title and link, and the
 * game hears success when that result is passed back through WCommercialSDK.onActivityResult.
 */
package app

import android.app.Activity
import com.example.ad_lib.sdk.WCommercialSDK
import com.example.ad_lib.sdk.enums.ShareMethod
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import support.Behind

@RunWith(RobolectricTestRunner::class)
class ShareTest {
    private val calls get() = Behind.callBack.calls

    @Test
    fun shareSendsTheTextAndAnswersTheGame() {
        val activity = Behind.start()
        WCommercialSDK.shareMessage("title", "http://127.0.0.1/x", ShareMethod.Type_System)
        val sent = shadowOf(activity).nextStartedActivityForResult
        // The share is started with request code 999999, which onActivityResult later matches.
        assertEquals(999999, sent.requestCode)
        // Title and link are joined with a newline.
        assertEquals("title\nhttp://127.0.0.1/x", sent.intent.getStringExtra(""))
        WCommercialSDK.onActivityResult(999999, Activity.RESULT_OK, null)
        // RESULT_OK with no data reports true and null.
        assertTrue(calls.contains("onShareCallBack true null"))
    }

}
