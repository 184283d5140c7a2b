/*
 * Returns the current width of the activity's default display, in pixels.
 */
package analytics

import android.app.Activity

internal object ScreenUtils {
    fun getScreenWidth(activity: Activity): Int {
        return activity.windowManager.defaultDisplay.width
    }
}
