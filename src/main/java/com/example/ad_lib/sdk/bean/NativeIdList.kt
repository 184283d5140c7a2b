package com.example.ad_lib.sdk.bean

/** Config list of native ids: [floor price, ad unit id] pairs, as JSON string pairs. */
class NativeIdList : ArrayList<List<String>>()
