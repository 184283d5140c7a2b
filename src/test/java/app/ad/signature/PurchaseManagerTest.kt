/*
 * Tests PurchaseManager set up through WCommercialSDK from a GpConfig with no license key. It
 * covers product and owned-purchase forwarding, purchase and subscription failures with their Play
 * response codes and error types, and the ownership checks. Set-up runs once per class, while the
 * store is reset before every test, so each test writes its own purchases into TestPlayStore.
 */
package app.ad.signature

import com.android.billingclient.api.BillingClient.ProductType.INAPP
import com.android.billingclient.api.BillingClient.ProductType.SUBS
import com.android.billingclient.api.TestPlayStore
import com.example.ad_lib.sdk.WCommercialSDK
import com.example.ad_lib.sdk.bean.GpConfig
import com.example.ad_lib.sdk.bean.ProduceBean
import com.example.ad_lib.sdk.enums.SkuProductType
import com.example.ad_lib.sdk.models.PurchaseInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import support.Behind

/** Billing set up behind the package check with the GpConfig the unreadable config would hold (no license key). */
@RunWith(RobolectricTestRunner::class)
class PurchaseManagerTest {

    companion object {
        /**
         * JUnit makes a new instance for each test; the companion flag outlives those instances,
         * so initialization happens once.
         */
        private var started = false
    }

    private val calls get() = Behind.callBack.calls

    @Before
    fun setUp() {
        // The store is refilled before every test, even when initialization is skipped.
        TestPlayStore.clear()
        TestPlayStore.addProduct("coins", INAPP, 990_000, "USD")
        TestPlayStore.addProduct("noads", INAPP, 2_990_000, "USD")
        TestPlayStore.addProduct("vip", SUBS, 4_990_000, "USD")
        if (started) return
        started = true
        Behind.start()
        // GpConfig holds true, no license key, then the consumable, non-consumable and
        // subscription products.
        PurchaseManager.initialize(RuntimeEnvironment.getApplication(), GpConfig(true, null,
            listOf(ProduceBean("coins", "0.99")), listOf(ProduceBean("noads", "2.99")), listOf(ProduceBean("vip", "4.99")), null))
        Behind.idle()
    }

    /** Set up: products of both kinds reach the game, each with its kind, then the owned (here none) of each kind. */
    @Test
    fun setUpForwardsProductsAndOwnedProducts() {
        val fetched = calls.filter { it.startsWith("onProductsFetched") }
        // The kind names are hidden (both ""), so each arrival counts as both: the game hears after each kind.
        assertEquals(2, fetched.size)
        // Two arrivals are heard; the first holds the one-time products but not the subscription.
        assertTrue(fetched[0].contains("product=noads") && !fetched[0].contains("product=vip"))
        assertTrue(calls.containsAll(listOf("onPurchasedProductsFetched INAPP []", "onPurchasedProductsFetched SUBS []")))
        val products = WCommercialSDK.getProductList().associate { it.product to it.skuProductType }
        // Each product keeps the kind its GpConfig list gave it.
        assertEquals(mapOf("coins" to SkuProductType.CONSUMABLE, "noads" to SkuProductType.NON_CONSUMABLE,
            "vip" to SkuProductType.SUBSCRIPTION), products)
    }

    /** purchase: the flow is launched, the package check refuses after it, and the unpaid store cancels. */
    @Test
    fun unpaidPurchaseFailsAfterTheRefusedLaunch() {
        Behind.refused { WCommercialSDK.purchase(Behind.activity, "noads") }
        Behind.idle()
        // Play code 1, USER_CANCELED, ends the unpaid flow.
        assertEquals("onPurchaseFail noads 1 USER_CANCELED ", calls.last())
    }

    @Test
    fun unpaidSubscriptionFailsAfterTheRefusedLaunch() {
        Behind.refused { WCommercialSDK.subscribe(Behind.activity, "vip") }
        Behind.idle()
        assertEquals("onPurchaseFail vip 1 USER_CANCELED ", calls.last())
    }

    /** Each failure reaches the game as onPurchaseFail with the product, Play's code and the error type. */
    @Test
    fun errorTypesReachTheGame() {
        fun failOf(productId: String): String {
            Behind.refused { WCommercialSDK.purchase(Behind.activity, productId) }
            Behind.idle()
            return calls.last()
        }
        // A product the store does not hold fails with code 4 and PRODUCT_NOT_EXIST.
        assertEquals("onPurchaseFail gems 4 PRODUCT_NOT_EXIST ", failOf("gems"))
        TestPlayStore.recordPurchase("{\"productId\":\"coins\",\"purchaseToken\":\"t1\"}", "c2lnbmF0dXJl")
        // The signature check fails without a license key, so the result is code 6 ERROR.
        assertEquals("onPurchaseFail coins 6 ERROR ", failOf("coins")) // no license key: the signature is refused
        TestPlayStore.recordPurchase("{\"productId\":\"noads\",\"purchaseToken\":\"t2\",\"acknowledged\":true}", "")
        // An acknowledged owned purchase gives code 7, ITEM_ALREADY_OWNED.
        assertEquals("onPurchaseFail noads 7 ITEM_ALREADY_OWNED ", failOf("noads"))
        TestPlayStore.clear()
        // After the store is cleared, vip gives code 4 but the type ITEM_UNAVAILABLE, unlike the
        // unknown product.
        assertEquals("onPurchaseFail vip 4 ITEM_UNAVAILABLE ", failOf("vip"))
    }

    /** Each check answers its own question: a held subscription, and the stored flag of a one-time purchase. */
    @Test
    fun subscriptionAndOneTimePurchaseChecksAnswerTheirOwnQuestion() {
        assertFalse(WCommercialSDK.isSubscribeValid("vip"))
        assertFalse(WCommercialSDK.isNonConsumablePurchased("noads"))
        // A signed purchase can't be verified here (hidden algorithm names), so the held subscription is handed in
        // as the owned-subscription fetch would keep it, and the one-time purchase recorded as its success does.
        PurchaseManager.subscriptionPurchases.add(PurchaseInfo("vip", SkuProductType.SUBSCRIPTION, null, "{}", true, 1))
        PurchaseManager.recordPurchase("noads")
        assertTrue(WCommercialSDK.isSubscribeValid("vip"))
        assertFalse(WCommercialSDK.isSubscribeValid("noads"))
        assertTrue(WCommercialSDK.isNonConsumablePurchased("noads"))
        assertFalse(WCommercialSDK.isNonConsumablePurchased("vip"))
        // Only subscriptions are listed; the one-time record does not appear.
        assertEquals(listOf("vip"), WCommercialSDK.getPurchaseInfoList()!!.map { it!!.product })
        // The list is shared across tests, so it is cleared afterwards.
        PurchaseManager.subscriptionPurchases.clear()
    }
}
