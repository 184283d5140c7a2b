/*
 * Tracks internet connectivity in the connected flag and refetches configs when a network appears.
 * registerCallback gets the ConnectivityManager from AdsManager.application and clears the flag if
 * there is no active connected network. It then registers a callback: onAvailable sets the flag
 * and calls both config fetchers, and onLost clears it. unregisterCallback removes the callback
 * that was stored last.
 */
package ad.flags

import ad.callbacks.AdsManager
import ad.config.AdConfigLoader
import ad.placement.ConfigFetcher
import analytics.Logger
import strings.StringDecoder
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest

object NetworkMonitor {

    var connectivityManager: ConnectivityManager? = null
    var networkCallback: ConnectivityManager.NetworkCallback? = null
    /**
     * Starts true, so isConnected reports connected until a check or a callback says otherwise;
     * registerCallback can only clear it.
     */
    var connected = true

    fun onNetworkAvailable() {
        Logger.log(Logger.tag, StringDecoder.decode("", ""))
        connected = true
        ConfigFetcher.fetchConfig()
        AdConfigLoader.fetchConfig()
    }

    fun onNetworkLost() {
        Logger.log(Logger.tag, StringDecoder.decode("", ""))
        connected = false
    }

    fun isConnected(): Boolean {
        return connected
    }

    fun registerCallback() {
        val application = AdsManager.application
        connectivityManager = application.getSystemService(
            StringDecoder.decode("", "")) as ConnectivityManager

        val activeNetwork = connectivityManager?.activeNetworkInfo
        val isNetworkAvailable = (activeNetwork != null && activeNetwork.isConnected
                && activeNetwork.isAvailable)

        if (!isNetworkAvailable) {
            Logger.log(Logger.tag, StringDecoder.decode("", ""))
            connected = false
        }

        // A network satisfies this request if it has internet capability and uses either Wi-Fi or
        // cellular transport.
        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            .build()

        networkCallback = object : ConnectivityManager.NetworkCallback() {
            override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
            }

            // Losing any one matching network clears the flag, even if another matching network is
            // still up.
            override fun onLost(network: Network) {
                onNetworkLost()
            }

            override fun onAvailable(network: Network) {
                onNetworkAvailable()
            }
        }

        connectivityManager?.registerNetworkCallback(request, networkCallback!!)
    }

    fun unregisterCallback() {
        networkCallback?.let { callback ->
            connectivityManager?.unregisterNetworkCallback(callback)
        }
    }

}
