/*
 * start runs init, analytics setup, activity creation and callback registration in that order and
 * then drains the main looper, leaving activity and callBack for the tests to inspect; idle is
 * also called by tests after later steps.
 */
package support

import analytics.AnalyticsHelper
import android.app.Activity
import com.example.ad_lib.sdk.WCommercialSDK
import com.example.ad_lib.sdk.bean.ThinkingConfig
import example.PrintingCallBack
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/**
 * Starts the SDK as a game does. The package check refuses (it stays in force); tests go on behind it,
 * handing in what the unreadable config would have given through the calls the code itself makes.
 * Each test class runs in its own JVM, so the SDK's singletons start clean once per class.
 */
object Behind {
    val callBack = PrintingCallBack()
    /**
     * Set by start; reading it before start throws UninitializedPropertyAccessException.
     */
    lateinit var activity: Activity

    fun start(): Activity {
        refused { WCommercialSDK.init(RuntimeEnvironment.getApplication()) }
        AnalyticsHelper.initSdk(RuntimeEnvironment.getApplication(), ThinkingConfig("app", "http://127.0.0.1:9"))
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        refused { WCommercialSDK.registerSDKCallBack(activity, callBack) }
        idle()
        return activity
    }

    /** Runs a call that the package check ends with its refusal. */
    fun refused(call: () -> Unit) {
        try {
            call()
            // An AssertionError is not an IllegalArgumentException, so it escapes the catch and
            // fails the test when the call returns normally.
            throw AssertionError("the package check did not refuse")
        } catch (e: IllegalArgumentException) {
        }
    }

    fun idle() = ShadowLooper.idleMainLooper()
}
