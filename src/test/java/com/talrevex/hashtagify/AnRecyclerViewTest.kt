package com.talrevex.hashtagify

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.talrevex.ankit.views.custom.ANRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AnRecyclerViewTest {

    private class Items : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var count = 0
        override fun getItemCount() = count
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(View(parent.context)) {}
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
    }

    @Test
    fun emptyAndErrorStates() {
        val context = RuntimeEnvironment.getApplication()
        val list = ANRecyclerView(context)
        val empty = View(context)
        val error = View(context)

        // Without an adapter the empty view is left alone.
        list.setEmptyView(empty)
        assertEquals(View.VISIBLE, list.visibility)

        // Empty adapter: the empty view shows instead of the list.
        val items = Items()
        list.adapter = items
        assertEquals(View.VISIBLE, empty.visibility)
        assertEquals(View.GONE, list.visibility)

        // Items arrive: the list shows, the empty view hides.
        items.count = 2
        items.notifyItemRangeInserted(0, 2)
        assertEquals(View.GONE, empty.visibility)
        assertEquals(View.VISIBLE, list.visibility)

        // All removed: empty again; a full refresh gives the same.
        items.count = 0
        items.notifyItemRangeRemoved(0, 2)
        assertEquals(View.VISIBLE, empty.visibility)
        items.count = 1
        items.notifyDataSetChanged()
        assertEquals(View.GONE, empty.visibility)
        items.count = 0
        items.notifyDataSetChanged()
        assertEquals(View.VISIBLE, empty.visibility)

        // Hidden by the caller: neither list nor empty view shows; shown again, the empty view returns.
        list.visibility = View.GONE
        assertEquals(View.GONE, empty.visibility)
        assertEquals(View.GONE, list.visibility)
        list.visibility = View.VISIBLE
        assertEquals(View.VISIBLE, empty.visibility)
        assertEquals(View.GONE, list.visibility)

        // An error view counts as shown only once an error is raised, which nothing does: it stays
        // hidden and the empty state is kept.
        list.setErrorView(error)
        assertEquals(View.GONE, error.visibility)
        assertEquals(View.VISIBLE, empty.visibility)

        // A new adapter with items replaces the old one's state.
        list.adapter = Items().apply { count = 3 }
        assertEquals(View.GONE, empty.visibility)
        assertEquals(View.VISIBLE, list.visibility)
    }
}
