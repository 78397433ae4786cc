// Stand-in for SectionedRecyclerViewAdapter's StatelessSection
// (io.github.luizgrp.sectionedrecyclerviewadapter): an optional header followed by its items.
package io.github.luizgrp.sectionedrecyclerviewadapter

import android.support.v7.widget.RecyclerView
import android.view.View

abstract class StatelessSection(sectionParameters: SectionParameters) {
    val itemResourceId: Int = sectionParameters.itemResourceId
    val headerResourceId: Int? = sectionParameters.headerResourceId

    val hasHeader: Boolean
        get() = headerResourceId != null

    /** Rows the section takes in the adapter: its header, if any, and its items. */
    val sectionItemsTotal: Int
        get() = (if (hasHeader) 1 else 0) + getContentItemsTotal()

    abstract fun getContentItemsTotal(): Int

    abstract fun getItemViewHolder(view: View): RecyclerView.ViewHolder

    abstract fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int)

    abstract fun getHeaderViewHolder(view: View?): RecyclerView.ViewHolder

    abstract fun onBindHeaderViewHolder(viewHolder: RecyclerView.ViewHolder?)
}
