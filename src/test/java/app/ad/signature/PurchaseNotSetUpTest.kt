/*
 * Checks the SDK when billing was never set up: product and purchase lists are empty, and both
 * purchase and subscribe fail with PRODUCT_NOT_EXIST and code 999999.
 */
package app.ad.signature

import com.example.ad_lib.sdk.WCommercialSDK
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import support.Behind

/** Billing never set up (the refused init never reaches PurchaseManager.initialize). */
@RunWith(RobolectricTestRunner::class)
class PurchaseNotSetUpTest {

    @Test
    fun purchasesWithoutBillingFailAsProductNotExistAndListsAreEmpty() {
        Behind.start()
        assertEquals(emptyList<Any>(), WCommercialSDK.getPurchaseInfoList())
        assertEquals(emptyList<Any>(), WCommercialSDK.getProductList())
        WCommercialSDK.purchase(Behind.activity, "noads")
        WCommercialSDK.subscribe(Behind.activity, "vip")
        Behind.idle()
        // Only onPurchase messages are compared, which leaves out other callbacks from start-up.
        assertEquals(listOf("onPurchaseFail noads 999999 PRODUCT_NOT_EXIST ", "onPurchaseFail vip 999999 PRODUCT_NOT_EXIST "),
            Behind.callBack.calls.filter { it.startsWith("onPurchase") })
    }
}
