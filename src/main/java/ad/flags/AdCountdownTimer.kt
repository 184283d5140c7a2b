/*
 * Counts down WAIT_MILLIS in one-second ticks that do nothing, then marks the countdown finished
 * and reports a failed Adjust result to AdsManager.callBack if one is set; it runs only after
 * start() is called.
 */
package ad.flags

import ad.callbacks.AdsManager
import android.os.CountDownTimer

/** The wait for Adjust's attribution: when it ends first, the game is told that none came. */
class AdCountdownTimer : CountDownTimer(WAIT_MILLIS, 1000L) {

    override fun onTick(millisUntilFinished: Long) {
    }

    override fun onFinish() {
        AdsManager.markCountdownFinished()
        AdsManager.callBack?.onAdjustCallBack(false)
    }

    companion object {
        const val WAIT_MILLIS = 10000L
    }
}
