package com.talrevex.ankit.views.helpers.recyclerview

import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Sets a click listener on each view passed to onChildViewAttachedToWindow and clears click and
 * long-click listeners on views passed to onChildViewDetachedFromWindow. Either callback may be null.
 */
class RecyclerItemClickListener(
        private val recyclerView: RecyclerView,
        private val itemClickListener: OnItemClickListener?,
        private val itemTapListener: OnItemTapListener?
) : RecyclerView.OnChildAttachStateChangeListener {

    override fun onChildViewDetachedFromWindow(view: View) {
        view.setOnClickListener(null)
        view.setOnLongClickListener(null)
    }

    override fun onChildViewAttachedToWindow(view: View) {
        view.setOnClickListener { clicked -> dispatchClick(clicked) }
    }

    private fun dispatchClick(child: View?) {
        if (child != null) {
            val position = recyclerView.getChildLayoutPosition(child)
            // Negative positions are skipped; otherwise the click callback runs before the tap
            // callback.
            if (position >= 0) {
                itemClickListener?.onItemClick(position, child)
                itemTapListener?.onItemTap(position, child)
            }
        }
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int, child: View)
    }

    interface OnItemTapListener {
        /**
         * Invoked after a click on the item at [position]
         */
        fun onItemTap(position: Int, child: View)
    }
}
