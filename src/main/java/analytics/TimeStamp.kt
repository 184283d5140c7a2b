/*
 * Formats the current local date and time with one formatter, built once from the decoded pattern.
 */
package analytics

import codec.StringDecoder
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

internal object TimeStamp {
    val timeFormatter = DateTimeFormatter.ofPattern(StringDecoder.decode("", ""))

    /**
     * 获取当前时间戳
     */
    val timestamp: String
        get() = LocalDateTime.now().format(timeFormatter)
}
