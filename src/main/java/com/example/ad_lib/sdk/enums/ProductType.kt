/*
 * Kind of owned purchases a fetch covers; BillingClient queries COMBINED as one-time.
 */
package com.example.ad_lib.sdk.enums

/**
 * Which purchases a fetch reported: one-time products, subscriptions, or both together.
 */
enum class ProductType {
    INAPP,
    SUBS,
    COMBINED,
}
