/*
 * Returns value unchanged; the key argument is never read.
 */
package codec

/** Hidden strings: the code's own strings stay hidden, so each one is given back as it stands. */
object StringDecoder {
    @JvmStatic
    fun decode(value: String, key: String): String = value
}
