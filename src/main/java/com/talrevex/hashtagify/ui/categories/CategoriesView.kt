/*
 * Contract the fragment fulfils so the presenter can deliver categories and toggle ad visibility.
 */
package com.talrevex.hashtagify.ui.categories

import com.talrevex.hashtagify.base.ErrorCallback
import com.talrevex.hashtagify.data.Category

public interface CategoriesView : ErrorCallback {
    fun onCategoriesLoaded(categories: List<Category>)
    fun hideAds()
    fun showAds()
}
