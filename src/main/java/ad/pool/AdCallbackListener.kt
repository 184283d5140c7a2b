/*
 * Lets an ad network report its ad's life cycle to one listener: load start, load result, show
 * failure, impression, click, end and close. The two static helpers turn a released ad or an
 * attached view into the matching listener call.
 */
package ad.pool

// The events an ad network reports about its ad, one name each.
interface AdCallbackListener {
    // A load request was sent.
    fun onLoadStarted()

    // An ad arrived; loadSeconds is the time the load took.
    fun onAdLoaded(ad: AdNetworkBase?, loadSeconds: Float?)

    // The load (or a show without a ready ad) failed.
    fun onAdLoadFailed(code: Int? = null, message: String? = null, loadSeconds: Float? = null)

    // Showing the ad failed.
    fun onAdShowFailed(code: Int? = null, message: String = "", streamName: String)

    // The ad was closed; closeByAction is true when the reward was earned.
    fun onAdClosed(closeByAction: Boolean, streamName: String)

    // The ad was shown.
    fun onAdImpression(streamName: String = "")

    // The ad was clicked.
    fun onAdClicked(streamName: String)

    // The ad ran to its end (reward, completion).
    fun onAdDismissed(streamName: String)

    companion object {
        // The ad behind the listener was taken down: report it closed.
        // The pool's forwarder reports its own slot's position, whatever is passed here.
        @JvmStatic
        fun release(listener: AdCallbackListener) {
            // Passes true for closeByAction, so a released ad is reported as closed with the
            // reward earned.
            listener.onAdClosed(true, "")
        }
    }

    object Reporter {
        // The ad's view was attached to the screen: report it shown.
        @JvmStatic
        fun reportAttached(callback: AdCallbackListener) {
            // Relies on the default streamName of onAdImpression.
            callback.onAdImpression()
        }
    }
}
