/*
 * Boots ExampleApplication and ExampleActivity under Robolectric and, after the main looper has
 * drained, expects init's refusal as the first recorded step and a purchase of a product that does
 * not exist reported to the activity's callback as a failure.
 */
package example

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApplication::class)
class ExampleHostTest {

    @Test
    fun startsTheHostThroughTheRefusedPackageCheck() {
        val activity = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        assertTrue(ExampleActivity.steps.first().startsWith("init -> java.lang.IllegalArgumentException"))
        assertTrue(activity.callBack.calls.any { it.startsWith("onPurchaseFail example.coins 999999 PRODUCT_NOT_EXIST") })
    }
}
