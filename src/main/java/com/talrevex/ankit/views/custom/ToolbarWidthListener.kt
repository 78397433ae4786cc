package com.talrevex.ankit.views.custom

import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView

class ToolbarWidthListener(private val view: View,
                           private val toolbar: ANToolbar,
                           private val menuSize: Int,
                           private val sizeOffset: Int) : ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Waits until the title has a measured size, then unregisters so the shrink happens at most
     * once.
     */
    override fun onGlobalLayout() {
        if (view.measuredWidth > 0 && view.measuredHeight > 0) {
            view.viewTreeObserver.removeOnGlobalLayoutListener(this)
            val titleView = view as TextView
            val tV = ANToolbar.getTitleView(toolbar)
            // Shrink by any excess over half the screen: screen 1080, title 1000, 2 items of 40
            // gives 500+80-540 = 40 px.
            if (tV!!.width / 2 + menuSize * sizeOffset > ANToolbar.getScreenWidth(toolbar) / 2) {
                tV.width += ANToolbar.getScreenWidth(toolbar) / 2 - (ANToolbar.getTitleView(toolbar)!!.width / 2 + menuSize * sizeOffset)
            }
        }
    }

}
