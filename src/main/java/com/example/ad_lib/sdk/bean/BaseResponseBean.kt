/*
 * A generic, mutable response holder with a code, an optional message and an optional payload of
 * type T.
 */
package com.example.ad_lib.sdk.bean

import strings.StringDecoder

open class BaseResponseBean<T> {
    var data: T? = null
    var code = 0
    var message: String? = null

    constructor()

    /**
     * Leaves data null, so the payload must be set separately.
     */
    constructor(code: Int, msg: String?) {
        this.code = code
        message = msg
    }

    override fun toString(): String {
        return (StringDecoder.decode("", "") + code
                + StringDecoder.decode("", "") + message
                + StringDecoder.decode("", "") + data + ")")
    }
}
