/*
 * Waits until the title view has a positive measured size, then removes itself so it runs once. It
 * narrows the title by however much half its width plus the menu items' total width exceeds half
 * the screen width.
 */
package com.talrevex.ankit.views.custom

import android.view.View
import android.view.ViewTreeObserver

class ToolbarWidthListener(private val view: View,
                           private val toolbar: ANToolbar,
                           private val menuSize: Int,
                           private val sizeOffset: Int) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        if (view.measuredWidth > 0 && view.measuredHeight > 0) {
            view.viewTreeObserver.removeOnGlobalLayoutListener(this)
            val titleView = ANToolbar.getTitleView(toolbar)
            if (titleView!!.width / 2 + menuSize * sizeOffset > ANToolbar.getScreenWidth(toolbar) / 2) {
                // Example: screen 1080, title 800 and two items of 152 give 400 + 304 = 704, which
                // exceeds 540, so the width drops by 164 to 636.
                titleView.width += ANToolbar.getScreenWidth(toolbar) / 2 - (titleView.width / 2 + menuSize * sizeOffset)
            }
        }
    }

}
