/*
 * Counts down once per second on a WCustomAdActivity, showing the whole seconds left and, at the
 * end, swapping the countdown for the close button.
 */
package ad.callbacks

import android.os.CountDownTimer
import android.view.View
import com.example.ad_lib.ad.WCustomAdActivity

internal class AdCountdownTimer(@JvmField val activity: WCustomAdActivity, millisInFuture: Long) : CountDownTimer(millisInFuture,
    1000L
) {
    override fun onFinish() {
        if (!activity.isDestroyed) {
            activity.countdownView.visibility = View.INVISIBLE
            activity.closeButton.visibility = View.VISIBLE
        }
    }

    override fun onTick(millisUntilFinished: Long) {
        if (!activity.isDestroyed) {
            // Integer division truncates, so 4500 ms shows 4.
            activity.countdownView.text = (millisUntilFinished / 1000L).toInt().toString()
        }
    }
}
