/*
 * Describes an ad size by width, height and name, with two shared preset sizes.
 */
package com.example.ad_lib.sdk.bean

import decoder.StringDecoder

class WCardAdSize(
    /**
     * 广告宽
     */
    var width: Int,
    /**
     * 广告高
     */
    var height: Int,
    /**
     * 广告规格的名称
     */
    var sizeName: String
) {
    companion object {
        /**
         * Each preset is one shared instance whose fields stay mutable.
         */
        val SIZE640X360: WCardAdSize = WCardAdSize(640, 360, StringDecoder.decode("", ""))
        val SIZE300X250: WCardAdSize = WCardAdSize(300, 250, StringDecoder.decode("", ""))
    }
}
