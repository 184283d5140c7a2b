/*
 * Holds ad placement configuration in one shared object and keeps it as a cached JSON string in
 * configJson. Each public getter parses its own list lazily from that string, and
 * readAssetConfig() fills the string from a bundled asset the first time. fetchConfig() sends a
 * throttled GET to a remote endpoint. On a 200 it replaces the cached string with a nested object
 * from the reply, or with the asset if that object can't be read, and then re-runs every parser.
 * Network failures schedule a retry with growing delays on ActivityTracker.handler.
 */
package ad.config

import ad.callbacks.AdsManager
import codec.StringDecoder
import analytics.ActivityTracker
import analytics.AnalyticsHelper
import analytics.JsonMapper
import analytics.Logger
import android.content.Context
import com.example.ad_lib.sdk.bean.NativeIdBean
import com.example.ad_lib.sdk.bean.NativeIdList
import com.example.ad_lib.sdk.bean.PromotionBean
import com.example.ad_lib.sdk.bean.PromotionWeightList
import com.example.ad_lib.sdk.bean.RequestConfig
import com.example.ad_lib.sdk.bean.SDKConfig
import com.example.ad_lib.sdk.bean.SplashIdBean
import com.example.ad_lib.sdk.bean.SplashIdList
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlin.math.pow
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject

object AdConfigLoader {
    //settings
    private var mode = 1
    private var switchValue = 0
    /**
     * Has no lazy getter, so it stays null until loadTypeIds runs, either from a successful fetch
     * or from an outside caller.
     */
    var interstitialRules: ArrayList<Int>? = null
    private var otherIds: ArrayList<Int>? = null
    private var adIds: ArrayList<Int>? = null
    private var splashIdBeans: ArrayList<SplashIdBean>? = null
    private var nativeIdBeans: ArrayList<NativeIdBean>? = null
    private var sequenceIds: ArrayList<Int>? = null
    private var listIds: ArrayList<Int>? = null
    private var promotionBeans: ArrayList<PromotionBean>? = null
    private var latestIds: ArrayList<Int>? = null
    /**
     * Shared source for every loader. It holds either the asset text or the extracted remote
     * object, and the getters read whichever was stored last.
     */
    private var configJson: String? = null
    /**
     * Set only after an HTTP 200, so failed or non-200 attempts do not start the 30-minute
     * throttle window.
     */
    private var lastFetchTime: Long = 0
    /**
     * Kept as a Double so it can be passed straight to pow() when computing the backoff delay.
     */
    private var retryCount = 0.0
    /**
     * Guards against overlapping requests and is cleared at the start of both OkHttp callbacks.
     */
    private var fetching = false
    /**
     * Each connect, write and read phase may take at most 5 seconds, and the whole call is cut off
     * at 10 seconds.
     */
    private val httpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(5, TimeUnit.SECONDS)
        .writeTimeout(5, TimeUnit.SECONDS)
        .readTimeout(5, TimeUnit.SECONDS)
        .callTimeout(10, TimeUnit.SECONDS)
        .build()

    /**
     * These getters test only for null, so a parsed empty list is kept and never reloaded. The
     * promotion, splash and native getters also reload when their list is empty.
     */
    val cardOrder: ArrayList<Int>?
        get() {
            if (otherIds == null) {
                loadOtherIds(readAssetConfig())
            }
            return otherIds
        }

    val interstitialOrder: ArrayList<Int>?
        get() {
            if (sequenceIds == null) {
                loadSequenceIds(readAssetConfig())
            }
            return sequenceIds
        }

    val splashRules: ArrayList<Int>?
        get() {
            if (adIds == null) {
                loadAdIds(readAssetConfig())
            }
            return adIds
        }

    val rewardOrder: ArrayList<Int>?
        get() {
            if (listIds == null) {
                loadListIds(readAssetConfig())
            }
            return listIds
        }

    val configMode: Int
        get() = mode

    /**
     * Reloads whenever the list is empty, so a config with no usable pairs is parsed again on
     * every access.
     */
    val promotions: ArrayList<PromotionBean>?
        get() {
            if (promotionBeans.isNullOrEmpty()) {
                loadPromotions(readAssetConfig())
            }
            return promotionBeans
        }

    val configSwitch: Int
        get() = switchValue

    /**
     * Returns beans sorted by ascending floorPrice, or null if no config has produced any yet.
     */
    fun getSplashIds(): ArrayList<SplashIdBean>? {
        if (splashIdBeans.isNullOrEmpty()) {
            loadSplashIds(readAssetConfig())
        }
        return splashIdBeans
    }

    val nativeIds: ArrayList<NativeIdBean>?
        get() {
            if (nativeIdBeans.isNullOrEmpty()) {
                loadNativeIds(readAssetConfig())
            }
            return nativeIdBeans
        }

    val cardRules: ArrayList<Int>?
        get() {
            if (latestIds == null) {
                loadLatestIds(readAssetConfig())
            }
            return latestIds
        }


    /**
     * May be called repeatedly. It returns at once while a request is in flight or while less than
     * 30 minutes have passed since the last HTTP 200.
     */
    fun fetchConfig() {
        if (fetching) return
        val now = System.currentTimeMillis()
        if ((now - lastFetchTime) < 1800000L) return // 30 mins
        fetching = true
        // Without a request config from AdsManager, no request is sent and the in-flight flag is
        // reset in the else branch.
        val config: SDKConfig? = AdsManager.loadConfig()
        val body: RequestConfig? = config?.requestConfig
        if (body != null) {
            val url1: String = StringDecoder.decode("", "")
            val map = HashMap<String, String>()
            // If the package lookup throws, the version parameter is sent as an empty string
            // instead of aborting the fetch.
            map.put(
                StringDecoder.decode("", ""), AdsManager.application.let { context ->
                    val packageManager = context.packageManager
                    try {
                        packageManager.getPackageInfo(context.packageName, 0).versionName
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ""
                    }
                })
            map.put(
                StringDecoder.decode("", ""), body.app_name.trim()
            )

            // Logs the same two values that go into the query map, looking the version up a second
            // time.
            Logger.log(
                StringDecoder.decode("", "") + AdsManager.application.let { context ->
                    val packageManager = context.packageManager
                    try {
                        packageManager.getPackageInfo(context.packageName, 0).versionName
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ""
                    }
                } + StringDecoder.decode("", "") + body.app_name.trim()
            )

            val sb = StringBuilder()
            sb.append("$url1?")
            // Keys come out in HashMap order, which is unspecified, so parameter order in the URL
            // is not fixed. Each pair is followed by a separator.
            if (!map.isEmpty()) {

                for (key in map.keys) {
                    sb.append(key).append(StringDecoder.decode("", ""))
                        .append(
                            map[key]
                        ).append(StringDecoder.decode("", ""))
                }
            }
            // drop the trailing separator
            sb.deleteCharAt(sb.length - 1)
            val fullUrl = sb.toString()

            // The final character removed just above is the separator after the last pair. With an
            // empty map it would have been the '?'.
            val requestBuilder = Request.Builder().url(
                fullUrl
            ).get()
            httpClient.newCall(requestBuilder.build()).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    Logger.log(StringDecoder.decode("", "") + e.message)
                    clearFetching()
                    // The retry count grows without limit, but the exponent is capped. Counts 1, 2
                    // and 3 give 2 s, 4 s and 8 s, and any count from 6 upward gives 64 s.
                    setRetryCount(getRetryCount() + 1.0)
                    // exponential backoff, capped at 2^6 seconds
                    val delayMs =
                        TimeUnit.SECONDS.toMillis(2.0.pow(min(6.0, getRetryCount())).toLong())
                    // The retry goes back through fetchConfig, so it still passes the in-flight
                    // and throttle checks. It is posted to a handler because this callback runs on
                    // an OkHttp thread.
                    ActivityTracker.handler.postDelayed({
                        fetchConfig()
                    }, delayMs)
                }
                override fun onResponse(call: Call, response: Response) {
                    clearFetching()
                    // A non-200 reply neither schedules a retry nor updates lastFetchTime, so the
                    // next external call may fetch again at once.
                    if (response.code == 200) {
                        setLastFetchTime(System.currentTimeMillis())
                        setRetryCount(0.0)

                        response.body?.let {
                            var res: String? = null
                            // Decodes the body with the platform default charset.
                            val raw = String(it.bytes())
                            try {
                                // Keeps only one nested object from the reply. If the reply is not
                                // JSON or lacks that key, res stays null.
                                res = JSONObject(raw).getJSONObject(
                                    StringDecoder.decode("", "")
                                ).toString()
                            } catch (e: java.lang.Exception) {
                                e.printStackTrace()
                            }

                            // A null here makes readAssetConfig below reload the asset into
                            // configJson, so the parsers then run on the bundled config.
                            setConfigJson(res)
                            val config = getConfigJson()
                            // fall back to the bundled asset config
                            if (config.isNullOrEmpty()) {
                                readAssetConfig()
                            }
                            // Each parser only overwrites its field when parsing succeeds. A
                            // missing or malformed section therefore leaves the previous value in
                            // place.
                            applyConfig(getConfigJson())
                            setTypeIds(getConfigJson())
                            setAdIds(getConfigJson())
                            setSplashIds(getConfigJson())
                            setNativeIds(getConfigJson())
                            setSequenceIds(getConfigJson())
                            setListIds(getConfigJson())
                            setPromotions(getConfigJson())
                            setOtherIds(getConfigJson())
                            setLatestIds(getConfigJson())

                            Logger.log(StringDecoder.decode("", "") + getConfigJson())
                        }
                    }
                    // Runs for every reply code once the body has been handled.
                    response.close()
                }
            })
        } else {
            // Resets the flag that was set just before AdsManager.loadConfig(), so a later call
            // can try again.
            fetching = false
        }
    }

    /**
     * Like the other set* helpers, this only delegates to the matching load* parser.
     */
    private fun setAdIds(configJson: String?) {
        loadAdIds(configJson)
    }


    private fun setTypeIds(configJson: String?) {
        loadTypeIds(configJson)
    }

    private fun setNativeIds(configJson: String?) {
        loadNativeIds(configJson)
    }

    private fun setSequenceIds(configJson: String?) {
        loadSequenceIds(configJson)
    }

    private fun setPromotions(configJson: String?) {
        loadPromotions(configJson)
    }

    private fun setListIds(configJson: String?) {
        loadListIds(configJson)
    }

    private fun setSplashIds(configJson: String?) {
        loadSplashIds(configJson)
    }


    private fun setLastFetchTime(v: Long) {
        lastFetchTime = v
    }

    private fun setRetryCount(v: Double) {
        retryCount = v
    }

    private fun setOtherIds(configJson: String?) {
        loadOtherIds(configJson)
    }

    private fun setLatestIds(configJson: String?) {
        loadLatestIds(configJson)
    }

    /**
     * Reads an array of pairs. Each pair becomes a bean, with the first element converted to a
     * Float floor price and the second element kept as is.
     */
    private fun loadSplashIds(configJson: String?) {
        if (configJson.isNullOrEmpty()) return
        try {
            val json = JSONObject(configJson)
            val jsonArray =
                JsonMapper.parse(
                    json.getJSONArray(StringDecoder.decode("", ""))
                        .toString(), SplashIdList::class.java
                )
            if (!jsonArray.isNullOrEmpty()) {
                val list = ArrayList<SplashIdBean>()

                for (ids in jsonArray) {
                    // Entries without exactly two elements are skipped silently rather than
                    // failing the whole list.
                    if (ids.size == 2) {
                        list.add(SplashIdBean(ids[0].toFloat(), ids[1]))
                    }
                }
                // Sorts in ascending price order. For example, pairs with prices 2.5 and 1.0 end
                // up ordered 1.0 then 2.5.
                val sortedList = list.sortedWith(Comparator { o1, o2 ->
                    compareValues(
                        o1.floorPrice,
                        o2.floorPrice
                    )
                })
                splashIdBeans = ArrayList(sortedList)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Any exception, including a missing key or a non-Int element, is swallowed without a trace,
     * and interstitialRules keeps its old value.
     */
    fun loadTypeIds(configJson: String?) {
        if (configJson.isNullOrEmpty()) return
        try {
            val json = JSONObject(configJson)
            val jsonArray =
                json.getJSONArray(StringDecoder.decode("", ""))
            val list = ArrayList<Int>()
            // The `as Int` cast throws for elements that JSONObject parsed as Long, Double or
            // String. In that case the whole list is dropped, not just the bad element.
            for (i in 0..<jsonArray.length()) list.add(jsonArray.get(i) as Int)

            interstitialRules = list
        } catch (e: java.lang.Exception) {
        }
    }

    /**
     * Uses the same pattern as the other Int-list loaders: build a fresh list and assign it only
     * after every element casts to Int.
     */
    private fun loadOtherIds(configJson: String?) {
        if (configJson.isNullOrEmpty()) return
        try {
            val json = JSONObject(configJson)
            val jsonArray =
                json.getJSONArray(StringDecoder.decode("", ""))
            val list = ArrayList<Int>()
            for (i in 0..<jsonArray.length()) list.add(jsonArray.get(i) as Int)

            otherIds = list
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    private fun loadLatestIds(configJson: String?) {
        if (configJson.isNullOrEmpty()) return
        try {
            val json = JSONObject(configJson)
            val jsonArray =
                json.getJSONArray(StringDecoder.decode("", ""))
            val list = ArrayList<Int>()
            for (i in 0..<jsonArray.length()) list.add(jsonArray.get(i) as Int)
            latestIds = list
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The two values are read in separate try blocks, so a missing key resets only its own value
     * to the default.
     */
    private fun applyConfig(assets: String?) {
        if (assets.isNullOrEmpty()) {
            return
        }
        try {
            val json = JSONObject(assets)
            mode = json.getInt(StringDecoder.decode("", ""))
        } catch (e: java.lang.Exception) {
            mode = 1
            e.printStackTrace()
        }
        try {
            val json = JSONObject(assets)
            switchValue =
                json.getInt(StringDecoder.decode("", ""))
        } catch (e: java.lang.Exception) {
            switchValue = 0
            e.printStackTrace()
        }
        // Runs after every successful apply, whether or not either integer was found.
        AnalyticsHelper.enableLogging()
    }

    private fun loadAdIds(configJson: String?) {
        if (configJson.isNullOrEmpty()) return
        try {
            val json = JSONObject(configJson)
            val jsonArray =
                json.getJSONArray(StringDecoder.decode("", ""))
            val list = ArrayList<Int>()
            for (i in 0..<jsonArray.length()) list.add(jsonArray.get(i) as Int)

            adIds = list
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    private fun loadSequenceIds(configJson: String?) {
        if (configJson.isNullOrEmpty()) return
        try {
            val json = JSONObject(configJson)
            val jsonArray =
                json.getJSONArray(StringDecoder.decode("", ""))
            val list = ArrayList<Int>()
            for (i in 0..<jsonArray.length()) list.add(jsonArray.get(i) as Int)
            sequenceIds = list
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    private fun loadListIds(configJson: String?) {
        if (configJson.isNullOrEmpty()) return
        try {
            val json = JSONObject(configJson)
            val jsonArray = json.getJSONArray(StringDecoder.decode("", ""))
            val list = ArrayList<Int>()
            for (i in 0..<jsonArray.length()) list.add(jsonArray.get(i) as Int)
            listIds = list
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Pairs map to PromotionBean(weight, value) and are sorted by ascending weight. An empty
     * parsed array leaves promotionBeans unchanged.
     */
    private fun loadPromotions(configJson: String?) {
        if (configJson.isNullOrEmpty()) return
        try {
            val json = JSONObject(configJson)
            val jsonArray =
                JsonMapper.parse(
                    json.getJSONArray(StringDecoder.decode("", ""))
                        .toString(), PromotionWeightList::class.java
                )
            if (jsonArray.isNullOrEmpty()) {
                return
            }
            val list = ArrayList<PromotionBean>()
            for (ids in jsonArray) {
                if (ids.size == 2) {
                    // The first element becomes a Double weight. Pairs of any other length are
                    // ignored.
                    list.add(PromotionBean(ids[0].toDouble(), ids[1]))
                }
            }
            val sorted = list.sortedWith(Comparator { o1, o2 ->
                compareValues(
                    o1.weight,
                    o2.weight
                )
            })
            promotionBeans = ArrayList(sorted)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Public counterpart of loadSplashIds with the same pair rules: exactly two elements, a Float
     * floor price, ascending sort, and the field left unchanged on empty input.
     */
    fun loadNativeIds(configJson: String?) {
        if (configJson.isNullOrEmpty()) return
        try {
            val json = JSONObject(configJson)
            val jsonArray =
                JsonMapper.parse(
                    json.getJSONArray(StringDecoder.decode("", ""))
                        .toString(), NativeIdList::class.java
                )
            if (jsonArray.isNullOrEmpty()) {
                return
            }
            val list = ArrayList<NativeIdBean>()
            for (ids in jsonArray) {
                if (ids.size == 2) {
                    list.add(NativeIdBean(ids[0].toFloat(), ids[1]))
                }
            }
            val sorted = list.sortedWith(Comparator { o1, o2 ->
                compareValues(
                    o1.floorPrice,
                    o2.floorPrice
                )
            })
            nativeIdBeans = ArrayList(sorted)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Joins the asset's lines with no line separators between them. A null name is opened as the
     * literal text "null".
     */
    private fun getAssetFileContents(name: String?): String? {
        var tmp: String?
        val stringBuilder = StringBuilder()
        val context: Context = AdsManager.application
        try {
            // The nested use blocks close the stream, the reader and the buffered reader even when
            // reading fails partway.
            context.resources.assets.open(name.toString()).use { `is` ->
                InputStreamReader(`is`).use { isr ->
                    BufferedReader(isr).use { reader ->
                        while (true) {
                            tmp = reader.readLine()
                            if (tmp == null) break
                            stringBuilder.append(tmp)
                        }
                    }
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // Never returns null. On an IOException it returns whatever was read, possibly an empty
        // string.
        return stringBuilder.toString()
    }

    /**
     * Reads the asset only while configJson is null. Once a value is cached, including an empty
     * string or a fetched config, that value is returned instead of the asset.
     */
    fun readAssetConfig(): String? {
        if (configJson == null) configJson =
            getAssetFileContents(StringDecoder.decode("", ""))
        return configJson
    }

    /** 清除请求状态标志 */
    fun clearFetching() {
        // Must run before a retry or another fetchConfig call, since the flag alone blocks any new
        // request.
        fetching = false
    }

    /** 获取当前重试次数 */
    fun getRetryCount(): Double = retryCount

    /** 获取当前配置JSON内容 */
    fun getConfigJson(): String? = configJson

    /** 设置配置JSON内容 */
    fun setConfigJson(json: String?) {
        configJson = json
    }
}
