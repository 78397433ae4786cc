/*
 * Maps a category title to the drawable resource id of its icon.
 */
package com.talrevex.hashtagify.utils

import com.talrevex.hashtagify.R

class CategoryIcons private constructor() {

    companion object {
        fun getCategoryIcon(title: String): Int {
            // Matching is exact and case-sensitive against the listed titles, slashes and spaces
            // included, and each listed title has its own distinct icon. Any other string, such as
            // "nature" in lower case or a title with an extra space, falls back to
            // ic_category_others.
            when (title) {
                "The Most Popular" -> return R.drawable.ic_category_top
                "Fashion / Jewelry" -> return R.drawable.ic_category_fashion
                "Nature" -> return R.drawable.ic_category_nature
                "Travel" -> return R.drawable.ic_category_travel
                "Seasons / Weather" -> return R.drawable.ic_category_seasons
                "Social / People" -> return R.drawable.ic_category_social
                "Fitness / Sports" -> return R.drawable.ic_category_fitness
                "Photography / Art" -> return R.drawable.ic_category_photography
                "Electronics / Phones" -> return R.drawable.ic_category_phones
                "Celebrations / Holidays" -> return R.drawable.ic_category_celebration
                "Animals" -> return R.drawable.ic_category_animals
                "Follow / Comment / Like" -> return R.drawable.ic_category_follow
                "Food / Drinks" -> return R.drawable.ic_category_food
                "Entertainment" -> return R.drawable.ic_category_entertainement
                "Family" -> return R.drawable.ic_category_family
                else -> return R.drawable.ic_category_others
            }
        }
    }
}
