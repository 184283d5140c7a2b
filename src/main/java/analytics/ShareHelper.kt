/*
 * Shares a quote and URL either through the Facebook share dialog or through an intent aimed at
 * one app, falling back to a system chooser. share sends Facebook requests to shareFacebook, and
 * for other methods builds a text intent, picks a target package per ShareMethod and checks that
 * it is installed. shareFacebook stores its CallbackManager in callbackManager, and the host
 * activity must pass its results to onActivityResult so that Facebook results are delivered.
 * Outcomes reach AdsManager.callBack through onShareCallBack.
 */
package analytics

import ad.callbacks.AdsManager
import codec.StringDecoder
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import com.example.ad_lib.sdk.enums.ShareMethod
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.share.Sharer
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog

internal object ShareHelper {

    /**
     * Replaced on each Facebook share and null until the first one, in which case onActivityResult
     * skips the Facebook forwarding.
     */
    var callbackManager: CallbackManager? = null

    fun share(
        activity: Activity, quote: String, url: String,
        type: ShareMethod
    ) {
        // Facebook uses its own dialog and returns early.
        if (type === ShareMethod.Type_FaceBook) {
            shareFacebook(activity, quote, url)
            return
        }
        val intent = Intent()
        intent.action = StringDecoder.decode("", "")
        // Quote and URL travel as one text extra separated by a newline, so quote "Hi" and url "u"
        // give "Hi\nu".
        val titleAndContent:String = quote + "\n" + url
        intent.putExtra(StringDecoder.decode("", ""), titleAndContent)
        intent.type = StringDecoder.decode("", "")
        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        val appName = when (type) {
            ShareMethod.Type_WhatsApp -> StringDecoder.decode(
                "",
                ""
            )

            ShareMethod.Type_FaceBook -> StringDecoder.decode(
                "",
                ""
            )

            ShareMethod.Type_Twitter -> StringDecoder.decode(
                "",
                ""
            )

            ShareMethod.Type_Messenger -> StringDecoder.decode(
                "",
                ""
            )

            ShareMethod.Type_System -> null
        }
        val manager = activity.packageManager
        // Without a target package the intent is sent directly
        val isInstall = appName == null || try {
            // getPackageInfo throws NameNotFoundException when the app is absent, which marks it
            // as not installed.
            manager.getPackageInfo(appName, PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
        if (isInstall) {
                try {
                    // For Type_System, appName is null, so no package is targeted. If starting the
                    // targeted intent fails, a chooser is shown instead.
                    intent.setPackage(appName)
                    // onActivityResult matches request code 999999 to report completion.
                    activity.startActivityForResult(intent, 999999)
                } catch (e: Exception) {
                    activity.startActivityForResult(
                        Intent.createChooser(
                            intent,
                            StringDecoder.decode(
                                "",
                                ""
                            )
                        ), 999999
                    )
                }
        } else {
            // The target app is missing, so the user picks any handler.
            activity.startActivityForResult(
                Intent.createChooser(intent, StringDecoder.decode(
                    "",
                    ""
                )
                ), 999999)
        }
    }

    private fun shareFacebook(activity: Activity, quote: String, shareUrl: String) {
        try{
            if (!FacebookSdk.isInitialized()) {
                FacebookSdk.sdkInitialize(activity)
            }
            // A new CallbackManager is created for each share. The dialog's result arrives only
            // when onActivityResult forwards to it.
            callbackManager = CallbackManager.Factory.create()
            var linkContent = ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(shareUrl))
                .setQuote(quote)
                .build()
            val dialog = ShareDialog(activity)
            dialog.registerCallback(callbackManager!!, object : FacebookCallback<Sharer.Result> {
                override fun onCancel() {
                    val logString=  StringDecoder.decode("", "")
                    Logger.log(Logger.tag, logString)
                    val wCommercialSDKCallBack =  AdsManager.callBack
                    wCommercialSDKCallBack?.onShareCallBack(false, null)
                }
                override fun onError(error: FacebookException) {
                    val logString=   StringDecoder.decode("",
                        ""
                    )+error.message
                    Logger.log(logString)
                    // On error the same content is retried as a system share, which reports back
                    // through request code 999999.
                    share(activity, quote, shareUrl, ShareMethod.Type_System)
                 }
                override fun onSuccess(result: Sharer.Result) {
                    val logString= StringDecoder.decode("", "")
                    Logger.log(logString)
                    val wCommercialSDKCallBack =  AdsManager.callBack
                    wCommercialSDKCallBack?.onShareCallBack(true, null)
                 }
            })
            dialog.show(linkContent)
        }catch (e:Exception){
            e.printStackTrace()
            // An exception while setting up the dialog also falls back to a system share.
            share(activity, quote, shareUrl, ShareMethod.Type_System)
        }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        callbackManager?.onActivityResult(requestCode, resultCode, data)// for Facebook
        // Every result for this request, including a cancelled one, is reported as success.
        // resultCode is only logged.
        if(requestCode == 999999) {
            val logString=  StringDecoder.decode("", "")+resultCode
            Logger.log(logString)
            val wCommercialSDKCallBack =  AdsManager.callBack
            wCommercialSDKCallBack?.onShareCallBack(true, null)
        }
    }



}
