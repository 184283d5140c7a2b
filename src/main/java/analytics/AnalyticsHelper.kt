/*
 * Wraps the ThinkingData analytics SDK in a process-wide singleton that sets up the SDK once, then
 * turns app calls into tracked events and user properties. Each tracking method builds a
 * JSONObject whose keys come from StringDecoder.decode, then sends it through getSdk(). getSdk()
 * creates the SDK on first use from AdsManager.loadConfig(), so callers need no separate setup
 * step. If no config is available, sdk stays null and every safe-call send is silently skipped.
 * The two shared fields are the SDK handle and startTimeMillis, which setStartTime should set
 * before trackTimedEvent runs so that the elapsed value it reports is measured from a real start.
 */
package analytics

import ad.callbacks.AdsManager
import ad.config.AdConfigLoader
import android.app.Application
import android.text.TextUtils
import cn.thinkingdata.android.TDConfig
import cn.thinkingdata.android.ThinkingAnalyticsSDK
import cn.thinkingdata.android.ThinkingAnalyticsSDK.AutoTrackEventType
import com.example.ad_lib.sdk.bean.ThinkingConfig
import decoder.StringDecoder
import java.util.Date
import java.util.TimeZone
import org.json.JSONException
import org.json.JSONObject
import app.ad.signature.PurchaseManager

object AnalyticsHelper {
  /**
   * Exposed as a plain static field for Java callers. Read it through getSdk() from Kotlin so that
   * lazy setup still runs.
   */
  @JvmField
  var sdk: ThinkingAnalyticsSDK? = null
  /**
   * Baseline for the elapsed time in trackTimedEvent. While it is still 0, the reported elapsed
   * value equals the current epoch milliseconds.
   */
  var startTimeMillis: Long = 0

  /**
   * Builds a TDConfig from the trimmed app id and server URL, and stores the shared SDK instance
   * before anything else uses it. The order matters: trackTimedEvent and loginCachedUser go
   * through getSdk(), and they would re-enter initSdk if sdk were still null when they ran.
   */
  fun initSdk(application: Application, config: ThinkingConfig) {
    val tdConfig = TDConfig.getInstance(
      application,
      config.app_id.trim(),
      config.server_url.trim()
    )
    tdConfig.setDefaultTimeZone(TimeZone.getTimeZone(StringDecoder.decode("", "")))
    tdConfig.setMode(TDConfig.ModeEnum.NORMAL)
    // Assigned here, ahead of the tracking calls below, so getSdk() returns this instance and does
    // not recurse into initialization.
    sdk = ThinkingAnalyticsSDK.sharedInstance(tdConfig)
    Logger.log(StringDecoder.decode("", ""))
    // Sends a first timed event during setup. Its elapsed value is measured from startTimeMillis,
    // so it is only meaningful if setStartTime ran earlier.
    trackTimedEvent(StringDecoder.decode("", ""))
    enableLogging()
    // Calibrates the SDK's event time against the device clock at the moment of setup.
    ThinkingAnalyticsSDK.calibrateTime(System.currentTimeMillis())
    // Logs in with the cached id straight after setup, so the events that follow are tied to that
    // id when one exists.
    loginCachedUser()
    sdk?.enableThirdPartySharing(4)
    AdsManager.initAdjust()
    // The SDK calls this lambda to get properties to attach to events, so the time-zone name is
    // read fresh each time instead of being fixed at setup.
    sdk?.setDynamicSuperPropertiesTracker { buildTimeZoneProperties() }
  }

  /**
   * Turns on SDK auto-tracking for the six listed lifecycle, crash, screen-view and click event
   * types. This goes through getSdk(), so calling it first can trigger initialization.
   */
  fun enableAutoTrack() {
    val list = listOf(AutoTrackEventType.APP_INSTALL,AutoTrackEventType.APP_START,AutoTrackEventType.APP_CRASH,
      AutoTrackEventType.APP_END,AutoTrackEventType.APP_VIEW_SCREEN,AutoTrackEventType.APP_CLICK)
    getSdk()?.enableAutoTrack(list)
  }

  // Track logging is on in debug mode or when the remote switch is set to 1
  fun enableLogging() {
    val debugMode =
      AdsManager.isDebugMode() || AdConfigLoader.configSwitch == 1
    ThinkingAnalyticsSDK.enableTrackLog(debugMode)
  }

  /**
   * Returns a one-entry object with the default zone's short standard-time name, for example
   * "GMT+08:00". Because the daylight flag is false, the standard name is used even while daylight
   * saving time is in effect. On a JSONException the object comes back empty instead of failing.
   */
  fun buildTimeZoneProperties(): JSONObject {
    val timeZoneProperties = JSONObject()
    try {
      timeZoneProperties.put(StringDecoder.decode("", ""),
        TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT))
    } catch (e: JSONException) {
      e.printStackTrace()
    }
    return timeZoneProperties
  }

  // Lazily initializes the SDK from the loaded config when it is not set up yet
  fun getSdk(): ThinkingAnalyticsSDK? {
    // Initialization happens only when a loaded config carries a thConfig. Otherwise this returns
    // null, and each caller's safe call drops its event.
    if (sdk == null) {
      AdsManager.loadConfig()?.thConfig?.let { config ->
        initSdk(AdsManager.application, config)
      }
    }
    return sdk
  }

  /**
   * Sends the given region string together with the milliseconds elapsed since startTimeMillis.
   * For example, a start time of 1000 and a current time of 4000 gives 3000.
   */
  fun trackTimedEvent(region: String) {
    val properties = JSONObject()
    try {
      properties.put(StringDecoder.decode("", ""), region)
      properties.put(StringDecoder.decode("", ""),
        System.currentTimeMillis() - startTimeMillis)
    } catch (e: JSONException) {
      e.printStackTrace()
    }
    getSdk()?.track(StringDecoder.decode("", ""), properties)
  }

  /**
   * TextUtils.isEmpty treats both null and "" as missing, so login is attempted only with a
   * non-empty cached id.
   */
  fun loginCachedUser() {
    val userId = AdIdCache.id
    if (!TextUtils.isEmpty(userId)) {
      getSdk()?.login(userId)
    }
  }

  /**
   * Always sends an empty property object. Only EVENT_INIT, EVENT_REWARD and EVENT_CLOSE produce
   * an event; every other type is ignored.
   */
  fun trackAutoEventType(eventType: EventType) {
    val properties = JSONObject()
    try {
      when (eventType) {
        EventType.EVENT_INIT -> {
          getSdk()?.track(StringDecoder.decode("", ""), properties)
          Unit
        }
        EventType.EVENT_REWARD -> {
          getSdk()?.track(StringDecoder.decode("", ""), properties)
          Unit
        }
        EventType.EVENT_CLOSE -> {
          getSdk()?.track(StringDecoder.decode("", ""), properties)
          Unit
        }
        else -> Unit
      }
    } catch (e: JSONException) {
      e.printStackTrace()
    }
  }

  /**
   * Routes to trackTypedEventAlt with the extra int fixed at 1. That value is used only by the
   * reward, no-ads and close branches.
   */
  fun trackLevelEvent(eventType: EventType, floatValue: Float?, intValue: Int?, stringValue: String?) {
    trackTypedEventAlt(eventType, floatValue, intValue, stringValue, 1)
  }

  /**
   * Routes to trackTypedEvent with the extra int fixed at 2. That value is used only by the
   * reward, no-ads and close branches.
   */
  fun trackEvent(eventType: EventType, floatValue: Float?, intValue: Int?, stringValue: String?) {
    trackTypedEvent(eventType, floatValue, intValue, stringValue, 2)
  }

  /**
   * Sends the given name as the single property. The send sits outside the try block, so it still
   * happens even if building the properties failed.
   */
  fun trackNamedEvent(eventName: String) {
    val properties = JSONObject()
    try {
      properties.put(StringDecoder.decode("", ""), eventName)
    } catch (e: JSONException) {
      e.printStackTrace()
    }
    getSdk()?.track(StringDecoder.decode("", ""), properties)
  }

  /**
   * Sends one int property with the event. Because the send is outside the try block, the event
   * goes out even when the put fails.
   */
  fun logClick(eventValue: Int) {
    val properties = JSONObject()
    try {
      properties.put(StringDecoder.decode("", ""), eventValue)
    } catch (e: JSONException) {
      e.printStackTrace()
    }
    getSdk()?.track(StringDecoder.decode("", ""), properties)
  }

  /**
   * Same shape as logClick: one int property and a send made outside the try block. Only the
   * decoded key and event name can differ.
   */
  fun logShow(eventValue: Int) {
    val properties = JSONObject()
    try {
      properties.put(StringDecoder.decode("", ""), eventValue)
    } catch (e: JSONException) {
      e.printStackTrace()
    }
    getSdk()?.track(StringDecoder.decode("", ""), properties)
  }

  fun trackCodeEvent(eventCode: String) {
    val properties = JSONObject()
    try {
      // Puts the fixed value 999999 alongside the caller's code in every event this method sends.
      properties.put(StringDecoder.decode("", ""), 999999)
      properties.put(StringDecoder.decode("", ""), eventCode)
    } catch (e: JSONException) {
      e.printStackTrace()
    }
    getSdk()?.track(StringDecoder.decode("", ""), properties)
  }


  /**
   * Writes the id as a user property through user_setOnce, which the SDK applies only while that
   * property has no value yet. Later calls with a different id leave the first value in place.
   */
  fun setUserOnceNamed(userId: String) {
    val properties = JSONObject()
    try {
      properties.put(StringDecoder.decode("", ""), userId)
    } catch (e: JSONException) {
      e.printStackTrace()
    }
    getSdk()?.user_setOnce(properties)
  }

  /**
   * Same flow as setUserOnceNamed: a single property is written once through user_setOnce. Only
   * the decoded key can differ.
   */
  fun setUserOnce(userId: String) {
    val properties = JSONObject()
    try {
      properties.put(StringDecoder.decode("", ""), userId)
    } catch (e: JSONException) {
      e.printStackTrace()
    }
    getSdk()?.user_setOnce(properties)
  }

  /**
   * Formats the date with the SDK's own time settings. It returns an empty string when the SDK
   * cannot be set up.
   */
  fun formatTime(date: Date): String {
    return getSdk()?.getTimeString(date) ?: ""
  }

  /**
   * Puts the three strings under their own decoded keys and sends them as one event.
   */
  fun trackTripleEvent(eventKey: String, eventSubKey: String, eventValue: String) {
    val properties = JSONObject()
    try {
      properties.put(StringDecoder.decode("", ""), eventKey)
      properties.put(StringDecoder.decode("", ""), eventSubKey)
      properties.put(StringDecoder.decode("", ""), eventValue)
    } catch (e: JSONException) {
      e.printStackTrace()
    }
    getSdk()?.track(StringDecoder.decode("", ""), properties)
  }

  /**
   * Sends an event with no properties, which can trigger lazy SDK setup through getSdk().
   */
  fun trackAppLaunch() {
    val properties = JSONObject()
    getSdk()?.track(StringDecoder.decode("", ""), properties)
  }

  /**
   * Chooses the properties by event type. Here the send is inside the try block, so a failing put
   * skips the event entirely. With Android's JSONObject, putting a null value removes the key, so
   * a null argument simply leaves that property out. A NaN or infinite float makes the put throw,
   * and that event is not sent.
   */
  fun trackTypedEventAlt(eventType: EventType, floatValue: Float?, intValue: Int?, stringValue: String?, intValueAlt: Int?) {
    val properties = JSONObject()
    try {
      when (eventType) {
        EventType.EVENT_INIT -> {
          getSdk()?.track(StringDecoder.decode("", ""), properties)
          Unit
        }
        EventType.EVENT_LOADED -> {
          properties.put(StringDecoder.decode("", ""), intValue)
          properties.put(StringDecoder.decode("", ""), stringValue)
          getSdk()?.track(StringDecoder.decode("", ""), properties)
          Unit
        }
        EventType.EVENT_PRELOAD -> {
          properties.put(StringDecoder.decode("", ""), floatValue)
          getSdk()?.track(StringDecoder.decode("", ""), properties)
          Unit
        }
        EventType.EVENT_SHOW -> {
          properties.put(StringDecoder.decode("", ""), floatValue)
          getSdk()?.track(StringDecoder.decode("", ""), properties)
          Unit
        }
        EventType.EVENT_CLICK -> {
          getSdk()?.track(StringDecoder.decode("", ""), properties)
          Unit
        }
        EventType.EVENT_REWARD -> {
          // The caller-supplied extra int is recorded here and in the no-ads and close branches.
          // Through trackLevelEvent it is always 1.
          properties.put(StringDecoder.decode("", ""), intValueAlt)
          getSdk()?.track(StringDecoder.decode("", ""), properties)
          Unit
        }
        EventType.EVENT_RELOAD -> {
          properties.put(StringDecoder.decode("", ""), intValue)
          properties.put(StringDecoder.decode("", ""), stringValue)
          getSdk()?.track(StringDecoder.decode("", ""), properties)
          Unit
        }
        EventType.EVENT_NO_ADS_ACTION -> {
          properties.put(StringDecoder.decode("", ""), intValueAlt)
          getSdk()?.track(StringDecoder.decode("", ""), properties)
          Unit
        }
        EventType.EVENT_NO_ADS_DONE -> {
          properties.put(StringDecoder.decode("", ""), intValueAlt)
          getSdk()?.track(StringDecoder.decode("", ""), properties)
          Unit
        }
        EventType.EVENT_CLOSE -> {
          properties.put(StringDecoder.decode("", ""), intValueAlt)
          getSdk()?.track(StringDecoder.decode("", ""), properties)
          Unit
        }
        else -> Unit 
      }
    } catch (e: JSONException) {
      e.printStackTrace()
    }
  }

  /**
   * Follows the same type-to-property mapping as trackTypedEventDefault, but with defaults: 0.0
   * for the tier, 0 for the level and 4 for the multiplier. Unlike trackTypedEvent, the no-ads and
   * close branches send no properties at all.
   */
  fun trackTypedEventWithLevel(
    eventType: EventType,
    tierValue: Float? = 0.0f,
    levelValue: Int? = 0,
    stageValue: String? = StringDecoder.decode("", ""),
    levelMultiplier: Int? = 4
  ) {
    val properties = JSONObject()
    try {
      when (eventType) {
        EventType.EVENT_INIT -> {
          getSdk()?.track(StringDecoder.decode("", ""), properties)
          Unit
        }
        EventType.EVENT_LOADED -> {
          properties.put(StringDecoder.decode("", ""), levelValue)
          properties.put(StringDecoder.decode("", ""), stageValue)
          getSdk()?.track(StringDecoder.decode("", ""), properties)
          Unit
        }
        EventType.EVENT_PRELOAD -> {
          properties.put(StringDecoder.decode("", ""), tierValue)
          getSdk()?.track(StringDecoder.decode("", ""), properties)
          Unit
        }
        EventType.EVENT_SHOW -> {
          properties.put(StringDecoder.decode("", ""), tierValue)
          getSdk()?.track(StringDecoder.decode("", ""), properties)
          Unit
        }
        EventType.EVENT_CLICK -> {
          getSdk()?.track(StringDecoder.decode("", ""), properties)
          Unit
        }
        EventType.EVENT_REWARD -> {
          // With the defaults, a call with only EVENT_REWARD records a multiplier of 4.
          properties.put(StringDecoder.decode("", ""), levelMultiplier)
          getSdk()?.track(StringDecoder.decode("", ""), properties)
          Unit
        }
        EventType.EVENT_RELOAD -> {
          properties.put(StringDecoder.decode("", ""), levelValue)
          properties.put(StringDecoder.decode("", ""), stageValue)
          getSdk()?.track(StringDecoder.decode("", ""), properties)
          Unit
        }
        EventType.EVENT_NO_ADS_ACTION -> {
          getSdk()?.track(StringDecoder.decode("", ""), properties)
          Unit
        }
        EventType.EVENT_NO_ADS_DONE -> {
         getSdk()?.track(StringDecoder.decode("", ""), properties)
          Unit
        }
        EventType.EVENT_CLOSE -> {
          getSdk()?.track(StringDecoder.decode("", ""), properties)
          Unit
        }
        else -> Unit
      }
    } catch (e: JSONException) {
      e.printStackTrace()
    }
  }

  /**
   * Uses the same mapping as trackTypedEventWithLevel but without defaults, so every argument must
   * be passed. Null values leave their keys out of the event.
   */
  fun trackTypedEventDefault(eventType: EventType, tierValue: Float?, levelValue: Int?, stageValue: String?, levelMultiplier: Int?) {
    val properties = JSONObject()
    try {
      when (eventType) {
        EventType.EVENT_INIT -> {
          getSdk()?.track(StringDecoder.decode("", ""), properties)
          Unit
        }
        EventType.EVENT_LOADED -> {
          properties.put(StringDecoder.decode("", ""), levelValue)
          properties.put(StringDecoder.decode("", ""), stageValue)
          getSdk()?.track(StringDecoder.decode("", ""), properties)
          Unit
        }
        EventType.EVENT_PRELOAD -> {
          properties.put(StringDecoder.decode("", ""), tierValue)
          getSdk()?.track(StringDecoder.decode("", ""), properties)
          Unit
        }
        EventType.EVENT_SHOW -> {
          properties.put(StringDecoder.decode("", ""), tierValue)
          getSdk()?.track(StringDecoder.decode("", ""), properties)
          Unit
        }
        EventType.EVENT_CLICK -> {
          getSdk()?.track(StringDecoder.decode("", ""), properties)
          Unit
        }
        EventType.EVENT_REWARD -> {
          properties.put(StringDecoder.decode("", ""), levelMultiplier)
          getSdk()?.track(StringDecoder.decode("", ""), properties)
          Unit
        }
        EventType.EVENT_RELOAD -> {
          properties.put(StringDecoder.decode("", ""), levelValue)
          properties.put(StringDecoder.decode("", ""), stageValue)
          getSdk()?.track(StringDecoder.decode("", ""), properties)
          Unit
        }
        EventType.EVENT_NO_ADS_ACTION -> {
          getSdk()?.track(StringDecoder.decode("", ""), properties)
          Unit
        }
        EventType.EVENT_NO_ADS_DONE -> {
          getSdk()?.track(StringDecoder.decode("", ""), properties)
          Unit
        }
        EventType.EVENT_CLOSE -> {
          getSdk()?.track(StringDecoder.decode("", ""), properties)
          Unit
        }
        else -> Unit
      }
    } catch (e: JSONException) {
      e.printStackTrace()
    }
  }

  /**
   * Mirrors trackTypedEventAlt branch for branch. The extra int goes into the reward, no-ads and
   * close events. A put failure inside a branch skips that event's send.
   */
  fun trackTypedEvent(eventType: EventType, floatValue: Float?, intValue: Int?, stringValue: String?, intValueAlt: Int?) {
    val properties = JSONObject()
    try {
      when (eventType) {
        EventType.EVENT_INIT -> {
          getSdk()?.track(StringDecoder.decode("", ""), properties)
          Unit
        }
        EventType.EVENT_LOADED -> {
          properties.put(StringDecoder.decode("", ""), intValue)
          properties.put(StringDecoder.decode("", ""), stringValue)
          getSdk()?.track(StringDecoder.decode("", ""), properties)
          Unit
        }
        EventType.EVENT_PRELOAD -> {
          properties.put(StringDecoder.decode("", ""), floatValue)
          getSdk()?.track(StringDecoder.decode("", ""), properties)
          Unit
        }
        EventType.EVENT_SHOW -> {
          properties.put(StringDecoder.decode("", ""), floatValue)
          getSdk()?.track(StringDecoder.decode("", ""), properties)
          Unit
        }
        EventType.EVENT_CLICK -> {
          getSdk()?.track(StringDecoder.decode("", ""), properties)
          Unit
        }
        EventType.EVENT_REWARD -> {
          properties.put(StringDecoder.decode("", ""), intValueAlt)
          getSdk()?.track(StringDecoder.decode("", ""), properties)
          Unit
        }
        EventType.EVENT_RELOAD -> {
          properties.put(StringDecoder.decode("", ""), intValue)
          properties.put(StringDecoder.decode("", ""), stringValue)
          getSdk()?.track(StringDecoder.decode("", ""), properties)
          Unit
        }
        EventType.EVENT_NO_ADS_ACTION -> {
          properties.put(StringDecoder.decode("", ""), intValueAlt)
          getSdk()?.track(StringDecoder.decode("", ""), properties)
          Unit
        }
        EventType.EVENT_NO_ADS_DONE -> {
          properties.put(StringDecoder.decode("", ""), intValueAlt)
          getSdk()?.track(StringDecoder.decode("", ""), properties)
          Unit
        }
        EventType.EVENT_CLOSE -> {
          properties.put(StringDecoder.decode("", ""), intValueAlt)
          getSdk()?.track(StringDecoder.decode("", ""), properties)
          Unit
        }
        else -> Unit
      }
    } catch (e: JSONException) {
      e.printStackTrace()
    }
  }

  /**
   * Puts two strings and sends them. The send is outside the try block, so it happens even if a
   * put fails.
   */
  fun trackPairEventAlt(eventKey: String, eventSubKey: String) {
    val properties = JSONObject()
    try {
      properties.put(StringDecoder.decode("", ""), eventKey)
      properties.put(StringDecoder.decode("", ""), eventSubKey)
    } catch (e: JSONException) {
      e.printStackTrace()
    }
    getSdk()?.track(StringDecoder.decode("", ""), properties)
  }

  /**
   * Sends a single string property. Only the decoded key and event name set it apart from
   * trackNamedEvent.
   */
  fun trackStringEvent(eventKey: String) {
    val properties = JSONObject()
    try {
      properties.put(StringDecoder.decode("", ""), eventKey)
    } catch (e: JSONException) {
      e.printStackTrace()
    }
    getSdk()?.track(StringDecoder.decode("", ""), properties)
  }

  /**
   * Records the product type, the price and the currency code. A fourth value is added only when
   * productId is a key in PurchaseManager.priceMap. If that key maps to null, the put removes the
   * entry again instead of adding it.
   */
  fun trackPriceEvent(price: Double, productType: Int, productId: String, currencyCode: String) {
    val properties = JSONObject()
    try {
      properties.put(StringDecoder.decode("", ""), productType)
      properties.put(StringDecoder.decode("", ""), price)
      properties.put(StringDecoder.decode("", ""), currencyCode)
        val priceStatic = PurchaseManager.priceMap
        if (priceStatic.containsKey(productId)) {
            val get = priceStatic[productId]

            properties.put(StringDecoder.decode("", ""), get)
        }

    } catch (e: JSONException) {
      e.printStackTrace()
    }
    getSdk()?.track(StringDecoder.decode("", ""), properties)
  }

  /**
   * Records four fields (type, network, revenue and category) in a single event.
   */
  fun trackPriceEventAlt(revenue: Double, adType: Int, network: String, category: String) {
    val properties = JSONObject()
    try {
      properties.put(StringDecoder.decode("", ""), adType)
      properties.put(StringDecoder.decode("", ""), network)
      properties.put(StringDecoder.decode("", ""), revenue)
      properties.put(StringDecoder.decode("", ""), category)
    } catch (e: JSONException) {
      e.printStackTrace()
    }
    getSdk()?.track(StringDecoder.decode("", ""), properties)
  }

  /**
   * Builds the same two-string payload as trackPairEventAlt. Only the decoded keys and event name
   * can differ between the two methods.
   */
  fun trackPairEvent(eventKey: String, eventSubKey: String) {
    val properties = JSONObject()
    try {
      properties.put(StringDecoder.decode("", ""), eventKey)
      properties.put(StringDecoder.decode("", ""), eventSubKey)
    } catch (e: JSONException) {
      e.printStackTrace()
    }
    getSdk()?.track(StringDecoder.decode("", ""), properties)
  }

  /**
   * Sets the baseline that trackTimedEvent subtracts from the current time. Call it before initSdk
   * so that the setup event reports a real elapsed time.
   */
  fun setStartTime(startTime: Long) {
    startTimeMillis = startTime
  }
}
