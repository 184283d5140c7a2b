/*
 * Declares the analytics event enum. Its companion adds alias fields that point at the same ten
 * constants, so callers can use callback-style names.
 */
package analytics

/** Holds the SDK's analytics event type; Java reaches it as AdTracker.EventType. */
object AdTracker {

    /**
     * The ten events AnalyticsHelper tracks. The other names the callers use are the same
     * events under the names of the ad callbacks that raise them (aliases below).
     */
    enum class EventType {
        EVENT_INIT,
        EVENT_LOADED,
        EVENT_PRELOAD,
        EVENT_SHOW,
        EVENT_CLICK,
        EVENT_REWARD,
        EVENT_RELOAD,
        EVENT_NO_ADS_ACTION,
        EVENT_NO_ADS_DONE,
        EVENT_CLOSE;

        /**
         * The aliases are plain static fields, not enum entries: values() still lists ten
         * constants, valueOf("ERROR") throws, and an alias takes its target's name, so ERROR.name
         * is "EVENT_LOADED". Two aliases of one constant compare equal and clash as branches of
         * one when, and SHOW points at EVENT_REWARD, so SHOW == EVENT_SHOW is false.
         */
        companion object {
            // start / show requested (no payload)
            @JvmField val LAUNCH = EVENT_INIT
            @JvmField val AD_SHOW = EVENT_INIT
            @JvmField val BANNER_SHOW = EVENT_INIT

            // load failed (code, message)
            @JvmField val ERROR = EVENT_LOADED
            @JvmField val BID_RESULT = EVENT_LOADED

            // price of the loaded ad
            @JvmField val PRICE = EVENT_PRELOAD
            @JvmField val BID_PRICE = EVENT_PRELOAD

            // revenue of the shown ad
            @JvmField val REVENUE = EVENT_SHOW

            @JvmField val CLICK = EVENT_CLICK

            // shown (ad type code)
            @JvmField val SHOW = EVENT_REWARD

            // show failed (code, message)
            @JvmField val SHOW_FAILED = EVENT_RELOAD
            @JvmField val SHOW_FAIL = EVENT_RELOAD
            @JvmField val FAILURE = EVENT_RELOAD
            @JvmField val AD_FAIL = EVENT_RELOAD

            // requested / loaded (ad type code)
            @JvmField val REQUEST = EVENT_NO_ADS_ACTION
            @JvmField val LOADED = EVENT_NO_ADS_ACTION

            // opened / impression (ad type code)
            @JvmField val OPENED = EVENT_NO_ADS_DONE
            @JvmField val IMPRESSION = EVENT_NO_ADS_DONE

            // closed / removed (ad type code)
            @JvmField val CLOSE = EVENT_CLOSE
            @JvmField val BANNER_REMOVE = EVENT_CLOSE
        }
    }
}
