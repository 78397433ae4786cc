// Stand-in for SectionedRecyclerViewAdapter (io.github.luizgrp.sectionedrecyclerviewadapter):
// one RecyclerView adapter over several sections, each adapter position mapped to a section's
// header or to one of its items.
package io.github.luizgrp.sectionedrecyclerviewadapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

/**
 * Every section is counted and bound; the library skips sections set invisible, which this stub
 * cannot set.
 */
class SectionedRecyclerViewAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val sections = ArrayList<StatelessSection>()

    /**
     * Returns nothing here, while the library returns a generated tag for the section.
     */
    fun addSection(section: StatelessSection) {
        sections.add(section)
    }

    override fun getItemCount(): Int = sections.sumOf { it.sectionItemsTotal }

    // Two view types per section: its index * 2 for the header, + 1 for its items.
    override fun getItemViewType(position: Int): Int {
        var start = 0
        for ((index, section) in sections.withIndex()) {
            val end = start + section.sectionItemsTotal
            if (position < end) {
                return if (section.hasHeader && position == start) index * 2 else index * 2 + 1
            }
            start = end
        }
        throw IndexOutOfBoundsException("Invalid position $position")
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val section = sections[viewType / 2]
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType % 2 == 0) {
            section.getHeaderViewHolder(inflater.inflate(section.headerResourceId!!, parent, false))
        } else {
            section.getItemViewHolder(inflater.inflate(section.itemResourceId, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        var start = 0
        for (section in sections) {
            val end = start + section.sectionItemsTotal
            if (position < end) {
                if (section.hasHeader) {
                    if (position == start) {
                        section.onBindHeaderViewHolder(holder)
                    } else {
                        section.onBindItemViewHolder(holder, position - start - 1)
                    }
                } else {
                    section.onBindItemViewHolder(holder, position - start)
                }
                return
            }
            start = end
        }
        throw IndexOutOfBoundsException("Invalid position $position")
    }
}
