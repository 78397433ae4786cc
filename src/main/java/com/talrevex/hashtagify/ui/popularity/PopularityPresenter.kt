/*
 * Loads hashtag info through the API interface, saves each result to Realm and reports success or
 * failure per hashtag to a PopularityView. setApiInterface and onViewCreated must run before
 * loadHashtag, and every request is kept in one CompositeDisposable that onDestroy clears.
 */
package com.talrevex.hashtagify.ui.popularity

import com.talrevex.hashtagify.base.ErrorCallback
import com.talrevex.hashtagify.data.Tag
import com.talrevex.hashtagify.shared.ApiInterface

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.Observable
import io.realm.Realm

import java.net.UnknownHostException

class PopularityPresenter {

    private var mPopularityView: PopularityView? = null
    private var apiInterface: ApiInterface? = null

    private val subscriptions = CompositeDisposable()

    //  PUBLIC METHODS

    fun onViewCreated(view: ErrorCallback) {
        mPopularityView = view as PopularityView
    }

    fun setApiInterface(apiInterface: ApiInterface) {
        this.apiInterface = apiInterface
    }

    fun loadHashtag(hashtag: String) {
        val subscription: Disposable = apiInterface!!.getHashtagInfo(hashtag)
                .flatMap { item ->
                    // Persist the loaded hashtag before passing it on
                    Realm.getDefaultInstance().use { realm ->
                        realm.executeTransaction(Realm.Transaction {
                            // Repeat loads of the same hashtag update the stored record instead of
                            // adding one; the enclosing use block closes the Realm instance once
                            // the transaction ends.
                            it.copyToRealmOrUpdate(item)
                        })
                    }

                    Observable.just(item)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { info: Tag? ->
                            mPopularityView?.onHashtagLoaded(hashtag, info)
                        },
                        {
                            // A host lookup failure also goes to the view's general error
                            // callback; every failure, including this one, marks the hashtag's
                            // row.
                            if (it is UnknownHostException) {
                                mPopularityView?.onError(it)
                            }

                            mPopularityView?.onError(hashtag)
                        })

        subscriptions.add(subscription)
    }

    fun onDestroy() {
        subscriptions.clear()
    }
}
