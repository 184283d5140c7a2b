/*
 * Returns value unchanged; key is accepted but never read.
 */
package ad.callbacks

/** Hidden strings: the code's own strings stay hidden, so each one is given back as it stands. */
object StringLookupTable {
    @JvmStatic
    fun lookup(value: String, key: String): String = value
}
