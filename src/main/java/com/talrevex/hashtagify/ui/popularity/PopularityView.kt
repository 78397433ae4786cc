/*
 * Callbacks a PopularityPresenter makes to its screen, each keyed by the hashtag name it concerns.
 */
package com.talrevex.hashtagify.ui.popularity

import com.talrevex.hashtagify.base.ErrorCallback
import com.talrevex.hashtagify.data.Tag

interface PopularityView : ErrorCallback {
    fun onHashtagLoaded(hashtagName: String, tag: Tag?)

    fun onError(hashtag: String)

    fun showLoading(hashtag: String)

    fun hideLoading(hashtag: String)
}
