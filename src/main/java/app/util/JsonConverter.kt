/*
 * Turns org.json trees into plain Kotlin collections by walking the asSequence views of each array
 * and object and recursing into nested arrays and objects. Scalar values, including
 * JSONObject.NULL, pass through unchanged, and both results are built eagerly.
 */
package app.util

import org.json.JSONArray
import org.json.JSONObject

/**
 * 把 JSONArray 转为 List
 */
fun toList(json: JSONArray): List<Any?> {
    return json.asSequence().map {
        when (it) {
            is JSONArray -> toList(it)
            is JSONObject -> toMap(it)
            else -> it
        }
    }.toList()
}

/**
 * 把 JSONObject 转为 Map
 *
 * 如果遇到重复的Key，将会被覆盖。
 */
fun toMap(json: JSONObject): Map<String, Any?> {
    return json.asSequence().map {
        it.first to it.second.let { value ->
            when (value) {
                is JSONObject -> toMap(value)
                is JSONArray -> toList(value)
                else -> value
            }
        }
    }.toMap()
}
