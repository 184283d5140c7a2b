/*
 * Routes navigations in a WebView that holds no activity. URLs that start with either of two
 * decoded prefixes go to AdSwitch.openUrl with a decoded second argument, and any other non-empty
 * URL is loaded back into the same view. The page, HTTP and SSL callbacks only pass through to the
 * WebViewClient defaults, and the request-based error callback adds a toast. Apart from calling
 * AdSwitch instead of an activity, its flow matches AdActivityWebViewClient.
 */
package ad.callbacks

import analytics.Logger
import analytics.ToastUtils
import android.graphics.Bitmap
import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import strings.StringDecoder

internal class AdWebViewClient : WebViewClient() {
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
    }

    @Deprecated(
        "Deprecated in Java",
        ReplaceWith(
            "super.onReceivedError(view, errorCode, description, failingUrl)",
            "android.webkit.WebViewClient"
        )
    )
    override fun onReceivedError(
        view: WebView?,
        errorCode: Int,
        description: String?,
        failingUrl: String?
    ) {
        super.onReceivedError(view, errorCode, description, failingUrl)
    }


    override fun onReceivedHttpError(
        view: WebView?,
        request: WebResourceRequest?,
        errorResponse: WebResourceResponse?
    ) {
        super.onReceivedHttpError(view, request, errorResponse)
    }

    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        super.onReceivedSslError(view, handler, error)
    }

    /**
     * Because true is returned on every path, the WebView never navigates by itself; the request
     * is logged first, even when its URL is null.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        val uri = request?.url
        Logger.log(StringDecoder.decode("", "") + uri)
        if (uri != null) {
            if (uri.toString().isNotEmpty()) {
                val url = uri.toString()
                if (url.startsWith(StringDecoder.decode("", "")) ||
                    url.startsWith(StringDecoder.decode("", ""))) {
                    //   Check if URL maps to a package and try to open it
                    AdSwitch.openUrl(
                        url,
                        StringDecoder.decode("", "")
                    )
                } else {
                    view?.loadUrl(url)
                }
            }
        }
        return true
    }

    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?
    ) {
        super.onReceivedError(view, request, error)
        // This variant receives errors for any resource request, not only the main page, so a
        // single failed subresource can also raise the toast.
        ToastUtils.showToast(StringDecoder.decode("", ""))
    }
}
