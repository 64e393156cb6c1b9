package app.graphics.ktx

import android.graphics.Paint
import androidx.core.graphics.BlendModeCompat
import androidx.core.graphics.PaintCompat

/**
 * Delegates to PaintCompat; a null mode is passed through as is.
 */
@Suppress("NOTHING_TO_INLINE")
inline fun Paint.setBlendMode(blendModeCompat: BlendModeCompat?) =
    PaintCompat.setBlendMode(this, blendModeCompat)
