/*
 * Downloads a per-app ad configuration over HTTP and caches it in memory for the other ad classes.
 * fetchConfig builds a URL around the trimmed app name from AdsManager's request config and sends
 * it asynchronously. On a 200 response it parses the JSON into config and records lastFetchTime;
 * on an IOException it schedules itself again after a growing delay. adCustomList and adPrivacy
 * only read the cached config, so they return null until a fetch has succeeded.
 */
package ad.placement

import ad.callbacks.AdsManager
import ad.flags.NetworkMonitor
import analytics.ActivityTracker
import analytics.JsonMapper
import analytics.Logger
import com.example.ad_lib.sdk.bean.CustomAdConfig
import com.example.ad_lib.sdk.bean.CustomConfig
import decoder.StringDecoder
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlin.math.pow
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

object ConfigFetcher {
    private val httpClient =
        OkHttpClient.Builder()
            .connectTimeout(5L, TimeUnit.SECONDS)
            .writeTimeout(5L, TimeUnit.SECONDS)
            .readTimeout(5L, TimeUnit.SECONDS)
            .callTimeout(10L, TimeUnit.SECONDS)
            .build()
    /**
     * Millisecond timestamp of the last successful parse; its start value of 0, together with a
     * null config, makes the first call always fetch.
     */
    private var lastFetchTime: Long = 0
    private var config: CustomConfig? = null
    /**
     * Returns the cached list only while the network is connected and the list is non-empty, so
     * callers see offline and empty the same way, as null.
     */
    val adCustomList: List<CustomAdConfig>?
        get() {
            if (NetworkMonitor.connected) {
                Logger.log(Logger.tag, StringDecoder.decode("", ""))
                if (config?.adCustomList?.isNotEmpty() == true) {
                    return config?.adCustomList
                }
            }
            Logger.log(Logger.tag, StringDecoder.decode("", ""))
            return null
        }
    val adPrivacy: String?
        get() = config?.adPrivacy

    fun fetchConfig() {
        // A loaded config is reused for 30 minutes
        if (System.currentTimeMillis() - lastFetchTime < 1800000L && config != null) return
        // Without a loaded request config nothing is sent and no retry is scheduled; the branch
        // only logs.
        val requestConfig = AdsManager.loadConfig()?.requestConfig
        if (requestConfig != null) {
            val packName = requestConfig.app_name.trim()
            val url = StringDecoder.decode("", "") + packName + StringDecoder.decode("", "")
            val request =
                Request.Builder()
                    .url(url)
                    .get()
                    .build()
            // enqueue returns at once and the callbacks run later on OkHttp's thread, so
            // fetchConfig returns before config changes.
            httpClient.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    // Example: the first failure gives 2^1 = 2 s, the second 4 s, and the sixth
                    // and every later one 64 s.
                    retryCount++
                    // Exponential backoff: 2^retryCount seconds, capped at 2^6
                    val delayMillis = TimeUnit.SECONDS.toMillis(2.0.pow(min(6.0, retryCount)).toLong())
                    // The retry re-enters fetchConfig, so the 30-minute cache check runs again
                    // before any new request.
                    ActivityTracker.handler.postDelayed({ fetchConfig() }, delayMillis)
                }

                override fun onResponse(call: Call, response: Response) {
                    if (response.code == 200) {
                        // The counter is reset only on 200; other status codes neither retry nor
                        // reset the backoff.
                        retryCount = 0.0
                        val bytes = response.body?.bytes()
                        if (bytes != null) {
                            lastFetchTime = System.currentTimeMillis()
                            config = JsonMapper.fromJson(String(bytes), CustomConfig::class.java)
                            val hostPackage = AdsManager.application.packageName
                            // Never promote the host app itself
                            config?.adCustomList = config?.adCustomList?.filterNot { s: CustomAdConfig -> hostPackage == s.packName }
                            Logger.log(StringDecoder.decode("", "") + config)
                        }
                    }
                    // Runs for every response, including non-200 ones.
                    response.close()
                }
            })
        } else {
            Logger.log(StringDecoder.decode("", ""))
        }
    }

    private var retryCount = 0.0
}
