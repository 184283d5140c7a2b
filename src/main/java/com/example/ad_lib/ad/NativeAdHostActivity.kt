/*
 * Shows a full-screen native ad in its own activity. The ad loader and a tag come from static
 * companion fields that AdHostLauncher.launch fills before starting the activity. onCreate hides
 * the system bars, fills each native ad asset into its view and hands the ad to the NativeAdView,
 * then starts an AdSkipCountdown whose length depends on the tag. The back key is swallowed, so
 * the close button's handler is the way this class finishes the activity. onDestroy cancels the
 * countdown and, through AdHostLauncher.destroyAd, destroys the ad, clears the loader and reports
 * the close with the tag.
 */
package com.example.ad_lib.ad

import decoder.StringDecoder
import ad.callbacks.AdSkipCountdown
import ad.callback.NativeAdLoader

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView

import com.example.ad_lib.R
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

class NativeAdHostActivity : Activity() {

    private lateinit var countdownText: TextView
    private lateinit var closeButton: ImageView
    private var countDownTimer: AdSkipCountdown? = null

    /**
     * Shared static state: each launch overwrites these, so the activity that starts next sees
     * only the most recent loader and tag.
     */
    companion object {
        @JvmField
        var adLoader: NativeAdLoader? = null

        @JvmField
        var adTag: String = StringDecoder.decode("", "")

        // Accessors for companion (to call from click handlers)
        fun getCloseButton(activity: NativeAdHostActivity): ImageView = activity.closeButton
        fun getCountdownText(activity: NativeAdHostActivity): TextView = activity.countdownText

        fun setAdTag(tag: String) {
            adTag = tag
        }

        fun onCloseClicked(activity: NativeAdHostActivity, v: View) {
            activity.finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // requestWindowFeature must run before setContentView, or Android throws. The flags and
        // the immersive sticky options hide the status and navigation bars, which reappear only
        // briefly on a swipe.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        val decorView = window.decorView
        val uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        decorView.systemUiVisibility = uiOptions

        setContentView(R.layout.wsdk_activity_ad_host)

        countdownText = findViewById(R.id.tv_countdown)
        closeButton = findViewById(R.id.iv_close)

        countdownText.visibility = View.VISIBLE
        // The close button starts invisible but keeps its layout space. Tapping it goes through
        // onCloseClicked, which finishes the activity.
        closeButton.visibility = View.INVISIBLE
        closeButton.setOnClickListener { onCloseClicked(this, it) }

        val adContainer = findViewById<FrameLayout>(R.id.fl_ad_contain)

        // With no loader or no loaded ad, the container stays as inflated and only the countdown
        // runs.
        val nativeAd = adLoader?.getNativeAd()
        if (nativeAd != null) {
            val adView = layoutInflater.inflate(R.layout.wsdk_ad_admob_native_full, null)
            val adUnifiedView = adView.findViewById<NativeAdView>(R.id.native_ad_view)
            val mediaView: MediaView = adView.findViewById(R.id.ad_media)
            adUnifiedView.mediaView = mediaView
            mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP)

            val headlineView = adView.findViewById<TextView>(R.id.ad_headline)
            adUnifiedView.headlineView = headlineView

            val bodyView = adView.findViewById<TextView>(R.id.ad_body)
            adUnifiedView.bodyView = bodyView

            val ctaButton = adView.findViewById<Button>(R.id.ad_call_to_action)
            adUnifiedView.callToActionView = ctaButton

            val iconView = adView.findViewById<ImageView>(R.id.ad_app_icon)
            adUnifiedView.iconView = iconView

            val priceView = adView.findViewById<TextView>(R.id.ad_price)
            adUnifiedView.priceView = priceView

            val starsView = adView.findViewById<RatingBar>(R.id.ad_stars)
            adUnifiedView.starRatingView = starsView

            val storeView = adView.findViewById<TextView>(R.id.ad_store)
            adUnifiedView.storeView = storeView

            val advertiserView = adView.findViewById<TextView>(R.id.ad_advertiser)
            adUnifiedView.advertiserView = advertiserView

            headlineView.text = nativeAd.headline
            nativeAd.mediaContent?.let { mediaView.mediaContent = it }

            // A missing body or call to action becomes INVISIBLE, so the layout keeps its space.
            // The optional assets below use GONE and collapse instead.
            if (nativeAd.body == null) bodyView.visibility = View.INVISIBLE
            else {
                bodyView.visibility = View.VISIBLE
                bodyView.text = nativeAd.body
            }

            if (nativeAd.callToAction == null) ctaButton.visibility = View.INVISIBLE
            else {
                ctaButton.visibility = View.VISIBLE
                ctaButton.text = nativeAd.callToAction
            }

            if (nativeAd.icon == null) iconView.visibility = View.GONE
            else {
                iconView.setImageDrawable(nativeAd.icon?.drawable)
                iconView.visibility = View.VISIBLE
            }

            if (nativeAd.price == null) priceView.visibility = View.GONE
            else {
                priceView.visibility = View.VISIBLE
                priceView.text = nativeAd.price
            }

            if (nativeAd.store == null) storeView.visibility = View.GONE
            else {
                storeView.visibility = View.VISIBLE
                storeView.text = nativeAd.store
            }

            if (nativeAd.starRating == null) starsView.visibility = View.GONE
            else {
                // starRating is a Double, and this branch runs only when it is non-null, so 4.5 is
                // set on the RatingBar as 4.5f.
                starsView.rating = nativeAd.starRating!!.toFloat()
                starsView.visibility = View.VISIBLE
            }

            if (nativeAd.advertiser == null) advertiserView.visibility = View.GONE
            else {
                advertiserView.text = nativeAd.advertiser
                advertiserView.visibility = View.VISIBLE
            }

            // This is called after every asset view is assigned and filled, so the SDK links this
            // ad to those views for its click and impression handling.
            adUnifiedView.setNativeAd(nativeAd)

            val mediaContent = nativeAd.mediaContent
            val vc = mediaContent?.videoController
            if (vc != null && mediaContent!!.hasVideoContent()) {
                vc.setVideoLifecycleCallbacks(object : VideoController.VideoLifecycleCallbacks() {
                    override fun onVideoEnd() = super.onVideoEnd()
                })
            }

            adContainer.removeAllViews()
            adContainer.addView(adView)
        }

        countdownText.visibility = View.VISIBLE
        // A tag equal to the result of the same decode call used as adTag's default gets 15 000
        // ms, and any other tag gets 5 000 ms. One extra second is added, so AdSkipCountdown
        // receives 16 000 or 6 000 ms.
        val skipDelay = if (adTag == StringDecoder.decode("", "")) 15_000L else 5_000L
        countDownTimer = AdSkipCountdown(this, skipDelay + 1000L)
        countDownTimer?.start()
    }

    /**
     * The countdown is cancelled and dropped before the ad is released and the listener is told,
     * through AdHostLauncher.destroyAd, that it closed.
     */
    override fun onDestroy() {
        countDownTimer?.cancel()
        countDownTimer = null
        AdHostLauncher.destroyAd()
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returning true consumes the back key so it cannot dismiss the ad, while other keys get
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) return true
        return super.onKeyDown(keyCode, event)
    }

    object AdHostLauncher {
        fun getAdHolder(): NativeAdLoader? = adLoader
        fun getAdTag(): String = adTag

        /**
         * Stores the loader and tag in the companion before starting the activity, because
         * onCreate reads them from there rather than from the intent.
         */
        fun launch(activity: Activity, nativeAdLoader: NativeAdLoader?, tag: String) {
            adLoader = nativeAdLoader
            setAdTag(tag)
            val intent = Intent(activity, NativeAdHostActivity::class.java)
            activity.startActivity(intent)
        }

        fun destroyAd() {
            // Each step is null-safe. With no loader nothing happens, and with a loader but no ad
            // the clear and the onAdClosed(true, adTag) report still run.
            adLoader?.getNativeAd()?.destroy()
            adLoader?.clearNativeAd()
            adLoader?.callback?.onAdClosed(true, adTag)
        }
    }
}
