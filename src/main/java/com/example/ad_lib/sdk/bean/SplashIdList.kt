package com.example.ad_lib.sdk.bean

/** Config list of splash ids: [floor price, ad unit id] pairs, as JSON string pairs. */
class SplashIdList : ArrayList<List<String>>()
