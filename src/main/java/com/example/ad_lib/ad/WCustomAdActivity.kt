/*
 * Shows a full-screen video ad described by a CustomAdConfig and, once the ad is closed, swaps to
 * a static display view with install actions. Callers go through start, which puts the tag,
 * request and config into companion fields before launching the activity, and onCreate reads them
 * back from there. onCreate binds the views, loads the icons and banner with Glide, sets up the
 * WebView and ExoPlayer, starts an AdCountdownTimer and reports the impression. The first close
 * press calls closeAd, which releases playback and reports a dismissal; the next press finishes
 * the activity, and onDestroy then reports the close.
 */
package com.example.ad_lib.ad

import ad.flags.NetworkMonitor
import codec.StringDecoder
import analytics.AnalyticsHelper
import analytics.ToastUtils
import ad.callbacks.AdActivityWebViewClient
import ad.callbacks.AdCountdownTimer
import ad.callbacks.PlayerStateListener
import ad.placement.ConfigFetcher
import ad.placement.WeightedAdRequest

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.example.ad_lib.R
import com.example.ad_lib.sdk.bean.CustomAdConfig
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.StyledPlayerView

class WCustomAdActivity : Activity() {
    private var player: ExoPlayer? = null
    private var playerView: StyledPlayerView? = null
    private var playerControlView: PlayerControlView? = null
    /**
     * Unlike the other views, these two are not private.
     */
    lateinit var countdownView: TextView
    lateinit var closeButton: ImageView
    private lateinit var voiceButton: ImageView
    private lateinit var installLayout: ConstraintLayout
    private lateinit var displayView: LinearLayout
    private lateinit var webView: WebView

    /**
     * Wall-clock milliseconds taken at the top of onCreate; nothing else in this class writes it.
     */
    var startTime: Long = 0
    /**
     * Stays false until closeAd runs; onCloseClick reads it to choose between closing the ad and
     * finishing the activity.
     */
    private var finished = false
    /**
     * Starts false, so the video first plays at full volume; onVoiceClick flips it and
     * updateVolume applies it.
     */
    private var muted = false

    /**
     * Created in onCreate and cleared by releasePlayer, so cancelling a second time does nothing.
     */
    private var countDownTimer: AdCountdownTimer? = null

    /**
     * These fields belong to the class, not to an instance: they outlive the activity, and each
     * call to start overwrites them for any instance still on screen.
     */
    companion object {
        var adCallback: WeightedAdRequest? = null
        lateinit var adConfig: CustomAdConfig
        var adTag: String = StringDecoder.decode("", "")

        /**
         * The fields are written before startActivity, so onCreate of the new instance sees this
         * request's values.
         */
        fun start(
            activity: Activity,
            adTag: String,
            request: WeightedAdRequest?,
            config: CustomAdConfig
        ) {
            WCustomAdActivity.adTag = adTag
            adCallback = request
            adConfig = config
            activity.startActivity(Intent(activity, WCustomAdActivity::class.java))
        }

        fun getConfig(): CustomAdConfig {
            return adConfig
        }

        /**
         * Uses the property reference, because reading the lateinit adConfig before it is set
         * would throw.
         */
        fun hasConfig() = ::adConfig.isInitialized
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // recreated after the process was killed: the config it was started with is gone
        if (!hasConfig()) { finish(); return }
        startTime = System.currentTimeMillis()
        // This has to come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // Immersive sticky mode hides the navigation and status bars; a swipe shows them only for
        // a while.
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)

        setContentView(R.layout.wsdk_activity_custom_ad)

        // Initialize views
        countdownView = findViewById(R.id.tv_countdown)
        closeButton = findViewById(R.id.iv_close)
        voiceButton = findViewById(R.id.iv_voice)
        installLayout = findViewById(R.id.constraint_video_install)
        displayView = findViewById(R.id.ll_display_view)
        webView = findViewById(R.id.webView)

        // Load images
        val appIconView = findViewById<ImageView>(R.id.iv_app_icon)
        val adIconView = findViewById<ImageView>(R.id.ad_app_icon)

        // Load images with Glide, either from the URL or from a named resource
        if (getConfig().appIconUrl.startsWith(StringDecoder.decode("", ""))) {
            Glide.with(baseContext).load(getConfig().appIconUrl).into(appIconView)
            Glide.with(baseContext).load(getConfig().appIconUrl).into(adIconView)
        } else {
            Glide.with(baseContext).load(
                resources.getIdentifier(
                    getConfig().appIconUrl, StringDecoder.decode("", ""), packageName
                )
            ).into(appIconView)
            Glide.with(baseContext).load(
                resources.getIdentifier(
                    getConfig().appIconUrl, StringDecoder.decode("", ""), packageName
                )
            ).into(adIconView)
        }

        // Set text and rating values
        findViewById<TextView>(R.id.tv_app_name).text = getConfig().appName
        findViewById<TextView>(R.id.tv_app_desc).text = getConfig().adDescription
        findViewById<TextView>(R.id.ad_headline).text = getConfig().appName
        findViewById<RatingBar>(R.id.ad_stars).rating = getConfig().rating
        findViewById<TextView>(R.id.ad_title).text = getConfig().adTitle
        findViewById<TextView>(R.id.ad_desc).text = getConfig().adDescription

        // Load banner image
        val bannerView = findViewById<ImageView>(R.id.iv_banner)
        if (getConfig().bannerUrl.startsWith(StringDecoder.decode("", ""))) {
            Glide.with(baseContext).load(getConfig().bannerUrl).into(bannerView)
        } else {
            Glide.with(baseContext).load(
                resources.getIdentifier(
                    getConfig().bannerUrl, StringDecoder.decode("", ""), packageName
                )
            ).into(bannerView)
        }

        // Set OnClickListeners
        voiceButton.setOnClickListener(::onVoiceClick)
        closeButton.setOnClickListener(::onCloseClick)
        findViewById<ImageView>(R.id.iv_sponsor).setOnClickListener(::onSponsorClick)
        installLayout.setOnClickListener(::onInstallLayoutClick)
        findViewById<Button>(R.id.ad_call_to_action).setOnClickListener(::onCallToActionClick)

        // Setup WebView settings
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.useWideViewPort = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.cacheMode = WebSettings.LOAD_DEFAULT
        webView.settings.allowFileAccess = true
        webView.settings.javaScriptCanOpenWindowsAutomatically = true
        webView.settings.loadsImagesAutomatically = true
        webView.settings.defaultTextEncodingName = StringDecoder.decode("", "")
        // The client is handed this activity, so it can call back into it.
        webView.webViewClient = AdActivityWebViewClient(this)

        // Initialize ExoPlayer
        player = ExoPlayer.Builder(this).build()
        playerView = findViewById(R.id.playerView)
        playerView?.useController = false
        playerControlView = findViewById(R.id.player_control_view)
        player?.addListener(PlayerStateListener(this))
        playerControlView?.player = player
        playerView?.player = player

        // Set media item
        val mediaItem = MediaItem.fromUri(getConfig().videoUrl)
        player?.setMediaItem(mediaItem)
        player?.prepare()
        player?.play()

        // Update volume and countdown timer
        updateVolume()
        countdownView.visibility = View.VISIBLE
        // Countdown length depends on the ad tag
        var timeout =
            if (adTag == StringDecoder.decode("", "")) 15000L else 5000L
        timeout += 1000

        countDownTimer = AdCountdownTimer(this, timeout)
        countDownTimer?.start()

        // Track ad started
        adCallback?.callback?.onAdImpression(adTag)

        AnalyticsHelper.trackPairEvent(getConfig().packName, getConfig().videoUrl)
    }

    // Voice button click handler
    fun onVoiceClick(view: View) {
        muted = !muted
        updateVolume()
    }
    // Close button click handler
    fun onCloseClick(view: View) {
        // The first press only ends playback and shows the display view; pressing again after that
        // closes the activity.
        if (finished) finish() else closeAd()
    }

    // Sponsor image click handler
    fun onSponsorClick(view: View) {
        val privacy = ConfigFetcher.adPrivacy
        // A null or empty privacy link does nothing. startActivity is not wrapped in a try here,
        // unlike in openUriInPackage.
        if (!TextUtils.isEmpty(privacy)) {
            val uri = Uri.parse(privacy)
            val intent = Intent(StringDecoder.decode("", ""), uri)
            startActivity(intent)
        }
    }

    // Install layout click handler
    fun onInstallLayoutClick(view: View) {
        handleInstall()
    }

    // Call-to-action button click handler
    fun onCallToActionClick(view: View) {
        handleInstall()
    }

    // Override methods
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Consuming the back key means the close button is the only way out on screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) return true
        return super.onKeyDown(keyCode, event)
    }

    /**
     * After releasePlayer has cleared the player, the pause and play calls in these two methods do
     * nothing.
     */
    override fun onPause() {
        super.onPause()
        playerView?.onPause()
        player?.pause()
    }

    override fun onResume() {
        super.onResume()
        playerView?.onResume()
        player?.play()
    }

    override fun onDestroy() {
        // The close is reported with true whichever path led here: the close button or the system
        // destroying the activity.
        releasePlayer()
        adCallback?.selectedAd = null
        adCallback?.callback?.onAdClosed(true, adTag)
        super.onDestroy()
    }

    /**
     * Setting the fields to null makes a second call harmless, since closeAd and then onDestroy
     * both call this.
     */
    private fun releasePlayer() {
        countDownTimer?.cancel()
        countDownTimer = null
        player?.release()
        player = null
        playerView?.player = null
        playerView?.visibility = View.GONE
        playerControlView?.player = null
        playerControlView?.visibility = View.GONE
    }

    private fun handleInstall() {
        // Clicks made while offline only show a toast: no tracking, no deep link and no click
        // callback.
        if (NetworkMonitor.isConnected()) {
            AnalyticsHelper.trackPairEventAlt(getConfig().packName, getConfig().videoUrl)
            // The deep link opens in the embedded WebView, so how it is handled depends on
            // AdActivityWebViewClient.
            webView.loadUrl(getConfig().deepLink)
            adCallback?.callback?.onAdClicked(adTag)
        } else {
            ToastUtils.showToast(StringDecoder.decode("", ""))
        }
    }

    fun closeAd() {
        // Set first, so that the next press on the close button finishes the activity.
        finished = true
        releasePlayer()
        adCallback?.callback?.onAdDismissed(adTag)
        voiceButton.visibility = View.GONE
        installLayout.visibility = View.GONE
        displayView.visibility = View.VISIBLE
    }

    private fun updateVolume() {
        // Volume is either 0 or 1, with nothing in between. The icon is updated even when the
        // player has already been released.
        if (muted) {
            player?.volume = 0f
            voiceButton.setImageResource(R.drawable.wsdk_ad_voice_mute)
        } else {
            player?.volume = 1f
            voiceButton.setImageResource(R.drawable.wsdk_ad_voice)
        }
    }

    fun openUriInPackage(uri: String, packageName: String) {
        // An empty URI does nothing. The intent is limited to the given package, and when no
        // activity there handles it, the exception is caught and only printed.
        if (uri.isNotEmpty()) {
            val intent = Intent(StringDecoder.decode("", ""))
            intent.data = Uri.parse(uri)
            intent.setPackage(packageName)
            try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
        }
    }
}
