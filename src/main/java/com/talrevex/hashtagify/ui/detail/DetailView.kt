/*
 * Callbacks the presenter uses to hand a loaded or changed group to the screen.
 */
package com.talrevex.hashtagify.ui.detail

import com.talrevex.hashtagify.base.ErrorCallback
import com.talrevex.hashtagify.data.HashtagGroup

interface DetailView : ErrorCallback{
    fun onHashtagGroupLoaded(hashtagGroup: HashtagGroup?)
    fun showProgress(hashtagGroup: HashtagGroup?)
}
