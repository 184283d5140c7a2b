/*
 * Gives the host app one entry point that passes each call to AdsManager, PurchaseManager,
 * PrefStore, AdConfigLoader and the helper utilities. Lifecycle hooks (pause, resume, destroy,
 * permission and activity results) must be called from the host activity so they can reach
 * AdsManager. vibrate(milliseconds), vibrateCancel, loginFB and getGaId read
 * AdsManager.initialized. When it is false, they write a tagged log line and do nothing else. The
 * purchase getters return lists taken from PurchaseManager's fields, and the Facebook profile is
 * read back from JSON cached in PrefStore.
 */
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
import ad.config.AdConfigLoader
import ad.callbacks.AdsManager
import app.facebook.FacebookLogin
import ad.flags.NetworkMonitor
import strings.StringDecoder

object WCommercialSDK {

    fun init(application: Application) {
        AdsManager.initSdk(application)
    }

    fun requestFCMToken() {
        AdsManager.fetchFcmToken(true)
    }

    fun shareMessage(shareTitle: String, shareUrl: String, shareMethod: ShareMethod) {
        AdsManager.share(shareTitle, shareUrl, shareMethod)
    }

    fun vibrate(milliseconds: Long) {
        // While AdsManager is not initialised, only a log line is written and no vibration starts.
        if (!AdsManager.initialized) {
            Logger.log(Logger.tag, StringDecoder.decode("", ""))
        } else {
            VibratorUtils.vibrate(AdsManager.application, milliseconds)
        }
    }

    fun vibrateCancel() {
        if (!AdsManager.initialized) {
            Logger.log(Logger.tag, StringDecoder.decode("", ""))
        } else {
            VibratorUtils.cancelVibration(AdsManager.application)
        }
    }

    fun initFirebaseMessage(activity: Activity, messageIntent: Intent) {
        AdsManager.delayedLaunch(activity, messageIntent)
    }

    /**
     * Passes the activity and the callback to AdsManager.startAds.
     */
    fun registerSDKCallBack(activity: Activity, adCallBack: WCommercialSDKCallBack) {
        AdsManager.startAds(activity, adCallBack)
    }

    /**
     * Pairs with onResume, and both hand the activity to AdsManager.
     */
    fun onPause(activity: Activity) {
        AdsManager.pauseIronSource(activity)
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        AdsManager.onPermissionResult(requestCode, permissions, grantResults)
    }

    /**
     * Cancels the shared countdown timer only if one exists, then refreshes purchases and
     * unregisters the network callback.
     */
    fun onDestroy() {
        val timer = AdsManager.countdownTimer
        timer?.cancel()
        PurchaseManager.refreshPurchases()
        NetworkMonitor.unregisterCallback()
    }

    fun showMediationDebugger() {
        AdsManager.showMediationDebugger()
    }

    fun requestReview(activity: Activity) {
        AdsManager.showReview(activity)
    }

    fun setOpenLog(isOpenLog: Boolean) {
        AdsManager.debugMode = isOpenLog
    }

    fun onResume(activity: Activity) {
        AdsManager.resumeIronSource(activity)
    }

    fun showBannerAd(location: Int) {
        AdsManager.showBannerAd(location)
    }

    /**
     * Uses location 0 by default.
     */
    fun showBannerAd() {
        AdsManager.showBannerAd(0)
    }

    fun hideBannerAd() {
        AdsManager.hideBanner()
    }

    fun hideCardAd() {
        AdsManager.hideCardAd()
    }

    fun showCardAd(size: WCardAdSize, leftMargin: Int, topMargin: Int, rightMargin: Int, bottomMargin: Int, rotate: Float) {
        AdsManager.showCardAd(size, leftMargin, topMargin, rightMargin, bottomMargin, rotate)
    }

    fun getUserPropertyCreative(): String? {
        return AdsManager.getAttributionCreative()
    }

    fun getUserPropertyCampaign(): String? {
        return AdsManager.getAttributionCampaign()
    }

    fun loginFB() {
        if (!AdsManager.initialized) {
            Logger.log(Logger.tag, StringDecoder.decode("", ""))
            return
        }
        // currentActivity is read through get(), so a cleared reference gives null and the login
        // is skipped with no log.
        val activity = AdsManager.currentActivity.get()
        activity?.let { FacebookLogin.login(it) }
    }

    /**
     * Reads cached JSON from preferences. A null or empty value returns null, and any other value
     * is mapped to FaceBookInfo.
     */
    fun getFaceBookInfo(): FaceBookInfo? {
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
        // Starts as an empty string, so before initialisation the caller gets "" rather than null.
        var id: String? = ""
        if (!AdsManager.initialized) {
            Logger.log(Logger.tag, StringDecoder.decode("", ""))
        } else {
            id = AdIdCache.id
        }
        return id
    }

    /**
     * Copies productDetailsList and then subscriptionPurchases into a new list. For example, 2 and
     * 1 entries give 3, and two empty sources give an empty list, never null.
     */
    fun getPurchaseInfoList(): List<PurchaseInfo?>? {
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

    /**
     * Returns PurchaseManager's list as it is, without building a new one.
     */
    fun getProductList(): List<ProductInfo> {
        return PurchaseManager.nonConsumablePurchases
    }

    fun getOnlineConfig(): String? {
        return AdConfigLoader.readAssetConfig()
    }

    /**
     * Writes the flag into PrefStore. The matching read goes through
     * AdsManager.isSplashAdDisabled.
     */
    fun setSplashAdDisable(isRemoveAd: Boolean) {
        PrefStore.getInstance().putBoolean2(isRemoveAd,StringDecoder.decode("", ""))
    }

    fun isSplashAdDisable(): Boolean {
        return AdsManager.isSplashAdDisabled()
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        AdsManager.onActivityResult(requestCode, resultCode, data)
    }

    fun purchase(activity: Activity, productId: String) {
        AdsManager.purchase(activity, productId)
    }

    fun subscribe(activity: Activity, productId: String) {
        AdsManager.showFullAd(activity, productId)
    }


    /**
     * Unlike vibrate(milliseconds), this overload does no initialized check and passes pattern and
     * repeat straight on.
     */
    fun vibrate(pattern: LongArray, repeat: Int) {
        AdsManager.vibrate(pattern, repeat)
    }

    /**
     * Like showInterAd, this does no initialized check and returns nothing to the caller.
     */
    fun showRewardAd() {
        AdsManager.showRewardVideo()
    }

    fun showInterAd() {
        AdsManager.showInterstitial()
    }

    fun isSubscribeValid(productId: String): Boolean {
        return AdsManager.isAdAvailable(productId)
    }

    fun isNonConsumablePurchased(productId: String): Boolean {
        return AdsManager.isAdLoaded(productId)
    }
}
