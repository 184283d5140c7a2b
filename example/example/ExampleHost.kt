/*
 * Drives the SDK from a sample host: the Application initializes it, and the Activity turns on
 * logging, registers a recording callback, then calls ad, billing, review and vibration functions
 * in turn. Each call goes through ExampleActivity.step, which turns a thrown RuntimeException into
 * a printed result, so one failing call does not stop the ones after it. Every step's outcome is
 * appended to the shared steps list, and every callback the SDK raises is appended to
 * PrintingCallBack.calls, so both can be inspected afterwards.
 */
package example

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.widget.FrameLayout
import com.example.ad_lib.sdk.WCommercialSDK
import com.example.ad_lib.sdk.WCommercialSDKCallBack
import com.example.ad_lib.sdk.bean.FaceBookInfo
import com.example.ad_lib.sdk.enums.ProductType
import com.example.ad_lib.sdk.models.ProductInfo
import com.example.ad_lib.sdk.models.PurchaseInfo

/** The example host: a game's Application, which starts the SDK. */
class ExampleApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // Runs in Application.onCreate, before any activity exists, so init comes ahead of every
        // call ExampleActivity makes; step is reached through the companion, so no activity
        // instance is needed.
        ExampleActivity.step("init") { WCommercialSDK.init(this) }
    }
}

/** The example host's Activity: registers the game's callback, then calls a few facade functions. */
class ExampleActivity : Activity() {
    /**
     * One instance per activity, kept in a field so its calls list stays readable after
     * registration.
     */
    val callBack = PrintingCallBack()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this))
        step("setOpenLog") { WCommercialSDK.setOpenLog(true) }
        // Registered after logging is switched on and before the ad and purchase calls below, so
        // the callbacks those calls raise can reach callBack.
        step("registerSDKCallBack") { WCommercialSDK.registerSDKCallBack(this, callBack) }
        step("getGaId") { WCommercialSDK.getGaId() }
        step("isSplashAdDisable") { WCommercialSDK.isSplashAdDisable() }
        step("showInterAd") { WCommercialSDK.showInterAd() }
        step("showRewardAd") { WCommercialSDK.showRewardAd() }
        step("showBannerAd") { WCommercialSDK.showBannerAd() }
        step("purchase") { WCommercialSDK.purchase(this, "example.coins") }
        step("requestReview") { WCommercialSDK.requestReview(this) }
        step("vibrate") { WCommercialSDK.vibrate(100L) }
    }

    companion object {
        /** Runs one call and prints what it gave back, or what it threw. */
        fun step(name: String, call: () -> Any?) {
            // Only RuntimeException is caught, so an Error or a checked Java exception thrown by
            // call still propagates out of step; a caught exception becomes the result, and its
            // toString is what gets printed.
            val result = try {
                call()
            } catch (e: RuntimeException) {
                e
            }
            // A call that returns Unit prints as kotlin.Unit, and a null result prints as null.
            println("example: $name -> $result")
            steps.add("$name -> $result")
        }

        /**
         * Lives in the companion, so it is shared by every activity instance and by
         * ExampleApplication, and it is never cleared.
         */
        val steps = mutableListOf<String>()
    }
}

/** The game's callback: prints each call it receives and keeps it in [calls]. */
class PrintingCallBack : WCommercialSDKCallBack {
    /**
     * Filled in arrival order with one formatted line per callback; null arguments appear as null.
     */
    val calls = mutableListOf<String>()

    /**
     * Every override funnels through here, so calls and the printed output always list the same
     * events in the same order.
     */
    private fun got(call: String) {
        calls.add(call)
        println("callback: $call")
    }

    override fun onFbSuccess(msg: FaceBookInfo?) = got("onFbSuccess $msg")
    override fun onFbCancel() = got("onFbCancel")
    override fun onFbError(msg: String?) = got("onFbError $msg")
    override fun onAdjustCallBack(isSuccess: Boolean) = got("onAdjustCallBack $isSuccess")
    override fun onFCMTokenCallBack(isSuccess: Boolean, token: String?, errorMsg: String?) =
        got("onFCMTokenCallBack $isSuccess $token $errorMsg")
    override fun onShareCallBack(isSuccess: Boolean, errorMsg: String?) = got("onShareCallBack $isSuccess $errorMsg")
    override fun onReviewTriggerFail(errorMsg: String?) = got("onReviewTriggerFail $errorMsg")
    override fun onInterstitialShow(actualAdType: Int) = got("onInterstitialShow $actualAdType")
    override fun onInterstitialShowFail(msg: String?, actualAdType: Int) = got("onInterstitialShowFail $msg $actualAdType")
    override fun onInterstitialClose(actualAdType: Int) = got("onInterstitialClose $actualAdType")
    override fun onRewardVideoShow(actualAdType: Int) = got("onRewardVideoShow $actualAdType")
    override fun onRewardVideoShowFail(msg: String?, actualAdType: Int) = got("onRewardVideoShowFail $msg $actualAdType")
    override fun onRewardVideoClose(actualAdType: Int) = got("onRewardVideoClose $actualAdType")
    override fun onRewardVideoFinish(actualAdType: Int) = got("onRewardVideoFinish $actualAdType")
    override fun onBannerShow() = got("onBannerShow")
    override fun onBannerShowFail(msg: String?) = got("onBannerShowFail $msg")
    override fun onBannerRemoved() = got("onBannerRemoved")
    override fun onCardAdShow() = got("onCardAdShow")
    override fun onCardAdShowFail(msg: String?) = got("onCardAdShowFail $msg")
    override fun onCardAdRemoved() = got("onCardAdRemoved")
    override fun onPurchaseSuccess(purchases: PurchaseInfo?) = got("onPurchaseSuccess $purchases")
    override fun onPurchaseFail(productId: String?, errorCode: Int, errorTypeName: String?, errorMsg: String?) =
        got("onPurchaseFail $productId $errorCode $errorTypeName $errorMsg")
    override fun onProductsFetched(productList: List<ProductInfo>?) = got("onProductsFetched $productList")
    override fun onPurchasedProductsFetched(productType: ProductType?, purchases: List<PurchaseInfo>?) =
        got("onPurchasedProductsFetched $productType $purchases")
}
