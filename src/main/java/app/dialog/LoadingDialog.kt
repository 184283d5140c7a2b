/*
 * Modal loading dialog with a fixed layout that stays on screen until code dismisses it.
 */
package app.dialog

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import com.example.ad_lib.R

class LoadingDialog(activity: Activity, themeResId: Int) :
    Dialog(activity, themeResId) {

    constructor(activity: Activity) : this(activity, R.style.loading_dialog)

    init {
        // The back key and outside taps both do nothing, so every caller must dismiss the dialog
        // itself.
        setCanceledOnTouchOutside(false)
        setCancelable(false)

        setContentView(R.layout.wsdk_loading_dialog)
        val window = window
        val lp = window!!.attributes
        lp.gravity = Gravity.CENTER
        lp.dimAmount = 0.5f
    }
}
