/*
 * Translates between navigation menu ids, the NavTab entries and the fragments behind them. Each
 * tab maps to a newly created fragment and to that fragment class's tag, which can be used to find
 * an existing instance.
 */
package com.talrevex.hashtagify.views.utils

import android.support.v4.app.Fragment
import com.talrevex.hashtagify.ui.categories.CategoriesFragment
import com.talrevex.hashtagify.ui.favorites.FavoritesFragment
import com.talrevex.hashtagify.ui.home.HomeFragment

/**
 * Any menu id that matches no tab falls back to HOME instead of failing.
 */
fun fromMenuId(menuId: Int): NavTab {
    return when (menuId) {
        NavTab.HOME.menuId       -> NavTab.HOME
        NavTab.FAVORITES.menuId  -> NavTab.FAVORITES
        NavTab.CATEGORIES.menuId -> NavTab.CATEGORIES
        else -> NavTab.HOME
    }
}

/**
 * Builds a new fragment on every call. This `when` and the one below have no else branch, so a new
 * NavTab entry will not compile until both handle it.
 */
fun NavTab.createFragment(): Fragment {
    return when (this) {
        NavTab.HOME -> HomeFragment.newInstance()
        NavTab.FAVORITES -> FavoritesFragment.newInstance()
        NavTab.CATEGORIES -> CategoriesFragment.newInstance()
    }
}

fun NavTab.getFragmentTag(): String {
    return when (this) {
        NavTab.HOME -> HomeFragment.TAG
        NavTab.FAVORITES -> FavoritesFragment.TAG
        NavTab.CATEGORIES -> CategoriesFragment.TAG
    }
}
