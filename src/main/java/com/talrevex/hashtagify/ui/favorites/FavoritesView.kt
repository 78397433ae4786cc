/*
 * Callback through which the presenter delivers loaded favorites; errors come via ErrorCallback.
 */
package com.talrevex.hashtagify.ui.favorites

import com.talrevex.hashtagify.base.ErrorCallback
import com.talrevex.hashtagify.data.HashtagGroup

interface FavoritesView : ErrorCallback {

    fun onHashtagLoaded(hashtags: List<HashtagGroup>)

}
