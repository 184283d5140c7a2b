package com.example.ad_lib.sdk.bean

/** Config list of promotions: [weight, package name] pairs, as JSON string pairs. */
class PromotionWeightList : ArrayList<List<String>>()
