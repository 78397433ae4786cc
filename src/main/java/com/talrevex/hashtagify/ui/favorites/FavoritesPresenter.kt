/*
 * Fetches favorite hashtag groups from Realm, newest first, optionally narrowed by a
 * case-insensitive title match, and passes them to the bound view. Until onViewCreated binds a
 * view, results are dropped. One Realm instance opens at construction and stays open until
 * onDestroy.
 */
package com.talrevex.hashtagify.ui.favorites

import com.talrevex.hashtagify.base.ErrorCallback
import com.talrevex.hashtagify.data.HashtagGroup
import com.talrevex.hashtagify.data.HashtagGroupType
import io.realm.Case
import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort

class FavoritesPresenter {

    private var mFavoritesView: FavoritesView? = null
    private var realm = Realm.getDefaultInstance()

    fun onViewCreated(view: ErrorCallback) {
        // Throws ClassCastException if the callback is not a FavoritesView.
        this.mFavoritesView = view as FavoritesView
    }

    /**
     * Empty query skips the title filter; "type" uses substring matching.
     */
    fun loadHashtags(query: String) {
        val results: RealmResults<HashtagGroup>
        if (query.isEmpty()) {
            results = realm.where(HashtagGroup::class.java)
                .contains("type", HashtagGroupType.FAVORITES.type)
                .sort("createdAt", Sort.DESCENDING)
                .findAll()
        } else {
            results = realm.where(HashtagGroup::class.java)
                .contains("type", HashtagGroupType.FAVORITES.type)
                .contains("title", query, Case.INSENSITIVE)
                .sort("createdAt", Sort.DESCENDING)
                .findAll()
        }
        mFavoritesView?.onHashtagLoaded(results)
    }

    fun onDestroy() {
        realm.close()
    }
}
