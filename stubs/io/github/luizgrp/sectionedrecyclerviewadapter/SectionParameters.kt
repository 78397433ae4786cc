// Stand-in for SectionedRecyclerViewAdapter's SectionParameters
// (io.github.luizgrp.sectionedrecyclerviewadapter): the layouts of a section's items and header.
package io.github.luizgrp.sectionedrecyclerviewadapter

/**
 * Item and header layouts only; the library also has footer and state layouts.
 */
class SectionParameters private constructor(val itemResourceId: Int, val headerResourceId: Int?) {

    class Builder {
        private var itemResourceId = 0
        private var headerResourceId: Int? = null

        fun itemResourceId(itemResourceId: Int): Builder {
            this.itemResourceId = itemResourceId
            return this
        }

        fun headerResourceId(headerResourceId: Int): Builder {
            this.headerResourceId = headerResourceId
            return this
        }

        fun build(): SectionParameters = SectionParameters(itemResourceId, headerResourceId)
    }

    companion object {
        @JvmStatic
        fun builder(): Builder = Builder()
    }
}
