/*
 * Keeps a weak reference to the resumed activity, fed by the application's lifecycle callbacks,
 * along with a queue of blocks waiting for one. runWhenActivityReady runs a block at once when an
 * activity is resumed; otherwise it queues the block until onActivityResumed drains the queue in
 * order. All queue access happens on the main thread, so no locking is used. init must run before
 * the first activity resumes, or currentActivity stays null until the next resume.
 */
package analytics

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference

/**
 * Main-thread handler of the SDK and the "run on the current activity" helpers.
 * Tracks the resumed activity through the application's lifecycle callbacks; work that waits
 * for an activity is kept until one is resumed. Everything runs on the main looper.
 */
internal object ActivityTracker : Application.ActivityLifecycleCallbacks {

    val handler: Handler = Handler(Looper.getMainLooper())

    val mainHandler: Handler
        get() = handler

    private var registered = false
    /**
     * Weak, so a finished activity can still be garbage collected while referenced here.
     */
    private var resumedActivity: WeakReference<Activity> = WeakReference(null)
    private val pending = ArrayList<() -> Unit>()

    /** The activity now resumed, if any. */
    val currentActivity: Activity?
        get() = resumedActivity.get()

    /** Starts tracking; registers the lifecycle callbacks once. */
    fun init(application: Application) {
        if (registered) return
        registered = true
        application.registerActivityLifecycleCallbacks(this)
    }

    /**
     * Always posts, even when already on the main thread, unlike runOnActivity, which runs inline
     * there.
     */
    fun post(block: () -> Unit) {
        handler.post(block)
    }

    /** Runs the block on the main thread: now when called there, else posted to it. */
    fun runOnActivity(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block()
        } else {
            handler.post(block)
        }
    }

    /** Runs the block on the main thread once an activity is resumed (at once if one is). */
    fun runWhenActivityReady(block: () -> Unit) {
        // The check runs on the main thread, the same thread as onActivityResumed, so a block
        // cannot slip into the queue just after it was drained.
        runOnActivity {
            if (currentActivity != null) {
                block()
            } else {
                pending.add(block)
            }
        }
    }

    fun whenActivityReady(block: () -> Unit) = runWhenActivityReady(block)

    fun runWhenActive(block: () -> Unit) = runWhenActivityReady(block)

    fun runPendingOnRunningActivity(block: () -> Unit) = runWhenActivityReady(block)

    override fun onActivityResumed(activity: Activity) {
        resumedActivity = WeakReference(activity)
        // The queue is copied and cleared before any block runs, so no block can change the list
        // being iterated.
        val ready = ArrayList(pending)
        pending.clear()
        for (block in ready) {
            block()
        }
    }

    override fun onActivityPaused(activity: Activity) {
        // The identity check stops a late pause of an older activity from clearing a newer one
        // that has already resumed.
        if (resumedActivity.get() === activity) {
            resumedActivity = WeakReference(null)
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (resumedActivity.get() === activity) {
            resumedActivity = WeakReference(null)
        }
    }
}
