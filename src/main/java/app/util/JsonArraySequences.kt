/*
 * Wraps a JSONArray in a lazy Sequence that yields element i through get(i) for indices 0 until
 * length. Each iterator() call starts a new pass, with the index range fixed to the length at that
 * moment.
 */
package app.util

import org.json.JSONArray

/**
 * 把 JSONArray 转为 Sequence
 */
fun JSONArray.asSequence(): Sequence<Any> {
    return object : Sequence<Any> {
        override fun iterator(): Iterator<Any> {
            return object : Iterator<Any> {
                val indexIterator = (0 until this@asSequence.length()).iterator()

                override fun hasNext(): Boolean {
                    return indexIterator.hasNext()
                }

                override fun next(): Any {
                    val i = indexIterator.nextInt()
                    return this@asSequence.get(i)
                }
            }
        }
    }
}
