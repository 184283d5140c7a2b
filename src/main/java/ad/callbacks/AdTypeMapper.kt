/*
 * Maps six decoded type keys to the codes 1 to 6 and back. codeFor returns 0 for an unknown type,
 * while nameFor falls back to typeKey4, the key for code 1.
 */
package ad.callbacks

import strings.StringDecoder

object AdTypeMapper {

    val typeKey1: String = StringDecoder.decode("", "")
    val typeKey2: String
    val typeKey3: String
    val typeKey4: String
    val typeKey5: String = StringDecoder.decode("", "")
    val typeKey6: String = StringDecoder.decode("", "")

    init {
        StringDecoder.decode("", "")
        typeKey4 = StringDecoder.decode("", "")
        typeKey2 = StringDecoder.decode("", "")
        typeKey3 = StringDecoder.decode("", "")
    }

    @JvmStatic
    fun codeFor(type: String): Int {
        // If two keys decode to the same string, the first matching branch wins, so codeFor
        // returns the lower code.
        return when (type) {
            typeKey4 -> 1
            typeKey5 -> 2
            typeKey6 -> 3
            typeKey1 -> 4
            typeKey2 -> 5
            typeKey3 -> 6
            else -> 0
        }
    }

    fun nameFor(code: Int): String {
        return when (code) {
            1 -> typeKey4
            2 -> typeKey5
            3 -> typeKey6
            4 -> typeKey1
            5 -> typeKey2
            6 -> typeKey3
            else -> typeKey4
        }
    }

}
