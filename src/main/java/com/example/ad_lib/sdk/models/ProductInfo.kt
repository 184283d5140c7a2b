package com.example.ad_lib.sdk.models

import com.android.billingclient.api.ProductDetails
import com.example.ad_lib.sdk.enums.SkuProductType

/**
 * A product the store sells, with Play's details of it.
 */
data class ProductInfo(
    val product: String,
    val skuProductType: SkuProductType,
    val productInfo: ProductDetails,
)
