/*
 * Tests ActivityTracker's queue of work that needs an activity. Work is held until an activity
 * resumes and runs at once while one is resumed. Pausing the activity clears the current activity.
 */
package analytics

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ActivityTrackerTest {

    @Test
    fun workWaitsForAResumedActivity() {
        ActivityTracker.init(RuntimeEnvironment.getApplication())
        val ran = mutableListOf<Activity?>()
        ActivityTracker.runWhenActivityReady { ran.add(ActivityTracker.currentActivity) }
        // No activity has resumed yet, so the work is held.
        assertEquals(0, ran.size)
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        // setup() takes the activity through resume, which runs the held work with that activity.
        assertSame(controller.get(), ran.single())
        ActivityTracker.runWhenActivityReady { ran.add(ActivityTracker.currentActivity) }
        // A resumed activity is present, so the work runs immediately.
        assertEquals(2, ran.size)
        controller.pause()
        assertNull(ActivityTracker.currentActivity)
    }
}
