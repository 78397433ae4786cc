/*
 * Shows a list of hashtags and the popularity data loaded for each one. The fragment is built
 * through newInstance, which stores the tags in its arguments; once the view exists it injects the
 * API, hands it to a PopularityPresenter, fills an adapter with the tag list and asks the
 * presenter to load every valid tag. The presenter reports back per hashtag, and the fragment maps
 * each name to its row index to refresh or flag that row. Scroll callbacks from the list toggle
 * the app bar's elevation.
 */
package com.talrevex.hashtagify.ui.popularity

import android.os.Build
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.Toast

import com.talrevex.ankit.views.custom.ANRecyclerView
import com.talrevex.hashtagify.R
import com.talrevex.hashtagify.ResourceIds
import com.talrevex.hashtagify.base.LifecycleFragment
import com.talrevex.hashtagify.data.Tag
import com.talrevex.hashtagify.shared.ApiInterface
import com.talrevex.hashtagify.shared.AppDelegate
import com.talrevex.hashtagify.utils.HashtagHelper

import org.jetbrains.anko.dip

import javax.inject.Inject

class PopularityFragment : LifecycleFragment(), ANRecyclerView.ScrollListener, PopularityView {

    private var popularityAdapter: PopularityAdapter? = null

    /**
     * Sets the adapter's row order; every lookup from a hashtag name to a row index goes through
     * this list.
     */
    private var tagList: List<String> = ArrayList()

    @Inject lateinit var mAPI: ApiInterface

    lateinit var mPopularityPresenter: PopularityPresenter

    //  OVERRIDDEN FRAGMENT METHODS

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_popularity, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Injection has to run before mAPI is read on the next lines, since the lateinit field is
        // unset until then.
        AppDelegate.injector.inject(this)

        mPopularityPresenter = PopularityPresenter()
        mPopularityPresenter.setApiInterface(mAPI)
        mPopularityPresenter.onViewCreated(this)

        tagList = arguments?.getStringArrayList(INTENT_PARAM) as ArrayList<String>

        // The adapter is set up before any load starts, so results reported by the presenter find
        // rows to update.
        prepareRecyclerView()

        // Tags that fail the hashtag check still get a row, because the whole list goes to the
        // adapter, but no request is made for them.
        tagList.filter { HashtagHelper.isValidHashtag(it) }
                .forEach { mPopularityPresenter.loadHashtag(it) }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Disposes pending requests so their results no longer reach this fragment.
        mPopularityPresenter.onDestroy()
    }

    //  PRESENTER VIEW METHODS

    override fun onHashtagLoaded(hashtagName: String, tag: Tag?) {
        // Update value only if hashtag exists in the hashtag list
        val tagIndex = tagList.indexOf(hashtagName)

        // indexOf returns the first match, so with a duplicated name only the first such row is
        // refreshed; -1 means the name is not in the list.
        if (tagIndex != -1) {
            popularityAdapter?.notifyItemChanged(tagIndex)
        }
    }

    override fun onError(hashtag: String) {
        // Mark the specific hashtag as failed
        val tagIndex = tagList.indexOf(hashtag)

        if (tagIndex != -1) {
            popularityAdapter?.setErrorAtIndex(true, tagIndex)
        }
    }

    override fun showLoading(hashtag: String) {
    }

    override fun hideLoading(hashtag: String) {
    }

    /**
     * Called by the presenter on an UnknownHostException, in addition to the per-hashtag onError;
     * nothing is shown if the fragment has no activity.
     */
    override fun onError(e: Throwable?) {
        activity?.let {
            Toast.makeText(it, it.getString(R.string.generic_error_no_internet_title), Toast.LENGTH_LONG).show()
        }
    }

    //  ANRecyclerView.ScrollListener

    override fun scrollIsInitial() {
        // Elevation is set only on API 21 and above, where View.elevation exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity?.apply {
                findViewById<AppBarLayout>(ResourceIds.Id.appBar)?.apply {
                    this.elevation = activity?.let { it.dip(8f) }!!.toFloat()
                }
            }
        }
    }

    override fun scrolled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity?.apply {
                findViewById<AppBarLayout>(ResourceIds.Id.appBar)?.apply {
                    this.elevation = 0f
                }
            }
        }
    }

    //  PRIVATE METHODS

    private fun prepareRecyclerView() {
        // The adapter's callback retries one hashtag: it clears the row's error mark first, then
        // asks the presenter to load it again.
        popularityAdapter = PopularityAdapter { hashtag ->
            // If there was an error loading the hashtag info ( hashtag maybe does not exist )
            // remove the error mark
            val tagIndex = tagList.indexOf(hashtag)
            if (tagIndex != -1) {
                popularityAdapter?.setErrorAtIndex(false, tagIndex)
            }

            mPopularityPresenter.loadHashtag(hashtag)
        }

        view!!.findViewById<ANRecyclerView>(ResourceIds.Id.recyclerView).setAdapter(popularityAdapter)
        view!!.findViewById<ANRecyclerView>(ResourceIds.Id.recyclerView).setEmptyView(view!!.findViewById<RelativeLayout>(ResourceIds.Id.emptyView))
        view!!.findViewById<ANRecyclerView>(ResourceIds.Id.recyclerView).setLayoutManager(LinearLayoutManager(activity))
        view!!.findViewById<ANRecyclerView>(ResourceIds.Id.recyclerView).setHasFixedSize(true)

        popularityAdapter?.setDataSource(tagList)
        view!!.findViewById<ANRecyclerView>(ResourceIds.Id.recyclerView).setOnScrollListener(this)

        view!!.findViewById<AppCompatTextView>(ResourceIds.Id.tvEmpty)?.let {
            it.text = getString(R.string.popularity_empty_view_title)
        }
    }

    companion object {
        val TAG: String = PopularityFragment::class.java.simpleName
        private const val INTENT_PARAM: String = "INTENT_PARAM"

        fun newInstance(tags: List<String>): PopularityFragment {
            val fragment = PopularityFragment()
            val args = Bundle()

            // Bundle stores string lists only as ArrayList, so the tags are copied into one.
            args.putStringArrayList(INTENT_PARAM, ArrayList(tags))

            fragment.arguments = args

            return fragment
        }
    }
}
