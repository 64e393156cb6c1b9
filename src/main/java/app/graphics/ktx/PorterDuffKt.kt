/*
 * Turns a PorterDuff mode into a color filter that tints with the given color, or into a transfer
 * mode for a Paint.
 */
package app.graphics.ktx

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.PorterDuffXfermode

@Suppress("NOTHING_TO_INLINE")
inline fun PorterDuff.Mode.toColorFilter(color: Int) = PorterDuffColorFilter(color, this)

@Suppress("NOTHING_TO_INLINE")
inline fun PorterDuff.Mode.toXfermode() = PorterDuffXfermode(this)
