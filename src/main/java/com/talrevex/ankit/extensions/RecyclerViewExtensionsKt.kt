/*
 * Adds a RecyclerView extension that registers a RecyclerItemClickListener, built from the view
 * and the given listener, as a child attach-state listener.
 */
package com.talrevex.ankit.extensions

import android.support.v7.widget.RecyclerView
import com.talrevex.ankit.views.helpers.recyclerview.RecyclerItemClickListener

fun RecyclerView.attachScrollListener(listener: RecyclerItemClickListener.OnItemClickListener) =
    addOnChildAttachStateChangeListener(RecyclerItemClickListener(this, listener, null))
