/*
 * Tests BillingClient's signature check on owned purchases, with TestPlayStore supplying one
 * product and one recorded purchase. connect builds a client for each key and signature and
 * records the listener events. A purchase that fails the check is reported as an ERROR and is left
 * out of the owned lists for both kinds.
 */
package app.ad.signature

import com.android.billingclient.api.BillingClient.ProductType.INAPP
import com.android.billingclient.api.TestPlayStore
import com.example.ad_lib.sdk.enums.ProductType
import com.example.ad_lib.sdk.models.BillingResponse
import com.example.ad_lib.sdk.models.ProductInfo
import com.example.ad_lib.sdk.models.PurchaseInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.security.NoSuchAlgorithmException

/** The signature check every purchase goes through before it is reported. */
@RunWith(RobolectricTestRunner::class)
class BillingClientTest {

    /**
     * Shared by both connect calls in a test, so the expected list repeats once per call.
     */
    private val events = mutableListOf<String>()

    private fun connect(licenseKey: String?, signature: String) {
        TestPlayStore.clear()
        // Prices are in micros, so 2_990_000 is 2.99 USD.
        TestPlayStore.addProduct("noads", INAPP, 2_990_000, "USD")
        TestPlayStore.recordPurchase("{\"productId\":\"noads\",\"purchaseToken\":\"t\"}", signature)
        val client = BillingClient(RuntimeEnvironment.getApplication(), licenseKey)
            .setNonConsumableIds(listOf("noads")).connect().enableAutoAck().build()
        client.setListener(object : PurchaseListener {
            override fun onProductsFetched(skuProductType: String, productInfoList: List<ProductInfo>) {}
            override fun onPurchaseSuccess(productInfo: PurchaseInfo) { events.add("success") }
            override fun onPurchasedProductsFetched(type: ProductType, purchaseInfoList: List<PurchaseInfo>) {
                events.add("owned $type ${purchaseInfoList.map { it.product }}")
            }
            override fun onPurchasesRestored(productInfoList: List<PurchaseInfo>) {}
            override fun onPurchaseComplete(purchaseInfo: PurchaseInfo) { events.add("complete") }
            override fun onPurchaseError(billingClient: BillingClient, billingResponse: BillingResponse) {
                events.add("error ${billingResponse.errorType}")
            }
        })
        // Idling the looper delivers the connection, the purchase check and the owned-product
        // fetches before the assertions run.
        ShadowLooper.idleMainLooper()
    }

    /** No license key, or an empty signature: the owned purchase is refused with ERROR and left out. */
    @Test
    fun purchaseWithoutKeyOrSignatureIsRefused() {
        connect(null, "c2lnbmF0dXJl")
        connect("a2V5", "")
        // Each refused call gives one error followed by empty INAPP and SUBS owned lists.
        assertEquals(List(2) { listOf("error ERROR", "owned INAPP []", "owned SUBS []") }.flatten(), events)
    }

    /** With a key the check asks KeyFactory for its hidden ("") algorithm and throws: no purchase can be verified. */
    @Test
    fun signedPurchaseWithKeyThrowsOnTheHiddenAlgorithmName() {
        // The exception escapes connect, so it is caught here to check its cause.
        val thrown = try {
            connect("a2V5", "c2lnbmF0dXJl")
            null
        } catch (e: RuntimeException) {
            e
        }
        assertTrue(thrown?.cause is NoSuchAlgorithmException)
        // No purchase is reported as successful or complete before the throw.
        assertTrue(events.none { it == "success" || it == "complete" })
    }
}
