/*
 * Sends analytics events and user properties through the shared AnalyticsHelper SDK instance.
 * Level events put the level, offset by 100000, into a fresh JSONObject. Event and user-property
 * methods take either a JSON string or a ready object. Only getThinkingAnalyticsSDK triggers SDK
 * initialisation, using the config that AdsManager loads. Every send goes through a null-safe
 * call, so a missing SDK drops the event without any error.
 */
package com.example.ad_lib.sdk

import analytics.AnalyticsHelper
import cn.thinkingdata.android.ThinkingAnalyticsSDK
import ad.callbacks.AdsManager
import java.util.Date
import org.json.JSONException
import org.json.JSONObject
import strings.StringDecoder

/**
 * 数据统计类
 */
object StatisticsUtils {

    /**
     * Initialises the SDK only while AnalyticsHelper.sdk is null. If the loaded config or its
     * thConfig is null, nothing happens and null is returned, so a later call tries again.
     */
    fun getThinkingAnalyticsSDK(): ThinkingAnalyticsSDK? {
        if (AnalyticsHelper.sdk == null) {
            val loadConfig = AdsManager.loadConfig()
            if (loadConfig != null) {
                val setting = loadConfig.thConfig
                setting?.let { AnalyticsHelper.initSdk(AdsManager.application, setting) }
            }
        }
        return AnalyticsHelper.sdk
    }

    /**
     * 获取思维统计的时间
     */
    fun getTimeByDate(date: Date): String {
        return AnalyticsHelper.formatTime(date)
    }

    /**
     * 获取思维统计的时间
     */
    fun getTimeByTimeMillis(millis: Long): String {
        return AnalyticsHelper.formatTime(Date(millis))
    }

    /**
     * A malformed jsonStr throws in the JSONObject constructor, so nothing is tracked and only the
     * stack trace is printed.
     */
    fun trackEvent(key: String, jsonStr: String) {
        val properties: JSONObject
        try {
            properties = JSONObject(jsonStr)
            val thinkingAnalyticsSDK = AnalyticsHelper.getSdk()
            thinkingAnalyticsSDK?.track(
                key, properties
            )
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun trackLevelEnter(level: Int) {
        val properties = JSONObject()
        try {
            // The level is offset, so level 7 is sent as 100007.
            properties.put(StringDecoder.decode("", ""), 100000 + level)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // The event is sent even if put threw, in which case the property object is empty.
        AnalyticsHelper.getSdk()?.track(StringDecoder.decode("", ""), properties)
    }

    /**
     * The same offset and send steps as trackLevelEnter.
     */
    fun trackLevelFail(level: Int) {
        val properties = JSONObject()
        try {
            properties.put(StringDecoder.decode("", ""), 100000 + level)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        AnalyticsHelper.getSdk()?.track(StringDecoder.decode("", ""), properties)
    }

    /**
     * The same offset and send steps as trackLevelEnter.
     */
    fun trackLevelProp(level: Int) {
        val properties = JSONObject()
        try {
            properties.put(StringDecoder.decode("", ""), 100000 + level)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        AnalyticsHelper.getSdk()?.track(StringDecoder.decode("", ""), properties)
    }

    fun trackLevelRetry(level: Int) {
        val properties = JSONObject()
        try {
            properties.put(StringDecoder.decode("", ""), 100000 + level)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        AnalyticsHelper.getSdk()?.track(StringDecoder.decode("", ""), properties)
    }

    fun trackLevelRevive(level: Int) {
        val properties = JSONObject()
        try {
            properties.put(StringDecoder.decode("", ""), 100000 + level)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        AnalyticsHelper.getSdk()?.track(StringDecoder.decode("", ""), properties)
    }

    fun trackLevelStart(level: Int) {
        val properties = JSONObject()
        try {
            properties.put(StringDecoder.decode("", ""), 100000 + level)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        AnalyticsHelper.getSdk()?.track(StringDecoder.decode("", ""), properties)
    }

    /**
     * The same offset and send steps as trackLevelEnter.
     */
    fun trackLevelWin(level: Int) {
        val properties = JSONObject()
        try {
            properties.put(StringDecoder.decode("", ""), 100000 + level)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        AnalyticsHelper.getSdk()?.track(StringDecoder.decode("", ""), properties)
    }

    /**
     * Parses the string and sets the result as user properties. Unparsable input sends nothing.
     */
    fun trackUserProperty(jsonStr: String) {
        val properties: JSONObject
        try {
            properties = JSONObject(jsonStr)
            val thinkingAnalyticsSDK = AnalyticsHelper.getSdk()
            thinkingAnalyticsSDK?.user_set(
                properties
            )
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Tracks the key with an empty property object.
     */
    fun trackEvent(key: String) {
        val properties = JSONObject()
        val thinkingAnalyticsSDK = AnalyticsHelper.getSdk()
        thinkingAnalyticsSDK?.track(key, properties)
    }

    /**
     * No parsing happens here, because the object goes straight to user_set.
     */
    fun trackUserProperty(jsonObject: JSONObject) {
        try {
            val thinkingAnalyticsSDK = AnalyticsHelper.getSdk()
            thinkingAnalyticsSDK?.user_set(jsonObject)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
