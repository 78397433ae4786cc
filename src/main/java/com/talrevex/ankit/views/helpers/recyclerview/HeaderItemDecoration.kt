/*
 * Reserves room above the adapter-position-0 child and draws the header into it. The header is
 * inflated and measured once at construction. getItemOffsets adds its measured height as top space
 * for that child. onDrawOver lays the header out to the parent's width and draws it translated so
 * it sits directly above that child. When that child is not attached, nothing is drawn.
 */
package com.talrevex.ankit.views.helpers.recyclerview

import android.graphics.Canvas
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View

/**
 * Draws one inflated layout just above the child for which parent.getChildAdapterPosition returns 0, so it scrolls with
 * that child.
 */
class HeaderItemDecoration(parent: RecyclerView, layoutRes: Int) : RecyclerView.ItemDecoration() {

    private val headerView =
            LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)

    /**
     * UNSPECIFIED in both directions yields the header's natural size, and its height serves both
     * the offset and the layout.
     */
    init {
        headerView.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
    }

    override fun getItemOffsets(out: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val adapterPosition = parent.getChildAdapterPosition(view)
        if(adapterPosition == 0) {
            out.set(0, headerView.measuredHeight, 0, 0)
        } else {
            out.setEmpty()
        }
    }

    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(canvas, parent, state)

        val left = parent.left
        val right = parent.right
        headerView.layout(left, 0, right, headerView.measuredHeight)

        for (i in 0 until parent.childCount) {
            val view = parent.getChildAt(i)
            if (parent.getChildAdapterPosition(view) == 0) { //This is the child that follows header
                canvas.save()
                val top = view.top
                // Example: a child top of 200 and a header height of 120 draw the header from y
                // 80; as the child scrolls up, the header moves with it and off the top.
                val currentTop = top - headerView.measuredHeight
                canvas.translate(0f, currentTop.toFloat())
                headerView.draw(canvas)
                canvas.restore()
                return
            }
        }
    }

}
