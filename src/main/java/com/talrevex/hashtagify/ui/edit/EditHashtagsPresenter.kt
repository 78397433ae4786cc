package com.talrevex.hashtagify.ui.edit

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.talrevex.hashtagify.R
import com.talrevex.hashtagify.base.ErrorCallback
import com.talrevex.hashtagify.data.HashtagGroup
import com.talrevex.hashtagify.data.Tag
import com.talrevex.hashtagify.shared.ApiInterface
import com.talrevex.hashtagify.shared.AppDelegate
import com.talrevex.hashtagify.utils.HashtagHelper
import com.transitionseverywhere.TransitionManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.realm.Realm
import java.net.UnknownHostException

/**
 * This opens a Realm instance when it is constructed. Popularity counts are read from it and the
 * loaded ones are stored in it, like PopularityPresenter does.
 */
class EditHashtagsPresenter {

    private var mEditHashtagsView: EditHashtagsView? = null
    private var apiInterface: ApiInterface? = null
    private val realm: Realm = Realm.getDefaultInstance()

    /**
     * Only the hashtag typed last is looked up; each keystroke drops the previous request.
     */
    private var typingSubscription: Disposable? = null

    fun onViewCreated(view: ErrorCallback) {
        mEditHashtagsView = view as EditHashtagsView
    }

    fun setApiInterface(apiInterface: ApiInterface) {
        this.apiInterface = apiInterface
    }

    fun loadHashtagGroup(hashtagGroup: HashtagGroup?) {
        mEditHashtagsView?.onHashtagGroupLoaded(hashtagGroup)
    }

    /**
     * While typing, popularityContainer shows the popularity of the hashtag that ends at the
     * cursor, e.g. "sun" in "#sea #sun|". A count stored less than an hour ago is shown at once.
     */
    fun handleEdition(etHashtags: EditText, progressBarPopularity: ProgressBar, popularityContainer: RelativeLayout,
                      tvPopularityHashtag: TextView, tvPopularity: TextView, container: RelativeLayout) {
        etHashtags.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            override fun afterTextChanged(s: Editable?) {
                typingSubscription?.dispose()
                val text = s?.toString() ?: ""
                val word = text.substring(0, etHashtags.selectionEnd.coerceIn(0, text.length)).split(Regex("\\s")).last()
                val tag = HashtagHelper.extractHashtags(word).firstOrNull { it.isNotEmpty() }

                val visibility = if (tag == null) View.GONE else View.VISIBLE
                if (popularityContainer.visibility != visibility) {
                    TransitionManager.beginDelayedTransition(container)
                    popularityContainer.visibility = visibility
                }
                if (tag == null) return

                tvPopularityHashtag.text = "#$tag"
                if (!HashtagHelper.isTagStale(tag)) {
                    showPopularity(HashtagHelper.findValidTag(realm, tag), progressBarPopularity, tvPopularity)
                    return
                }

                progressBarPopularity.visibility = View.VISIBLE
                tvPopularity.visibility = View.INVISIBLE
                // setApiInterface must be called first, or this throws.
                typingSubscription = apiInterface!!.getHashtagInfo(tag)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                { info: Tag ->
                                    storeTags(listOf(info))
                                    showPopularity(info, progressBarPopularity, tvPopularity)
                                },
                                {
                                    progressBarPopularity.visibility = View.GONE
                                    popularityContainer.visibility = View.GONE
                                    if (it is UnknownHostException) {
                                        mEditHashtagsView?.onError(R.string.generic_error_no_internet_title)
                                    }
                                })
            }
        })
    }

    fun sortAlphabetically(hashtags: String) {
        val tags = HashtagHelper.extractHashtags(hashtags)
        tags.sortWith(String.CASE_INSENSITIVE_ORDER)
        mEditHashtagsView?.onHashtagGroupSorted(HashtagHelper.joinHashtags(tags))
    }

    /**
     * Most popular first. Counts stored less than an hour ago are used as they are; the others are
     * requested, and if any request fails the view is asked to offer a retry. The context the
     * activity passes is not needed here.
     */
    fun sortByPopularity(hashtags: String, context: Context) {
        val tags = HashtagHelper.extractHashtags(hashtags)
        val counts = HashMap<String, Int>()
        tags.forEach { tag -> HashtagHelper.findValidTag(realm, tag)?.let { counts[tag] = it.count } }
        val missing = tags.filter { !counts.containsKey(it) }.distinct()

        Observable.fromIterable(missing)
                .concatMap { tag -> apiInterface!!.getHashtagInfo(tag).map { tag to it } }
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { results ->
                            storeTags(results.map { it.second })
                            results.forEach { counts[it.first] = it.second.count }
                            // The sort is stable, so equally popular hashtags keep their order.
                            val sorted = ArrayList(tags.sortedByDescending { counts[it] ?: 0 })
                            mEditHashtagsView?.onHashtagGroupSorted(HashtagHelper.joinHashtags(sorted))
                        },
                        {
                            mEditHashtagsView?.onRetrySortByPopularity()
                        })
    }

    /**
     * Replaces any stored Tag with the same name, so reloading a hashtag does not duplicate it.
     */
    private fun storeTags(tags: List<Tag>) {
        realm.executeTransaction { r -> tags.forEach { r.copyToRealmOrUpdate(it) } }
    }

    private fun showPopularity(tag: Tag?, progressBarPopularity: ProgressBar, tvPopularity: TextView) {
        progressBarPopularity.visibility = View.GONE
        tvPopularity.visibility = View.VISIBLE
        tvPopularity.text = when {
            tag == null -> ""
            tag.isBanned -> tvPopularity.context.getString(R.string.popularity_item_count_banned)
            else -> AppDelegate.pluralResources.getQuantityString(R.plurals.popularity_item_count_formatted_title, tag.count, tag.countFormatted())
        }
    }
}
