/*
 * Shows the user's favorite hashtag groups in a list and lets the user search, copy, open and
 * swipe-delete them. FavoritesPresenter queries Realm and returns the groups through
 * onHashtagLoaded, which replaces the adapter's data. onViewCreated injects the presenter and
 * binds this fragment to it. It then wires the toolbar search view, the FAB, swipe-to-delete with
 * undo and item taps. The adapter has to be in place before the first load, which onResume starts
 * after clearing the query. Scroll callbacks switch the app bar elevation.
 */
package com.talrevex.hashtagify.ui.favorites

import android.os.Build
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.design.widget.CoordinatorLayout
import android.support.design.widget.FloatingActionButton
import android.support.design.widget.Snackbar
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.RelativeLayout
import android.widget.Toast
import com.talrevex.ankit.extensions.attachScrollListener
import com.talrevex.ankit.views.custom.ANRecyclerView
import com.talrevex.ankit.views.helpers.recyclerview.RecyclerItemClickListener
import com.talrevex.ankit.views.helpers.recyclerview.SwipeToDeleteCallback
import com.talrevex.hashtagify.ResourceIds.Id
import com.talrevex.hashtagify.R
import com.talrevex.hashtagify.base.LifecycleFragment
import com.talrevex.hashtagify.data.HashtagGroup
import com.talrevex.hashtagify.shared.AppDelegate
import com.talrevex.hashtagify.ui.edit.EditHashtagGroupActivity
import com.talrevex.hashtagify.utils.Analytics
import com.talrevex.hashtagify.utils.HashtagHelper
import com.google.firebase.analytics.FirebaseAnalytics
import io.realm.Realm
import org.jetbrains.anko.dip

class FavoritesFragment : LifecycleFragment(),
    ANRecyclerView.ScrollListener,
    FavoritesView {

    /**
     * Set by AppDelegate.injector in onViewCreated; any access before that throws, because the
     * property is lateinit.
     */
    lateinit var mFavoritesPresenter: FavoritesPresenter

    private lateinit var searchView: SearchView

    /**
     * Pixel value the FAB's y is set to at view creation; onResume compares y against it to decide
     * whether to slide the button in.
     */
    private val fabHiddenOffset = 500f

    companion object {
        val TAG = FavoritesFragment::class.java.simpleName
        fun newInstance() = FavoritesFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_favorites, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AppDelegate.injector.inject(this)
        // Presenter
        mFavoritesPresenter.onViewCreated(this)

        // The search view belongs to the hosting activity's toolbar, not this fragment's layout;
        // the !! throws if the activity has none.
        searchView = activity?.findViewById<SearchView>(R.id.toolbarSearch)!!

        view.findViewById<FloatingActionButton>(Id.fab).setOnClickListener {
            val bundle = Bundle()
            FirebaseAnalytics.getInstance(context!!).logEvent("create_hashtags", bundle)
            EditHashtagGroupActivity.startActivity(context!!, null)
          }

        // Hiding FAB
        with(view.findViewById<FloatingActionButton>(Id.fab)) {
            // Parks the FAB at y = 500; onResume later animates translationY by -500, and only
            // while y still equals 500, so the slide runs once.
            y = fabHiddenOffset
        }

        prepareRecyclerView()

        // Must exist before onHashtagLoaded runs; the first load comes from onResume, which runs
        // after this.
        favoritesAdapter =
                FavoritesAdapter({ group -> hashtagsCopied(group) })

        with(view.findViewById<ANRecyclerView>(Id.recyclerView)) {
            adapter = favoritesAdapter
            setEmptyView(view.findViewById<RelativeLayout>(Id.emptyView))

            val swipeHandler = object : SwipeToDeleteCallback(activity!!) {
                override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {

                    val adapter = view.findViewById<ANRecyclerView>(Id.recyclerView).adapter as FavoritesAdapter
                    // copyFromRealm yields an unmanaged copy, so the deleted group stays readable
                    // for the undo action after the row is removed and the Realm instance is
                    // closed by use.
                    val deletedItem =
                            Realm.getDefaultInstance().use { it.copyFromRealm(adapter.getItem(viewHolder.adapterPosition)) }
                    // The position is captured before removeAt shifts the rows, so undo can
                    // reinsert the group at its old index.
                    val position = viewHolder.adapterPosition

                    adapter.removeAt(position)

                    // Undo calls insertAt with the saved copy and position; this touches only the
                    // adapter.
                    Snackbar
                        .make(
                            activity!!.findViewById<CoordinatorLayout>(Id.mainContentFavorites),
                            getString(R.string.generic_hashtag_removed_toast_title),
                            Snackbar.LENGTH_SHORT
                        )
                        .setAction(getString(R.string.generic_undo_title)) { adapter.insertAt(deletedItem, position) }
                        .show()
                }
            }
            ItemTouchHelper(swipeHandler).attachToRecyclerView(this)

            this.attachScrollListener(
                object : RecyclerItemClickListener.OnItemClickListener {
                    // Looks the tapped group up by position and opens the popularity sheet;
                    // copying from that sheet goes through hashtagsCopied, as the adapter's own
                    // callback does.
                    override fun onItemClick(position: Int, v: View) {
                        val item = favoritesAdapter.getItem(position)
                        HashtagHelper.showPopularitySheet(
                            item,
                            activity!!,
                            this@FavoritesFragment,
                            { hashtagsCopied(item) })
                    }

                }
            )
        }

        view.findViewById<AppCompatTextView>(Id.tvEmpty).run {
            text = getString(R.string.favorites_empty_view_title)
        }

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String): Boolean {
                // Clearing focus is posted, so it runs after the current text-change event
                // finishes.
                if (newText.isEmpty()) {
                    searchView.post { searchView.clearFocus() }
                }
                // Every keystroke reloads; an empty string loads all favorites without a title
                // filter.
                mFavoritesPresenter.loadHashtags(newText)
                return false
            }

            override fun onQueryTextSubmit(query: String): Boolean = false

        })
    }

    /**
     * Each return to the screen clears the search, moves focus to the coordinator layout away from
     * the search field, and reloads the full list.
     */
    override fun onResume() {
        super.onResume()

        // Reset search
        searchView.setQuery("", false)
        // Steal focus from search view
        view!!.findViewById<CoordinatorLayout>(Id.mainContentFavorites).requestFocus()

        mFavoritesPresenter.loadHashtags("")

        // After the first slide-in, y no longer equals 500, so later resumes skip the animation.
        if (view!!.findViewById<FloatingActionButton>(Id.fab).y == fabHiddenOffset) {
            view!!.findViewById<FloatingActionButton>(Id.fab).animate()
                .translationYBy(-fabHiddenOffset).setDuration(300L)
                .setInterpolator(AccelerateDecelerateInterpolator())
        }
    }

    lateinit var favoritesAdapter: FavoritesAdapter

    /**
     * Called from onViewCreated, so view is non-null here; registering this fragment as scroll
     * listener drives scrollIsInitial and scrolled.
     */
    private fun prepareRecyclerView() {
        with(view!!.findViewById<ANRecyclerView>(Id.recyclerView)) {
            layoutManager = LinearLayoutManager(activity)
            setHasFixedSize(true)
            setOnScrollListener(this@FavoritesFragment)
        }
    }

    internal fun hashtagsCopied(group: HashtagGroup) {
        // Logs the copy with the "favorites" source before the hashtag text is copied; the copy
        // helper receives the coordinator layout as its container.
        Analytics.logCopyHashtags(activity!!, "favorites", group.hashtagsToString())
        HashtagHelper.copyHashtags(
            activity!!, view!!.findViewById<CoordinatorLayout>(Id.mainContentFavorites),
            group.hashtagsToString()
        )
    }

    //region FavoritesView delegation
    override fun onError(e: Throwable?) {
        // Shows the toast only while the fragment is attached to an activity.
        activity?.let {
            Toast.makeText(it, getString(R.string.generic_error_title), Toast.LENGTH_SHORT).show()
        }
    }

    override fun onHashtagLoaded(hashtags: List<HashtagGroup>) {
        // Receives the presenter's RealmResults as they are and passes them to the adapter as its
        // data.
        favoritesAdapter.setDataSource(hashtags as MutableList<HashtagGroup>)
    }
    //endregion

    //region ScrollListener delegation
    override fun scrollIsInitial() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Elevation exists only on Lollipop and later; at the initial scroll position the app
            // bar gets 8dp, converted to pixels.
            activity?.findViewById<AppBarLayout>(Id.appBar)?.elevation = activity?.dip(8f)!!.toFloat()
        }
    }

    override fun scrolled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Once the list has scrolled away from the start, the app bar's elevation is removed.
            activity?.findViewById<AppBarLayout>(Id.appBar)?.elevation = 0f
        }
    }
    //endregion
}
