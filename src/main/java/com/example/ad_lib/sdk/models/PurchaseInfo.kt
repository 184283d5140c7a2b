package com.example.ad_lib.sdk.models

import com.android.billingclient.api.ProductDetails
import com.example.ad_lib.sdk.enums.SkuProductType

/**
 * A verified purchase; productInfo is Play's details of the product when they were fetched.
 */
data class PurchaseInfo(
    val product: String,
    val skuProductType: SkuProductType,
    val productInfo: ProductDetails?,
    val originalJson: String,
    val isAcknowledged: Boolean,
    val quantity: Int,
)
