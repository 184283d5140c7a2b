/*
 * Receives BillingClient's results, one method per outcome, always on the main thread and in the
 * order they were emitted.
 */
package app.ad.signature

import com.example.ad_lib.sdk.enums.ProductType
import com.example.ad_lib.sdk.models.BillingResponse
import com.example.ad_lib.sdk.models.ProductInfo
import com.example.ad_lib.sdk.models.PurchaseInfo

/**
 * Events of [BillingClient], delivered on the main thread.
 */
interface PurchaseListener {

    /** The products of one kind (one-time or subscription) were fetched. */
    fun onProductsFetched(skuProductType: String, productInfoList: List<ProductInfo>)

    /** A non-consumable or subscription purchase was verified and acknowledged. */
    fun onPurchaseSuccess(productInfo: PurchaseInfo)

    /** The owned purchases of one kind were fetched. */
    fun onPurchasedProductsFetched(type: ProductType, purchaseInfoList: List<PurchaseInfo>)

    /** A refresh fetched the owned purchases of both kinds. */
    fun onPurchasesRestored(productInfoList: List<PurchaseInfo>)

    /** A consumable purchase was verified and consumed. */
    fun onPurchaseComplete(purchaseInfo: PurchaseInfo)

    /**
     * Receives every failure, whether from connection, queries, launch, signature check, consume
     * or acknowledge; the ErrorType tells them apart, and billingClient is the client that raised
     * it.
     */
    fun onPurchaseError(billingClient: BillingClient, billingResponse: BillingResponse)
}
