/*
 * Reads one hashtag group from the default Realm and keeps the attached view in step with it.
 * onViewCreated must run before loadHashtags, and the Realm opened at construction stays open
 * until onDestroy.
 */
package com.talrevex.hashtagify.ui.detail

import com.talrevex.hashtagify.base.ErrorCallback
import com.talrevex.hashtagify.data.HashtagGroup
import io.realm.Realm
import io.realm.kotlin.addChangeListener
import io.realm.kotlin.isValid

class DetailPresenter {

    private lateinit var mDetailView: DetailView
    private var realm: Realm = Realm.getDefaultInstance()

    fun onViewCreated(view: ErrorCallback) {
        mDetailView = view as DetailView
    }

    fun onDestroy() {
        realm.close()
    }

    /**
     * Pushes the current state to the view right away, even when no group has that id, then again
     * on every change while the object is still valid.
     */
    fun loadHashtags(id: Long): HashtagGroup? {
        val hashtagGroup = realm.where(HashtagGroup::class.java).equalTo("id", id).findFirst()
        if(hashtagGroup != null) {
            hashtagGroup.addChangeListener { _: HashtagGroup? ->
                if(hashtagGroup.isValid()) {
                    mDetailView.onHashtagGroupLoaded(hashtagGroup)
                    mDetailView.showProgress(hashtagGroup)
                }
            }
        }
        mDetailView.onHashtagGroupLoaded(hashtagGroup)
        mDetailView.showProgress(hashtagGroup)
        return hashtagGroup
    }
}
