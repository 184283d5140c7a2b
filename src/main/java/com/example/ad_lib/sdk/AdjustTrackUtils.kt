/*
 * Sends an AdjustEvent to the Adjust SDK and logs the result, checking the shared AdsManager
 * readiness flag first.
 */
package com.example.ad_lib.sdk

import analytics.JsonMapper
import analytics.Logger
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import ad.callbacks.AdsManager
import strings.StringDecoder

/**
 * Description: 用于adjust统计
 */
object AdjustTrackUtils {
    fun trackEvent(adjustEvent:AdjustEvent?){
        val context = AdsManager.application
        // Readiness only adds a log line here, and the event is still sent when the flag is false.
        if(!AdsManager.adjustReady){
            Logger.log(StringDecoder.decode("", ""))
        }
        if (adjustEvent == null) {
            Logger.log(StringDecoder.decode("", ""))
            return
        }
        Adjust.trackEvent(adjustEvent)
        Logger.log(StringDecoder.decode("", "")+JsonMapper.toJson(adjustEvent))
    }
}
