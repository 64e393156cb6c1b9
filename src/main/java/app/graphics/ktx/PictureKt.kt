/*
 * Records the drawing done in block into this Picture and returns it for chaining; recording is
 * ended even if block throws.
 */
package app.graphics.ktx

import android.graphics.Canvas
import android.graphics.Picture

@Suppress("NOTHING_TO_INLINE")
inline fun Picture.record(width: Int, height: Int, block: (Canvas) -> Unit): Picture {
    val canvas = beginRecording(width, height)
    try {
        block(canvas)
    } finally {
        endRecording()
    }
    return this
}
