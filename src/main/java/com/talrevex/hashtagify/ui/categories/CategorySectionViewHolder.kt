/*
 * Looks up every view of one category row once, when the holder is created, so CategorySection can
 * rebind them on reuse without searching again. expandedView is the panel that a tap on rootView
 * toggles, and the three buttons carry the copy, favorite and popularity actions.
 */
package com.talrevex.hashtagify.ui.categories

import android.support.design.widget.FloatingActionButton
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.talrevex.ankit.views.custom.ANButton
import com.talrevex.hashtagify.R

class CategorySectionViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView) {

    val tvTitle: TextView = itemView.findViewById(R.id.tvTitle)
    val rootView: View = itemView.findViewById(R.id.rootView)

    val expandedView: RelativeLayout = itemView.findViewById(R.id.expandedView)
    val tvHashtags: TextView = itemView.findViewById(R.id.tvHashtags)
    val btFavorite: FloatingActionButton = itemView.findViewById(R.id.btFavorite)
    val btCopy: ANButton = itemView.findViewById(R.id.btCopy)
    val btPopularity: FloatingActionButton = itemView.findViewById(R.id.btPopularity)

}
