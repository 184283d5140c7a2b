/*
 * Shows a long, centered toast with a custom layout, using the application context held by
 * AdsManager.
 */
package analytics

import ad.callbacks.AdsManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.example.ad_lib.R

internal object ToastUtils {
    /***
     * 显示Toast
     */
    fun showToast(message: String) {
        val toast: Toast = Toast.makeText(AdsManager.application, message, Toast.LENGTH_LONG)
        val view: View = LayoutInflater.from(AdsManager.application).inflate(R.layout.wsdk_layout_toast_custom, null,
            false)
        (view.findViewById<View>(R.id.tv_toast) as TextView).text = message
        // The custom view replaces the default text, so the message is set on tv_toast before
        // attaching.
        toast.view = view
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }
}
