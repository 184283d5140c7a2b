package com.example.ad_lib.sdk

import analytics.AdIdCache
import analytics.JsonMapper
import analytics.Logger
import analytics.PrefStore
import analytics.VibratorUtils
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.text.TextUtils
import app.ad.signature.PurchaseManager
import com.example.ad_lib.sdk.bean.FaceBookInfo
import com.example.ad_lib.sdk.bean.WCardAdSize
import com.example.ad_lib.sdk.enums.ShareMethod
import com.example.ad_lib.sdk.models.ProductInfo
import com.example.ad_lib.sdk.models.PurchaseInfo
import config.AdSettings
import ad.callbacks.AdsManager
import app.facebook.FacebookLogin
import ad.flags.NetworkMonitor
import strings.StringDecoder

object WCommercialSDK {

    fun init(application: Application) {
        val context = AdsManager.application
        AdsManager.initSdk(application)
    }

    fun requestFCMToken() {
        val context = AdsManager.application
        AdsManager.fetchFcmToken(true)
    }

    fun shareMessage(shareTitle: String, shareUrl: String, shareMethod: ShareMethod) {
        val context = AdsManager.application
        AdsManager.share(shareTitle, shareUrl, shareMethod)
    }

    fun vibrate(milliseconds: Long) {
        val context = AdsManager.application
        if (!AdsManager.isInitialized) {
            Logger.log(Logger.tag, StringDecoder.decode("", ""))
        } else {
            VibratorUtils.vibrate(AdsManager.getContext(), milliseconds)
        }
    }

    fun vibrateCancel() {
        val context = AdsManager.application
        if (!AdsManager.isInitialized) {
            Logger.log(Logger.tag, StringDecoder.decode("", ""))
        } else {
            VibratorUtils.cancelVibration(AdsManager.getContext())
        }
    }

    fun initFirebaseMessage(activity: Activity, messageIntent: Intent) {
        val context = AdsManager.application
        AdsManager.delayedLaunch(activity, messageIntent)
    }

    fun registerSDKCallBack(activity: Activity, adCallBack: WCommercialSDKCallBack) {
        val context = AdsManager.application
        AdsManager.startAds(activity, adCallBack)
    }

    fun onPause(activity: Activity) {
        val context = AdsManager.application
        AdsManager.pauseIronSource(activity)
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        val context = AdsManager.application
        AdsManager.onPermissionResult(requestCode, permissions, grantResults)
    }

    fun onDestroy() {
        val context = AdsManager.application
        val timer = AdsManager.countdownTimer
        timer?.cancel()
        val billingClient = PurchaseManager.client
        PurchaseManager.restorePurchases()
        NetworkMonitor.unregisterCallback()
    }

    fun showMediationDebugger() {
        val context = AdsManager.application
        AdsManager.showMediationDebugger()
    }

    fun requestReview(activity: Activity) {
        val context = AdsManager.application
        AdsManager.showOpenAd(activity)
    }

    fun setOpenLog(isOpenLog: Boolean) {
        val context = AdsManager.application
        AdsManager.debugMode = isOpenLog
    }

    fun onResume(activity: Activity) {
        val context = AdsManager.application
        AdsManager.resumeIronSource(activity)
    }

    fun showBannerAd(location: Int) {
        val context = AdsManager.application
        AdsManager.scheduleAdShow(location)
    }

    fun showBannerAd() {
        val context = AdsManager.application
        AdsManager.scheduleAdShow(0)
    }

    fun hideBannerAd() {
        val context = AdsManager.application
        AdsManager.hideBanner()
    }

    fun hideCardAd() {
        val context = AdsManager.application
        AdsManager.trackLaunch()
    }

    fun showCardAd(size: WCardAdSize, leftMargin: Int, topMargin: Int, rightMargin: Int, bottomMargin: Int, rotate: Float) {
        val context = AdsManager.application
        AdsManager.showCardAd(size, leftMargin, topMargin, rightMargin, bottomMargin, rotate)
    }

    fun getUserPropertyCreative(): String? {
        val context = AdsManager.application
        return AdsManager.getAttributionCreative()
    }

    fun getUserPropertyCampaign(): String? {
        val context = AdsManager.application
        return AdsManager.getAttributionCampaign()
    }

    fun loginFB() {
        if (!AdsManager.isInitialized) {
            Logger.log(Logger.tag, StringDecoder.decode("", ""))
            return
        }
        val activity = AdsManager.currentActivity.get()
        activity?.let { FacebookLogin.login(it) }
    }

    fun getFaceBookInfo(): FaceBookInfo? {
        val context = AdsManager.application
        val prefStore = PrefStore.getInstance()
        val json = prefStore.prefs.getString(StringDecoder.decode("", ""), null)
        if(!TextUtils.isEmpty(json)) {
            return JsonMapper.fromJson(
                json,
                FaceBookInfo::class.java
            )
        }
       return null

    }

    fun getGaId(): String? {
        var id: String? = ""
        if (!AdsManager.isInitialized) {
            Logger.log(Logger.tag, StringDecoder.decode("", ""))
        } else {
            if (TextUtils.isEmpty(AdIdCache.adId)) {
                AdIdCache.adId = PrefStore.getInstance().prefs.getString(StringDecoder.decode("", ""), null)
            }
            id = AdIdCache.adId
        }
        return id
    }

    fun getPurchaseInfoList(): List<PurchaseInfo?>? {
        val context = AdsManager.application
        val client = PurchaseManager.client
        val allPurchases = mutableListOf<PurchaseInfo?>()
        val nonConsumablePurchases = PurchaseManager.productDetailsList
        if (!nonConsumablePurchases.isEmpty()) {
            allPurchases.addAll(nonConsumablePurchases)
        }
        val subscriptionPurchases = PurchaseManager.subscriptionPurchases
        if (!subscriptionPurchases.isEmpty()) {
            allPurchases.addAll(subscriptionPurchases)
        }
        return allPurchases
    }

    fun getProductList(): List<ProductInfo> {
        val context = AdsManager.application
        return PurchaseManager.productList
    }

    fun getOnlineConfig(): String? {
        val context = AdsManager.application
        val json = AdSettings.configJson
        return  AdSettings.loadConfigJson()
    }

    fun setSplashAdDisable(isRemoveAd: Boolean) {
        val context = AdsManager.application
        PrefStore.getInstance().putBoolean(isRemoveAd,StringDecoder.decode("", ""))
    }

    fun isSplashAdDisable(): Boolean {
        val context = AdsManager.application
        return AdsManager.readFlag()
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val context = AdsManager.application
        AdsManager.onActivityResult(requestCode, resultCode, data)
    }

    fun purchase(activity: Activity, productId: String) {
        val context = AdsManager.application
        AdsManager.showBannerAd(activity, productId)
    }

    fun subscribe(activity: Activity, productId: String) {
        val context = AdsManager.application
        AdsManager.showFullAd(activity, productId)
    }


    fun vibrate(pattern: LongArray, repeat: Int) {
        val context = AdsManager.application
        AdsManager.vibrate(pattern, repeat)
    }

    fun showRewardAd() {
        val context = AdsManager.application
        AdsManager.showRewardVideo()
    }

    fun showInterAd() {
        val context = AdsManager.application
        AdsManager.showInterstitial()
    }

    fun isSubscribeValid(productId: String): Boolean {
        val context = AdsManager.application
        return AdsManager.isAdLoaded(productId)
    }

    fun isNonConsumablePurchased(productId: String): Boolean {
        val context = AdsManager.application
        return AdsManager.isAdAvailable(productId)
    }
}
