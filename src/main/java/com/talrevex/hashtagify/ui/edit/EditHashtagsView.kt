package com.talrevex.hashtagify.ui.edit

import com.talrevex.hashtagify.base.ErrorCallback
import com.talrevex.hashtagify.data.HashtagGroup

/**
 * A null group means a new group is being created.
 */
interface EditHashtagsView : ErrorCallback {
    fun onHashtagGroupLoaded(hashtagGroup: HashtagGroup?)
    fun onHashtagGroupSorted(sortedHashtags: String)
    fun onRetrySortByPopularity()
    fun onError(idRes: Int)
}
