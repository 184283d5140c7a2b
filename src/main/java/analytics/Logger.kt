package analytics

import ad.callbacks.AdsManager
import codec.StringDecoder
import ad.config.AdConfigLoader
import android.util.Log

internal object Logger {
    val tag: String = StringDecoder.decode("", "")

    fun log(msg: String?) {
        log(tag, msg)
    }

    // Outside debug mode, logs are written only when the configured mode is 1
    fun log(tag: String, msg: String?) {
        if (AdsManager.isDebugMode() || AdConfigLoader.configMode == 1) {
            msg?.let {
                Log.d(tag ?: Logger.tag, it, null)
            }
        }
    }
}
