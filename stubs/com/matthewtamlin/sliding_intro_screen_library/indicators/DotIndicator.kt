// Stand-in for the sliding intro screen library's DotIndicator
// (com.matthewtamlin.sliding_intro_screen_library.indicators): one dot per page, the current
// page's dot in the selected colour.
package com.matthewtamlin.sliding_intro_screen_library.indicators

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View

class DotIndicator(context: Context) : View(context) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Both dot sizes and the spacing are fixed at 8 dp here. The library's indicator lets them be
     * set and animates a dot's change between selected and unselected.
     */
    private val diameter = 8 * resources.displayMetrics.density
    private val spacing = 8 * resources.displayMetrics.density

    var selectedDotColor: Int = Color.WHITE
        set(value) {
            field = value
            invalidate()
        }

    var unselectedDotColor: Int = Color.LTGRAY
        set(value) {
            field = value
            invalidate()
        }

    var numberOfItems: Int = 0
        set(value) {
            field = value
            requestLayout()
        }

    var selectedItem: Int = 0
        set(value) {
            field = value
            invalidate()
        }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = (numberOfItems * diameter + Math.max(numberOfItems - 1, 0) * spacing).toInt()
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(diameter.toInt(), heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        for (i in 0 until numberOfItems) {
            paint.color = if (i == selectedItem) selectedDotColor else unselectedDotColor
            canvas.drawCircle(i * (diameter + spacing) + diameter / 2, height / 2f, diameter / 2, paint)
        }
    }
}
