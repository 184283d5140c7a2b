/*
 * Decides settlement in BillingClient: consumables are consumed, and other kinds acknowledged.
 */
package com.example.ad_lib.sdk.enums

/**
 * The kind of a product as the SDK configures it (GpConfig consumableIds / nonConsumableIds / subscribeIds).
 */
enum class SkuProductType {
    CONSUMABLE,
    NON_CONSUMABLE,
    SUBSCRIPTION,
}
