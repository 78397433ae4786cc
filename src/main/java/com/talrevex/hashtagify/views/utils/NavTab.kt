package com.talrevex.hashtagify.views.utils

import com.talrevex.hashtagify.R

/**
 * Pairs each navigation tab with a position index and the menu item id that selects it.
 */
enum class NavTab(val index: Int, val menuId: Int) {
    HOME(0, R.id.navigation_home),
    FAVORITES(1, R.id.navigation_favorites),
    CATEGORIES(2, R.id.navigation_categories)
}
