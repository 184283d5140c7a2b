/*
 * promo writes one promo entry as JSON, deriving the deep link, video address and package name
 * from pack; handIn wraps the entries in a config with a privacy address, parses it with Gson into
 * CustomConfig and sets ConfigFetcher's static config field. Heard records each listener callback
 * as a short string so a test can compare the whole sequence at once.
 */
package support

import ad.placement.ConfigFetcher
import ad.pool.AdCallbackListener
import ad.pool.AdNetworkBase
import com.example.ad_lib.sdk.bean.CustomConfig
import com.google.gson.Gson

/**
 * ConfigFetcher's promo list. Its fetch starts from the config the package check refuses, and the list is private:
 * this puts in what that fetch would have parsed (Gson, as JsonMapper does).
 */
object Promos {
    fun promo(pack: String, name: String, weight: Int) = """{"adDescription":"","adTitle":"","appIconUrl":"",
        "appName":"$name","backgroundUrl":"","bannerUrl":"","deepLink":"http://127.0.0.1/$pack","packName":"$pack",
        "privacyUrl":"","rating":4,"videoUrl":"http://127.0.0.1/$pack.mp4","weight":$weight}"""

    fun handIn(vararg promos: String) {
        // joinToString's default comma separator is what makes the entries a valid JSON array.
        val json = """{"adPrivacy":"http://127.0.0.1/privacy","adCustomList":[${promos.joinToString()}]}"""
        // The field is static, hence set(null, ...), and each call replaces the whole list rather
        // than adding to it.
        ConfigFetcher::class.java.getDeclaredField("config").apply { isAccessible = true }
            .set(null, Gson().fromJson(json, CustomConfig::class.java))
    }
}

/** A network's listener that writes down what it hears. */
class Heard : AdCallbackListener {
    val events = mutableListOf<String>()
    override fun onLoadStarted() { events += "started" }
    override fun onAdLoaded(ad: AdNetworkBase?, loadSeconds: Float?) { events += "loaded" }
    override fun onAdLoadFailed(code: Int?, message: String?, loadSeconds: Float?) { events += "loadFailed $code" }
    override fun onAdShowFailed(code: Int?, message: String, streamName: String) { events += "showFailed $streamName" }
    override fun onAdClosed(closeByAction: Boolean, streamName: String) { events += "closed $closeByAction $streamName" }
    override fun onAdImpression(streamName: String) { events += "shown $streamName" }
    override fun onAdClicked(streamName: String) { events += "clicked $streamName" }
    override fun onAdDismissed(streamName: String) { events += "dismissed $streamName" }
}
