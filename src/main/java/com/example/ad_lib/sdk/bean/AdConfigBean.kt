/*
 * Holds one ad slot's name, type, business and ad position in mutable fields; toString joins them
 * with decoded labels.
 */
package com.example.ad_lib.sdk.bean

import strings.StringDecoder

data class AdConfigBean(
        var name: String,
        var type: String,
        var business: String,//业务名称
        var adPosition: String,//广告位ID


) {
        override fun toString(): String {
                // Each field follows its decoded label, and a literal ")" ends the text.
                return (StringDecoder.decode("", "") + name
                        + StringDecoder.decode("", "") + type
                        + StringDecoder.decode("", "") + business
                        + StringDecoder.decode("", "") + adPosition+")")
        }
}
