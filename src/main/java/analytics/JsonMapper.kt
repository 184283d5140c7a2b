/*
 * Wraps one shared Gson instance, and parse is the same as fromJson. A null json gives null, and
 * malformed json throws Gson's JsonSyntaxException.
 */
package analytics

import com.google.gson.Gson

/** JSON to and from objects, over Gson. */
internal object JsonMapper {
    private val gson = Gson()

    fun <T> fromJson(json: String?, clazz: Class<T>): T? {
        return gson.fromJson(json, clazz)
    }

    fun <T> parse(json: String?, clazz: Class<T>): T? {
        return fromJson(json, clazz)
    }

    fun toJson(any: Any?): String {
        return gson.toJson(any)
    }
}
