/*
 * Declares what the home screen must handle: loading state, loaded hashtag groups, errors, a
 * picked image preview and its sliding panel.
 */
package com.talrevex.hashtagify.ui.home

import android.graphics.Bitmap
import com.talrevex.hashtagify.base.ErrorCallback
import com.talrevex.hashtagify.data.HashtagGroup

interface HomeView : ErrorCallback {
    fun showLoading()
    fun hideLoading()
    fun onLastHashtagLoaded(data: List<HashtagGroup>)
    fun onHashtagsLoaded(hashtag: HashtagGroup?)
    fun onError(error: String)
    fun showPickedImage(imagePath: Bitmap)
    fun expandSlidingPanel()
    fun collapseSlidingPanel()
}
