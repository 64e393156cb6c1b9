/*
 * Draws one filled rectangle from the left edge, redrawn whenever setProgress is called.
 */
package com.mx.common.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** A thin loading bar whose filled width follows the page's progress (0-100). */
class ProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private var progress = 0
    private val paint = Paint().apply { color = Color.parseColor("#3F8CFF") }

    fun setProgress(progress: Int) {
        this.progress = progress
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // width times progress is an Int product divided as a Float: 1080 × 40 / 100f gives 432.
        // The value is not clamped.
        canvas.drawRect(0f, 0f, width * progress / 100f, height.toFloat(), paint)
    }
}
