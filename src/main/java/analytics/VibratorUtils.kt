/*
 * Finds the device vibrator, then vibrates for a duration, plays a pattern or cancels. From API 31
 * (VERSION_CODES.S) the default vibrator comes from VibratorManager. Earlier versions cast the
 * system service straight to Vibrator. Each method repeats this lookup instead of caching it.
 */
package analytics

import android.app.Application
import android.os.Build
import android.os.Vibrator
import android.os.VibratorManager
import codec.StringDecoder

internal object VibratorUtils {
    fun vibrate(application: Application, milliseconds: Long) {
        val vibrator: Vibrator
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val vibratorManager =
                application.getSystemService(StringDecoder.decode("", "")) as VibratorManager
            vibrator = vibratorManager.defaultVibrator
        } else
            vibrator =
                application.getSystemService(StringDecoder.decode("", "")) as Vibrator

        vibrator.vibrate(milliseconds)
    }

    fun vibratePattern(application: Application, pattern: LongArray, repeat: Int) {
        // Vibrate
        val vibrator: Vibrator
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val vibratorManager =
                application.getSystemService(StringDecoder.decode("", "")) as VibratorManager
            vibrator = vibratorManager.defaultVibrator
        } else
            vibrator =
                application.getSystemService(StringDecoder.decode("", "")) as Vibrator

        // pattern alternates off and on durations in milliseconds, starting with a delay. repeat
        // is the index to loop from, or -1 to play once, so [0,200,100,200] with -1 buzzes twice.
        vibrator.vibrate(pattern, repeat)
    }

    fun cancelVibration(application: Application) {
        val vibrator: Vibrator
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val vibratorManager =  application.getSystemService(StringDecoder.decode("", "")) as VibratorManager
            vibrator = vibratorManager.defaultVibrator
        } else
            vibrator = application.getSystemService(StringDecoder.decode("", "")) as Vibrator

        // Only cancel is guarded. An exception here is printed and ignored.
        try {
            vibrator.cancel()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
