/*
 * RecyclerView that switches between itself, an optional empty view and an optional error view,
 * based on the adapter's item count, the error flag and the visibility callers request. A
 * DataObserver registered on the current adapter re-evaluates the state on data changes, and
 * setAdapter, setVisibility, setEmptyView and setErrorView re-evaluate it too. It also reports the
 * scroll position to a ScrollListener.
 */
package com.talrevex.ankit.views.custom

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View

class ANRecyclerView : RecyclerView {
    private val scrollDirection = -1
    private var emptyView: View? = null
    private var errorView: View? = null
    private var errorShown = false
    private var scrollListener: ScrollListener? = null

    private val observer =
        DataObserver()

    /**
     * Holds the visibility callers asked for, because updateEmptyState changes the real visibility
     * through super.setVisibility and would otherwise lose it.
     */
    private var visibilityState: Int = visibility

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun setOnScrollListener(listener: ScrollListener) {
        this.scrollListener = listener
    }

    override fun setAdapter(newAdapter: RecyclerView.Adapter<*>?) {
        val oldAdapter = getAdapter()
        // Unregistering keeps the old adapter from driving this view's state after it is replaced.
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(observer)
        }
        super.setAdapter(newAdapter)
        newAdapter?.registerAdapterDataObserver(observer)
        updateEmptyState()
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        this.visibilityState = visibility
        updateErrorState()
        updateEmptyState()
    }

    private fun updateEmptyState() {
        // Nothing changes until both an empty view and an adapter exist. For example, 0 items with
        // no error and a requested VISIBLE gives empty view VISIBLE and list GONE; 3 items gives
        // empty view GONE and list VISIBLE.
        if (emptyView != null && adapter != null) {
            val adapter = adapter
            val isEmpty = adapter != null && adapter.itemCount == 0

            emptyView?.visibility = if (isEmpty && !isErrorShown && visibilityState == VISIBLE) VISIBLE else GONE

            // Calling super avoids re-entering the override, which would overwrite visibilityState
            // and recurse.
            super.setVisibility(if (isEmpty || isErrorShown || visibilityState != VISIBLE) GONE else VISIBLE)
        }
    }

    private fun updateErrorState() {
        errorView?.let {
            it.visibility =
                if (isErrorShown && visibilityState == VISIBLE) VISIBLE
                else GONE
        }
    }

    private val isErrorShown: Boolean
        get() = errorView != null && errorShown

    fun setEmptyView(emptyView: View) {
        this.emptyView = emptyView
        updateEmptyState()
    }

    fun setErrorView(errorView: View) {
        this.errorView = errorView
        updateErrorState()
        updateEmptyState()
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // scrollIsInitial fires while upward scrolling is still possible; scrolled fires once the
        // top is reached.
        if (canScrollVertically(scrollDirection)) {
            scrollListener?.scrollIsInitial()
        } else scrollListener?.scrolled()
    }

    interface ScrollListener {
        fun scrollIsInitial()
        fun scrolled()
    }

    /**
     * Every overridden callback, including onItemRangeInserted and onItemRangeRemoved, re-runs updateEmptyState.
     */
    private inner class DataObserver :
        RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            updateEmptyState()
        }

        override fun onItemRangeInserted(
            positionStart: Int,
            itemCount: Int
        ) {
            updateEmptyState()
        }

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            updateEmptyState()
        }
    }
}
