/*
 * Draws the spokes once and spins the whole view through its rotation property; startSpinning
 * replaces any running animator, and stopSpinning cancels it, leaving the view at its current
 * angle.
 */
package selviria.pay.core.extra

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator

/** A spinner of twelve fading spokes, turned once per given period while spinning. */
class ChrysanthemumView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.GRAY
        strokeCap = Paint.Cap.ROUND
    }
    private var animator: ObjectAnimator? = null

    fun startSpinning(period: Long) {
        stopSpinning()
        // A linear, endlessly repeating turn from 0 to 360, e.g. a period of 1000 gives one full
        // turn per second.
        animator = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f).apply {
            duration = period
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
            start()
        }
    }

    fun stopSpinning() {
        animator?.cancel()
        animator = null
    }

    override fun onDraw(canvas: Canvas) {
        // The radius is half the shorter side, e.g. a 100 by 80 view gives r = 40 and a stroke of
        // about 6.67.
        val r = minOf(width, height) / 2f
        paint.strokeWidth = r / 6
        for (i in 0 until 12) {
            // Alpha climbs from 21 on spoke 0 to 255 on spoke 11, which makes the fading tail.
            paint.alpha = 255 * (i + 1) / 12
            canvas.save()
            canvas.rotate(i * 30f, width / 2f, height / 2f)
            // Each spoke is pulled in from the rim by one stroke width so its round cap stays
            // inside the view.
            canvas.drawLine(width / 2f, height / 2f - r / 2, width / 2f, height / 2f - r + paint.strokeWidth, paint)
            canvas.restore()
        }
    }
}
