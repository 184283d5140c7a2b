/*
 * Runs the Play in-app review in two asynchronous steps. requestReview asks for a ReviewInfo,
 * handleReviewFlowResult launches the review when that succeeds, and handleReviewLaunchResult logs
 * how the launch went. A failure in either step is logged and passed to
 * AdsManager.callBack.onReviewTriggerFail with the exception message or a fallback string.
 */
package app.review

import codec.StringDecoder
import ad.callbacks.AdsManager
import analytics.Logger
import android.app.Activity
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory

fun requestReview(activity: Activity) {
    val manager = ReviewManagerFactory.create(activity)
    val flow = manager.requestReviewFlow()

    // The review can only be launched after this request task has completed and provided a
    // ReviewInfo.
    flow.addOnCompleteListener { handleReviewFlowResult(manager, activity, flow) }
}

fun handleReviewFlowResult(manager: ReviewManager, activity: Activity, flow: Task<ReviewInfo>) {
    if (flow.isSuccessful) {
        // flow.result is read only after isSuccessful is checked, because reading the result of a
        // failed task throws.
        manager
            .launchReviewFlow(activity, flow.result)
            .addOnCompleteListener { handleReviewLaunchResult(flow, it) }
    } else {
        Logger.log(StringDecoder.decode(
            "",
            ""
        ) + flow.exception?.localizedMessage)
        flow.exception?.printStackTrace()
        AdsManager.application.let {
            // A failed request never launches anything, so this is its only report.
            AdsManager.callBack?.onReviewTriggerFail(flow.exception?.localizedMessage
                ?: StringDecoder.decode(
                    "",
                    ""
                ))
        }
    }
}

fun handleReviewLaunchResult(flow: Task<ReviewInfo>, launch: Task<Void>) {
    // A successful launch is only logged and triggers no callback.
    if (launch.isSuccessful) {
        Logger.log(StringDecoder.decode(
            "",
            ""
        ))
    } else {
        Logger.log(StringDecoder.decode(
            "",
            ""
        ) + launch.exception?.localizedMessage)
        AdsManager.application.let {
            AdsManager.callBack?.onReviewTriggerFail(launch.exception?.localizedMessage
                ?: StringDecoder.decode(
                    "",
                    ""
                ))
        }
    }
}
