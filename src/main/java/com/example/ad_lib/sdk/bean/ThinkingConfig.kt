/*
 * Holds a mutable app id and server URL.
 */
package com.example.ad_lib.sdk.bean

import decoder.StringDecoder

data class ThinkingConfig(
    var app_id: String,

    var server_url: String
) {
    override fun toString(): String {
        // Decoded text pieces come before each field, and a closing parenthesis ends the result.
        return StringDecoder.decode("", "") + app_id + StringDecoder.decode("", "") + server_url + ")"
    }
}
