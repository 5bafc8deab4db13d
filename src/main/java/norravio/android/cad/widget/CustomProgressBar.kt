/*
 * Keeps a clamped fraction and draws two pill-shaped rectangles: the track across the whole view,
 * and the fill across the left share of its width.
 */
package norravio.android.cad.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/** A flat bar: a grey track with the share given to setProgress (0 to 1) filled in blue. */
class CustomProgressBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var progress = 0.0
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#E0E0E0") }
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#2196F3") }
    private val rect = RectF()

    /** Values outside 0..1 are clamped. */
    fun setProgress(progress: Double) {
        this.progress = progress.coerceIn(0.0, 1.0)
        invalidate()
    }

    fun getProgress(): Double = progress

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // A corner radius of half the height rounds the ends fully.
        val radius = height / 2f
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        canvas.drawRoundRect(rect, radius, radius, trackPaint)
        // At 0 the fill is skipped and only the track shows.
        if (progress > 0) {
            // For example, a width of 200 and progress of 0.25 put the fill's right edge at 50.
            rect.right = (width * progress).toFloat()
            canvas.drawRoundRect(rect, radius, radius, fillPaint)
        }
    }
}
