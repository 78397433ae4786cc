// Stand-in for Anko's design views (org.jetbrains.anko.design, anko-design): textInputEditText.
package org.jetbrains.anko.design

import android.support.design.widget.TextInputEditText
import android.view.ViewGroup
import android.view.ViewManager

fun ViewManager.textInputEditText(): TextInputEditText {
    val group = this as ViewGroup
    val view = TextInputEditText(group.context)
    group.addView(view)
    return view
}
