/*
 * Names a business whose app key defaults to empty; toString prints both with decoded labels.
 */
package com.example.ad_lib.sdk.bean

import strings.StringDecoder

data class BusinessBean(
    var name: String,//业务名称
    var appKey: String = "",

    ) {
    override fun toString(): String {
        return (StringDecoder.decode("", "") + name
                + StringDecoder.decode("", "") + appKey + ")")
    }
}
