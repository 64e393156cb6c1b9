/*
 * Exposes a JSONObject as a lazy Sequence of key-value pairs, reading each value with get(key) as
 * keys() hands out its key. Each iterator() call takes a new key iterator, so the sequence can be
 * walked more than once, and toMap consumes it this way.
 */
package app.util

import org.json.JSONObject

/**
 * 把 JSONObject 转为 Sequence
 */
fun JSONObject.asSequence(): Sequence<Pair<String, Any>> {
    return object : Sequence<Pair<String, Any>> {
        override fun iterator(): Iterator<Pair<String, Any>> {
            return object : Iterator<Pair<String, Any>> {
                val keyIterator = this@asSequence.keys()

                override fun next(): Pair<String, Any> {
                    val key = keyIterator.next()
                    return key to this@asSequence.get(key)
                }

                override fun hasNext(): Boolean {
                    return keyIterator.hasNext()
                }
            }
        }
    }
}
