/*
 * Abstract ItemTouchHelper callback that allows left swipes only, with no drag directions, and
 * refuses moves; subclasses supply onSwiped. While an item is swiped, onChildDraw paints a red
 * strip over the uncovered area and a white-tinted delete icon near the item's right edge, then
 * lets the base class draw the item. When a swipe ends back in place, it clears that strip
 * instead. The colors, paint and icon are loaded once in init.
 */
package com.talrevex.ankit.views.helpers.recyclerview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import com.talrevex.ankit.R

/**
 * Callback for [RecyclerView] adapters
 * This will add a delete icon on each or one of the
 * recyclerView elements when the user swipes towards
 * the left
 *
 * [onSwiped] will fire on deletion
 */
abstract class SwipeToDeleteCallback(context: Context) :
        ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

    private val background: ColorDrawable
    private val backgroundColor: Int
    private val clearPaint: Paint
    private val deleteIcon: Drawable
    private val intrinsicWidth: Int
    private val intrinsicHeight: Int

    init {
        background = ColorDrawable()
        backgroundColor = ContextCompat.getColor(context, R.color.colorRed)
        // The CLEAR transfer mode makes drawRect erase pixels rather than paint them, which
        // clearCanvas relies on.
        clearPaint = Paint().apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR) }
        deleteIcon = ContextCompat.getDrawable(context, R.drawable.ic_delete)!!
        // The icon size is cached here so onChildDraw needs no lookups on each draw.
        intrinsicWidth = deleteIcon.intrinsicWidth
        intrinsicHeight = deleteIcon.intrinsicHeight

    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        return false
    }

    override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
        val itemView = viewHolder.itemView
        val itemHeight = itemView.bottom - itemView.top
        // dX is 0 with no active touch once a swipe has been released and the item has returned to
        // its place.
        val isCanceled = dX == 0f && !isCurrentlyActive

        if (isCanceled) {
            clearCanvas(c, itemView.right + dX, itemView.top.toFloat(), itemView.right.toFloat(), itemView.bottom.toFloat())
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
            return
        }

        background.color = backgroundColor
        // dX is negative for a left swipe; for right 1080 and dX -300, the strip spans x 780 to
        // 1080.
        background.setBounds(itemView.right + dX.toInt(), itemView.top, itemView.right, itemView.bottom)
        background.draw(c)

        // Centers the icon vertically: an item height of 200 and an icon of 72 give a top of item
        // top plus 64.
        val deleteIconTop = itemView.top + (itemHeight - intrinsicHeight) / 2
        val deleteIconMargin = 48
        // With right 1080, margin 48 and icon 72, the icon spans x 960 to 1032; its place does not
        // depend on dX.
        val deleteIconLeft = itemView.right - deleteIconMargin - intrinsicWidth
        val deleteIconRight = itemView.right - deleteIconMargin
        val deleteIconBottom = deleteIconTop + intrinsicHeight

        // Draw icon delete
        val wrappedDrawable = DrawableCompat.wrap(deleteIcon)!!
        DrawableCompat.setTint(wrappedDrawable, Color.WHITE)

        wrappedDrawable.setBounds(deleteIconLeft, deleteIconTop, deleteIconRight, deleteIconBottom)
        wrappedDrawable.draw(c)

        // The base class applies the item's own swipe offset.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
    }

    /**
     * Clears the given area of the canvas
     */
    private fun clearCanvas(c: Canvas?, left: Float, top: Float, right: Float, bottom: Float) {
        c?.drawRect(left, top, right, bottom, clearPaint)
    }

}
