package com.talrevex.hashtagify.views.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import com.talrevex.hashtagify.R

/**
 * Round loading view on Home: a ring with a gap, so the rotation Home gives it while hashtags
 * load can be seen.
 */
class CircleView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeWidth = 4 * resources.displayMetrics.density
        color = ContextCompat.getColor(context, R.color.colorWhite)
    }

    private val bounds = RectF()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The ring fits the smaller side, centred, with the stroke kept inside the view.
        val size = minOf(width, height).toFloat()
        val inset = paint.strokeWidth / 2
        bounds.set(inset, inset, size - inset, size - inset)
        bounds.offset((width - size) / 2, (height - size) / 2)
        canvas.drawArc(bounds, 0f, 300f, false, paint)
    }
}
