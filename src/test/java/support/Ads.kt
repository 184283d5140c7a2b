/*
 * Sets up AdShowManager for the given activity with a minimal SDKConfig and a new AdTypeResolver,
 * then replaces the online config with one whose only entry is the ids list, [1,0,0,0] when none
 * is given.
 */
package support

import ad.callbacks.AdShowManager
import ad.config.AdConfigLoader
import ad.pool.AdTypeResolver
import android.app.Activity
import com.example.ad_lib.sdk.bean.AjConfig
import com.example.ad_lib.sdk.bean.GpConfig
import com.example.ad_lib.sdk.bean.RequestConfig
import com.example.ad_lib.sdk.bean.SDKConfig

/** Hands in, behind the package check, the ad config that init could not read (every hidden key is ""). */
object Ads {
    fun handIn(activity: Activity, ids: String = "[1,0,0,0]") {
        val config = SDKConfig("app-key", RequestConfig("app"), AjConfig("", listOf()), null,
            GpConfig(false, null, null, null, null, null), null)
        AdShowManager.init(activity, config, AdTypeResolver())
        AdConfigLoader.setConfigJson("{\"\": $ids}")
    }
}
