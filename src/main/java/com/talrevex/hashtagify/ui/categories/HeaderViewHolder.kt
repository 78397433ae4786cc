/*
 * Holds a section header's title, icon and container; CategorySection recolors the container's
 * background, which must be a GradientDrawable.
 */
package com.talrevex.hashtagify.ui.categories

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.talrevex.hashtagify.R

class HeaderViewHolder (view: View) : RecyclerView.ViewHolder(view) {

    val tvTitle: TextView = view.findViewById(R.id.tvTitle)
    val container: LinearLayout = view.findViewById(R.id.container)
    val ivIcon: ImageView = view.findViewById(R.id.ivIcon)

}
