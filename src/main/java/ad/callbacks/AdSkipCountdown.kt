/*
 * Counts down a skip delay on a native ad screen, ticking every 1000 ms to show the whole seconds
 * left. When it finishes, it reports dismissal with the ad tag and swaps the countdown text for
 * the close button. Both steps do nothing once the host activity is destroyed.
 */
package ad.callbacks

import android.os.CountDownTimer
import android.view.View
import com.example.ad_lib.ad.NativeAdHostActivity

class AdSkipCountdown(val hostActivity: NativeAdHostActivity, millisInFuture: Long) : CountDownTimer(millisInFuture, 1000) {
    override fun onTick(millisUntilFinished: Long) {
        if (!hostActivity.isDestroyed) {
            // Integer division truncates, so 4500 ms shows 4.
            val seconds: Int = (millisUntilFinished / 1000).toInt()
            NativeAdHostActivity.getCountdownText(hostActivity).setText("$seconds")
        }
    }

    override fun onFinish() {
        if (!hostActivity.isDestroyed) {
            val callback = NativeAdHostActivity.AdHostLauncher.getAdHolder()
                ?.callback
            callback?.onAdDismissed(
                NativeAdHostActivity.AdHostLauncher.getAdTag()
            )

            NativeAdHostActivity.getCountdownText(hostActivity).setVisibility(View.INVISIBLE)
            NativeAdHostActivity.getCloseButton(hostActivity).setVisibility(View.VISIBLE)
        }
    }
}
