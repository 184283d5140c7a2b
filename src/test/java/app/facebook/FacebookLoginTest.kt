/*
 * Runs three Facebook logins through WCommercialSDK after Behind has started it: one answered with
 * a failure, one accepted while no Graph answer is set, and one whose Graph answers are set
 * through GraphRequest.setResponse beforehand. Outcomes are read from the calls recorded by
 * Behind's callback and from getFaceBookInfo.
 */
package app.facebook

import android.app.Activity
import android.content.Intent
import com.example.ad_lib.sdk.WCommercialSDK
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import support.Behind

@RunWith(RobolectricTestRunner::class)
class FacebookLoginTest {

    /**
     * Both kinds of answer carry the same token and error extras and the same request code, so
     * only the result code tells them apart.
     */
    private fun answer(ok: Boolean) = WCommercialSDK.onActivityResult(
        0xface, if (ok) Activity.RESULT_OK else Activity.RESULT_FIRST_USER,
        Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "token").putExtra(LoginManager.EXTRA_ERROR, "denied")
    )

    @Test
    fun loginFetchesTheUserAndKeepsIt() {
        Behind.start()
        assertNull(WCommercialSDK.getFaceBookInfo())
        WCommercialSDK.loginFB()
        answer(false)
        assertTrue(Behind.callBack.calls.contains("onFbError denied"))
        WCommercialSDK.loginFB()
        answer(true) // the Graph has no answer for "me": the request fails
        Behind.idle()
        assertEquals("onFbError ", Behind.callBack.calls.last())

        // every key is hidden (""), so the Graph answers nest under ""
        val me = JSONObject().put("", JSONObject().put("", JSONObject().put("", "http://127.0.0.1/me.png")))
        GraphRequest.setResponse("me", me)
        val id = me.optString("")
        GraphRequest.setResponse(id, JSONObject().put("", JSONObject().put("", "http://127.0.0.1/avatar.png")))
        WCommercialSDK.loginFB()
        answer(true)
        Behind.idle()
        assertTrue(Behind.callBack.calls.any { it.startsWith("onFbSuccess") })
        // The !! turns a missing info into a NullPointerException, so a success that kept nothing
        // fails here.
        val info = WCommercialSDK.getFaceBookInfo()!!
        assertEquals(id, info.id)
        assertEquals("http://127.0.0.1/avatar.png", info.avatarUrl)
    }
}
