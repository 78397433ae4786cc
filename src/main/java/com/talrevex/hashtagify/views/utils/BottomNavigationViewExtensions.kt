package com.talrevex.hashtagify.views.utils

import android.support.design.bottomnavigation.LabelVisibilityMode
import android.support.design.widget.BottomNavigationView

/**
 * Checks the menu item at [position].
 */
fun BottomNavigationView.checkItem(position: Int) {
    menu.getItem(position).isChecked = true
}

/**
 * Every item keeps its label shown and no item shifts when selected.
 */
fun BottomNavigationView.disableShiftMode() {
    labelVisibilityMode = LabelVisibilityMode.LABEL_VISIBILITY_LABELED
    isItemHorizontalTranslationEnabled = false
}
