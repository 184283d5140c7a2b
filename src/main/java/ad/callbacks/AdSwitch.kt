/*
 * Shows one ad card at a time along the bottom of the current activity's content view, filled
 * either from a weighted-random custom config or from a loaded native ad. showCard and
 * showNativeCard inflate the same layout, bind it and pass it to addToContainer, which posts
 * layoutAndShow to size, attach and count the card; scheduleCountdown may then start a timer whose
 * finish calls hideCard. hideCard detaches the view, releases the config or the native loader
 * according to pendingPlacement, notifies AdsManager.callBack and clears showing. All state lives
 * in this object's fields, so size, margins and rotation must be set before a card is laid out to
 * affect it.
 */
package ad.callbacks

import analytics.ActivityTracker
import analytics.AnalyticsHelper
import analytics.Logger
import analytics.PrefStore
import analytics.ScreenUtils
import analytics.ToastUtils
import ad.callback.NativeAdLoader
import ad.config.AdConfigLoader
import ad.flags.NetworkMonitor
import ad.placement.ConfigFetcher
import ad.pool.AdCallbackListener
import decoder.StringDecoder

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.CountDownTimer
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.example.ad_lib.R
import com.example.ad_lib.sdk.bean.CustomAdConfig
import com.example.ad_lib.sdk.bean.WCardAdSize
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAdView

import java.lang.ref.SoftReference
import java.util.Random

object AdSwitch {

    /**
     * Set to true as soon as a show starts, even if that show then returns early; within this
     * object only hideCard sets it back to false.
     */
    var showing = false

    /**
     * Kept from showNativeCard so that hideCard can destroy the native ad and release its callback
     * listener.
     */
    private var nativeAdLoader: NativeAdLoader? = null
    /**
     * Gives the card's aspect ratio; layoutAndShow scales it to the screen width to get the card
     * height.
     */
    private var cardSize = WCardAdSize.SIZE640X360

    // Rotation in degrees; set by setCardRotation() and applied by layoutAndShow()
    private var cardRotation: Float = 0f

    // 广告卡片上下左右边距
    private var marginLeft: Int = 0
    private var marginTop: Int = 0
    private var marginRight: Int = 0
    private var marginBottom: Int = 0

    // Currently selected custom ad config
    private var currentConfig: CustomAdConfig? = null

    /** The card view currently shown. */
    private var viewRef: SoftReference<View> = SoftReference(null)

    /** The container the card is added to. */
    private var containerRef: SoftReference<ViewGroup> = SoftReference(null)

    /** Placement of the card being shown; used for analytics events. */
    private var pendingPlacement: String = StringDecoder.decode("", "")

    /** Countdown timer that hides the card after a configurable interval. */
    private var countdownTimer: CardCountdownTimer? = null

    // ---- Public API --------------------------------------------------------

    /** Public entry point for handleUrlClick(). */
    @JvmStatic
    fun openUrl(url: String, pkg: String?) = handleUrlClick(url, pkg)

    /**
     * Takes effect at the next layoutAndShow; a card already on screen keeps its height.
     */
    @JvmStatic
    fun setCardSize(cardAdSize: WCardAdSize) {
        this.cardSize = cardAdSize
    }

    /**
     * Sets the rotation applied to the card view, in degrees.
     * Must be called before the card is displayed; the rotation is applied in layoutAndShow().
     */
    @JvmStatic
    fun setCardRotation(rotation: Float) {
        cardRotation = rotation
    }

    /**
     * Picks a config lazily, so a true result means currentConfig is set for showCard. It stays
     * false when ConfigFetcher.adCustomList is null or empty, or when the random draw lands in no
     * config's range: if every weight is 0, the total is 0, the draw is 0 and no range [0, 0)
     * contains it.
     */
    @JvmStatic
    fun isCardReady(): Boolean {
        if (currentConfig != null) return true
        assignRandomConfig()
        return currentConfig != null
    }

    @JvmStatic
    fun showCard() {
        pendingPlacement = StringDecoder.decode("", "")
        showing = true
        // 如果没有网络，强制选样式
        if (!NetworkMonitor.isConnected()) {
            // This replaces any config that isCardReady already picked, so the card shown offline
            // may differ from the one checked earlier.
            assignRandomConfig()
        }
        // Returning here leaves showing true with no card on screen until hideCard runs.
        val targetActivity = AdsManager.currentActivity.get() ?: return

        if (currentConfig == null) return

        val view: View = LayoutInflater.from(targetActivity)
            .inflate(R.layout.wsdk_ad_admob_native_card, null)
        // Stored before binding so that hideCard can find and remove the view once it is attached.
        viewRef = SoftReference(view)
        val bannerImage: ImageView = view.findViewById(R.id.ad_content)
        val iconImage: ImageView = view.findViewById(R.id.ad_app_icon)
        val titleText: TextView = view.findViewById(R.id.ad_headline)
        val descText: TextView = view.findViewById(R.id.ad_body)
        val ctaButton: Button = view.findViewById(R.id.ad_call_to_action)
        // A value that starts with the decoded prefix is handed to Glide as a URL. Any other value
        // is looked up as a resource name in the host package, and getIdentifier returns 0 when
        // nothing matches.
        if (currentConfig!!.bannerUrl.startsWith(StringDecoder.decode("", ""))) {
            Glide.with(view).load(currentConfig!!.bannerUrl).into(bannerImage)
        } else {
            val drawableId = targetActivity.getResources().getIdentifier(
                currentConfig!!.bannerUrl, StringDecoder.decode("", ""), targetActivity.getPackageName()
            )
            Glide.with(view).load(drawableId).into(bannerImage)
        }
        if (currentConfig!!.appIconUrl.startsWith(StringDecoder.decode("", ""))) {
            Glide.with(view).load(currentConfig!!.appIconUrl).into(iconImage)
        } else {
            val drawableId = targetActivity.getResources().getIdentifier(
                currentConfig!!.appIconUrl, StringDecoder.decode("", ""), targetActivity.getPackageName()
            )
            Glide.with(view).load(drawableId).into(iconImage)
        }
        titleText.text = currentConfig!!.appName
        descText.text = currentConfig!!.adDescription
        ctaButton.text = StringDecoder.decode("", "")
        val webView: WebView = view.findViewById(R.id.webView)
        val settings: WebSettings = webView.settings
        // The WebView is the target of both click handlers, which load the config's deepLink into
        // it. JavaScript and DOM storage are enabled for those pages, while file and content
        // access are disabled.
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        settings.cacheMode = WebSettings.LOAD_DEFAULT
        settings.allowFileAccess = false
        settings.allowContentAccess = false
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.loadsImagesAutomatically = true
        settings.defaultTextEncodingName = StringDecoder.decode("", "")

        webView.setWebViewClient(AdWebViewClient())


        // The whole card and the call-to-action button lead to the same deep-link loading and
        // click logging.
        view.setOnClickListener { v: View? -> onDeepLinkClick(webView, v) }
        ctaButton.setOnClickListener { v: View? -> onCtaClick(webView, v) }

        val ivSponsor: ImageView = view.findViewById(R.id.iv_sponsor)
        ivSponsor.visibility = View.VISIBLE
        // Does nothing when ConfigFetcher.adPrivacy is null. The empty package leaves the intent
        // unrestricted, and handleUrlClick may also hide the card through the cardRules check.
        ivSponsor.setOnClickListener { v ->
            val url = ConfigFetcher.adPrivacy
            if (url != null) openUrl(url, "")
        }

        // Layout and register
        addToContainer(view, targetActivity)
    }

    /**
     * Binds a native ad from the loader into the shared card layout. The asset views are assigned
     * to the NativeAdView before setNativeAd, so the ad is tied to these views.
     */
    @JvmStatic
    fun showNativeCard(activity: Activity, loader: NativeAdLoader) {
        showing = true
        pendingPlacement = StringDecoder.decode("", "")
        nativeAdLoader = loader
        val view = LayoutInflater.from(activity)
            .inflate(R.layout.wsdk_ad_admob_native_card, null)
        viewRef = SoftReference(view)

        val nativeAdView: NativeAdView = view.findViewById(R.id.native_ad_view)
        val mediaView: MediaView = view.findViewById(R.id.ad_media)
        val iconView: ImageView = view.findViewById(R.id.ad_app_icon)
        val tvHeadline: TextView = view.findViewById(R.id.ad_headline)
        val tvBody: TextView = view.findViewById(R.id.ad_body)
        val btnCta: Button = view.findViewById(R.id.ad_call_to_action)

        nativeAdView.mediaView = mediaView
        nativeAdView.iconView = iconView
        nativeAdView.headlineView = tvHeadline
        nativeAdView.bodyView = tvBody
        nativeAdView.callToActionView = btnCta

        // When the loader has no ad, the unbound layout is still added and shown by addToContainer
        // below.
        val nativeAd = loader.getNativeAd()
        if (nativeAd != null) {
            tvHeadline.text = nativeAd.headline

            val mediaContent = nativeAd.mediaContent
            mediaView.setMediaContent(mediaContent)
            mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP)

            // A missing body or call-to-action uses INVISIBLE, which keeps its space in the
            // layout. A missing icon below uses GONE, which collapses it.
            if (nativeAd.body == null) {
                tvBody.visibility = View.INVISIBLE
            } else {
                tvBody.visibility = View.VISIBLE
                tvBody.text = nativeAd.body
            }

            if (nativeAd.callToAction == null) {
                btnCta.visibility = View.INVISIBLE
            } else {
                btnCta.visibility = View.VISIBLE
                btnCta.text = nativeAd.callToAction
            }

            if (nativeAd.icon == null) {
                iconView.visibility = View.GONE
            } else {
                iconView.setImageDrawable(nativeAd.icon?.drawable)
                iconView.visibility = View.VISIBLE
            }

            nativeAdView.setNativeAd(nativeAd)

            val vc = if (mediaContent != null) mediaContent.videoController else null
            if (vc != null && mediaContent!!.hasVideoContent()) {
                vc.setVideoLifecycleCallbacks(object : VideoController.VideoLifecycleCallbacks() {
                    override fun onVideoEnd() {
                        super.onVideoEnd()
                    }
                })
            }
        }

        addToContainer(view, activity)
    }

    /**
     * Can run when no card is on screen. The null checks then skip the removal, but the placement
     * cleanup, the onCardAdRemoved callback and the reset of showing still happen.
     */
    @JvmStatic
    fun hideCard() {
        // Cancel any running countdown timer
        countdownTimer?.cancel()

        val container = containerRef.get()
        val view = viewRef.get()
        if (view != null && container != null) {
            container.removeView(view)
        }

        // Release the ad resources held for the current placement
        when (pendingPlacement) {
            // The first decoded key that equals pendingPlacement wins. The custom branch clears
            // currentConfig, so the next isCardReady draws again. The native branch destroys the
            // ad, clears it from the loader and releases its callback listener.
            StringDecoder.decode("", "") -> currentConfig = null
            StringDecoder.decode("", "") -> {
                nativeAdLoader?.destroyAd()
                nativeAdLoader?.clearNativeAd()
                val listener = nativeAdLoader?.callback
                if (listener != null) {
                    AdCallbackListener.release(listener)
                }
            }
        }
        // Fires whether or not a view was actually removed.
        val callBack = AdsManager.callBack
        callBack?.onCardAdRemoved()
        showing = false
    }

    /**
     * Margins are read only in layoutAndShow, so all four setters affect the next card laid out,
     * not one already shown.
     */
    @JvmStatic
    fun setMarginLeft(marginLeft: Int) {
        this.marginLeft = marginLeft
    }

    @JvmStatic
    fun setMarginRight(marginRight: Int) {
        this.marginRight = marginRight
    }

    @JvmStatic
    fun setMarginTop(marginTop: Int) {
        this.marginTop = marginTop
    }

    @JvmStatic
    fun setMarginBottom(marginBottom: Int) {
        this.marginBottom = marginBottom
    }

    // ---- Internal logic ----------------------------------------------------

    private fun onCtaClick(webview: WebView, v: View?) {
        // Does nothing when currentConfig is null, for example after hideCard has cleared a custom
        // placement. When offline it shows a toast instead of loading or logging the click.
        if (currentConfig != null) {
            if (NetworkMonitor.isConnected()) {
                webview.loadUrl(currentConfig!!.deepLink)
                AnalyticsHelper.logClick(AdTypeMapper.codeFor(pendingPlacement))
            } else {
                ToastUtils.showToast(StringDecoder.decode("", ""))
            }
        }
    }

    /**
     * Same behaviour as onCtaClick, attached to the card's root view instead of the button.
     */
    private fun onDeepLinkClick(webview: WebView, v: View?) {
        if (currentConfig != null) {
            if (NetworkMonitor.isConnected()) {
                webview.loadUrl(currentConfig!!.deepLink)
                AnalyticsHelper.logClick(AdTypeMapper.codeFor(pendingPlacement))
            } else {
                ToastUtils.showToast(StringDecoder.decode("", ""))
            }
        }
    }

    /**
     * Posting to the container defers the layout until the container's message queue runs it. If
     * the activity has no content view, nothing is posted, so the card never appears and showing
     * stays true.
     */
    private fun addToContainer(view: View, activity: Activity) {
        val container = activity.findViewById<ViewGroup>(android.R.id.content)
        containerRef = SoftReference(container)

        container?.post { layoutAndShow(activity, view, container) }
    }

    /**
     * An empty url skips the launch but still runs the cardRules check below. When no activity is
     * tracked the intent is not started, and only ActivityNotFoundException is caught.
     */
    private fun handleUrlClick(url: String, packageName: String?) {
        if (url.length > 0) {
            val intent = Intent(StringDecoder.decode("", ""))
            intent.setData(Uri.parse(url))
            if (!packageName.isNullOrEmpty()) {
                intent.setPackage(packageName)
            }
            try {
                val currentActivity = AdsManager.currentActivity.get()
                if (currentActivity != null) {
                    currentActivity.startActivity(intent)
                }
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
        }

        // Registry check
        val ids = AdConfigLoader.cardRules
        // The check needs at least 5 entries. Entry 4 equal to 1 hides the card after any URL
        // click, then re-shows a banner through AdShowManager when both its pendingShow and
        // showing flags are set.
        if (ids != null && ids.size >= 5) {
            if (ids[4] == 1) {
                hideCard()
                if (AdShowManager.pendingShow && AdShowManager.showing) {
                    AdShowManager.showBanner(AdShowManager.pendingId)
                }
            }
        }
    }

    /**
     * Needs at least 7 rule entries. Entry 5 equal to 0 disables the timer, and entry 6 is the
     * length in seconds; for example, entries 5 and 6 of 1 and 15 give a 15000 ms countdown.
     */
    private fun scheduleCountdown() {
        val ids = AdConfigLoader.cardRules

        if (ids == null || ids.size < 7) {
            Logger.log(Logger.tag, StringDecoder.decode("", ""))
            return
        }

        val countdownSid = ids[5]
        val countdownDuration = ids[6]

        if (countdownSid == 0) {
            Logger.log(Logger.tag, StringDecoder.decode("", ""))
            return
        }

        ActivityTracker.post { startCountdown(countdownDuration) }
    }

    private fun startCountdown(durationSeconds: Int) {
        // Cancelling first keeps a single live timer, so a second show restarts the countdown
        // instead of running two.
        countdownTimer?.cancel()
        // The 1000L makes the product a Long, so a large value such as 3,000,000 seconds does not
        // overflow Int.
        countdownTimer = CardCountdownTimer(durationSeconds * 1000L)
        countdownTimer?.start()
    }

    /**
     * Sets the card's height from the full screen width, with margins not subtracted, and
     * multiplies before dividing so integer math keeps precision. For a size with width 640 and
     * height 360 on a 1080-pixel screen, 360 * 1080 / 640 gives 607.
     */
    private fun layoutAndShow(activity: Activity, view: View, container: ViewGroup) {
        val lp = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            setMargins(marginLeft, marginTop, marginRight, marginBottom)
            val width = ScreenUtils.getScreenWidth(activity)
            height = cardSize.height * width / cardSize.width
            gravity = Gravity.BOTTOM
        }
        view.layoutParams = lp
        view.rotation = cardRotation

        // ViewGroup.addView throws for a child that already has a parent, so a view that is
        // already attached is only logged.
        if (view.parent == null) {
            container.addView(view)
        } else {
            Logger.log(StringDecoder.decode("", ""))
        }
        // The show is logged, the callback fired and the counter raised even when the view was
        // already attached and not re-added.
        AnalyticsHelper.logShow(AdTypeMapper.codeFor(pendingPlacement))
        AdsManager.callBack?.onCardAdShow()
        // A persistent counter of card shows, raised by one on each layout, for example from 4
        // stored to 5.
        val showTime: Int =
            PrefStore.getInstance().getInt(PrefStore.cardShowsKey) + 1
        PrefStore.getInstance().putInt2(showTime, PrefStore.cardShowsKey)
        Logger.log(StringDecoder.decode("", "") + showTime)

        scheduleCountdown()
    }

    /**
     * Builds cumulative ranges [minRam, maxRam) over the weights and draws a point in [0, total).
     * When promotions exist, only custom configs whose packName matches a promotion are included,
     * each taking that promotion's weight. If none match, every custom config is used with its own
     * weight. These fields are written on the shared config objects themselves.
     */
    private fun assignRandomConfig() {
        val customAds: List<CustomAdConfig>? = ConfigFetcher.adCustomList
        val adPromotionBeanList = AdConfigLoader.promotions
        val adList: MutableList<CustomAdConfig> = ArrayList()
        if (customAds == null || customAds.isEmpty()) return
        var totalWeight = 0.0
        for (currData in customAds) {
            if (adPromotionBeanList == null || adPromotionBeanList.isEmpty()) {
                currData.minRam = totalWeight
                totalWeight += currData.weight
                currData.maxRam = totalWeight
                adList.add(currData)
                continue
            }
            for (promotionBean in adPromotionBeanList) {
                if (promotionBean.packName == currData.packName) {
                    currData.weight = promotionBean.weight
                    currData.minRam = totalWeight
                    totalWeight += currData.weight
                    currData.maxRam = totalWeight
                    adList.add(currData)
                }
            }
        }

        // totalWeight is still 0 here, because no config matched, so the fallback ranges start at
        // 0.
        if (adList.isEmpty()) {
            for (currData in customAds) {
                currData.minRam = totalWeight
                totalWeight += currData.weight
                currData.maxRam = totalWeight
            }
            adList.addAll(customAds)
        }
        var totalRam = 0.0
        for (currData in adList) {
            totalRam += currData.weight
        }

        // With weights 1 and 3 the ranges are [0, 1) and [1, 4); a draw of 0.5 * 4 = 2.0 selects
        // the second config. If no range contains the draw, currentConfig keeps its previous
        // value.
        val selectedRam = Random().nextDouble() * totalRam
        for (currData in adList) {
            if (selectedRam >= currData.minRam && selectedRam < currData.maxRam) {
                this.currentConfig = currData
                Logger.log(StringDecoder.decode("", "") + currentConfig)
                break
            }
        }
    }

    /**
     * Ticks every second, but only onFinish acts. It hides the card first, so showing is already
     * false when AdShowManager retries its pending show.
     */
    private class CardCountdownTimer(millisInFuture: Long) :
        CountDownTimer(millisInFuture, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            // no-op
        }

        override fun onFinish() {
            Logger.log(Logger.tag, StringDecoder.decode("", ""))
            hideCard()
            AdShowManager.retryPendingShow()
        }
    }
}
