/*
 * Caches the device's advertising ID in memory, with PrefStore as a fallback. initAdId fetches the
 * ID from Google Play services on an IO coroutine, saves it, persists it when non-empty, then
 * calls AnalyticsHelper.loginCachedUser. The id getter rereads preferences whenever the cached
 * value is null or empty, so a read before the fetch finishes returns a previously saved value or
 * null. Getter and setter are synchronized on the object.
 */
package analytics

import codec.StringDecoder
import android.app.Application
import android.text.TextUtils
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal object AdIdCache {

    private var adId: String? = null

    val id: String?
        @Synchronized get() {
            if (TextUtils.isEmpty(adId)) {
                adId = PrefStore.getInstance().prefs.getString(
                    StringDecoder.decode("", ""), null)
            }
            return adId
        }

    @Synchronized
    private fun setId(id: String?) {
        this.adId = id
    }

    fun initAdId(application: Application) {
        CoroutineScope(Dispatchers.IO).launch(Dispatchers.IO) {
            var adInfo: AdvertisingIdClient.Info? = null
            try {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(application)
            } catch (e: IOException) {
                // Unrecoverable error connecting to Google Play services.
                Logger.log( StringDecoder.decode("", ""))
            } catch (e: GooglePlayServicesNotAvailableException) {
                // Google Play services is not available entirely.
                Logger.log( StringDecoder.decode("", ""))
            } catch (e: Exception) {
                Logger.log( StringDecoder.decode("", "") + e)
            }

            // Every fetch failure above is logged and swallowed, leaving adInfo null, so nothing
            // is cached, stored or logged in.
            if (adInfo != null) {
                setId(adInfo.id)
                Logger.log( StringDecoder.decode("", "") + adId + StringDecoder.decode("", ""))
                // An empty ID is kept in memory but never overwrites the stored one.
                if (!TextUtils.isEmpty(adId)) {
                    PrefStore.getInstance().putString2(
                        StringDecoder.decode("", ""), adId)
                }

                AnalyticsHelper.loginCachedUser()
            }
        }
    }

}
