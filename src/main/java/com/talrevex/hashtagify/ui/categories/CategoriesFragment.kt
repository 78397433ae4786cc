/*
 * Shows categories as list sections and reacts to taps on them. On view creation it builds a
 * CategoriesPresenter, registers itself as the presenter's view and prepares the list. It then
 * asks the presenter for categories and for a banner, and the presenter calls back into
 * onCategoriesLoaded and hideAds. Each section's click callback handles copying, favorite feedback
 * and opening popularity for the tapped category. Scroll callbacks flatten or raise the app bar,
 * and onResume applies ad visibility again each time the screen returns.
 */
package com.talrevex.hashtagify.ui.categories

import android.os.Build
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.design.widget.CoordinatorLayout
import android.support.design.widget.Snackbar
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.talrevex.ankit.views.custom.ANRecyclerView
import com.talrevex.hashtagify.R
import com.talrevex.hashtagify.base.LifecycleFragment
import com.talrevex.hashtagify.billing.HashtagQuotas
import com.talrevex.hashtagify.data.Category
import com.talrevex.hashtagify.base.AdActivity
import com.talrevex.hashtagify.ui.popularity.PopularityActivity
import com.talrevex.hashtagify.utils.Analytics
import com.talrevex.hashtagify.utils.HashtagHelper
import com.talrevex.hashtagify.utils.RemoteConfigManager
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter
import org.jetbrains.anko.dip

class CategoriesFragment : LifecycleFragment(), CategoriesView, ANRecyclerView.ScrollListener {
    private lateinit var mCategoriesPresenter: CategoriesPresenter
    private lateinit var categoriesAdapter: SectionedRecyclerViewAdapter
    private lateinit var layoutManager: LinearLayoutManager

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_categories, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mCategoriesPresenter = CategoriesPresenter()
        mCategoriesPresenter.onViewCreated(this)

        // Must run before loadCategories, which calls onCategoriesLoaded synchronously. That
        // method uses categoriesAdapter, and an uninitialised lateinit adapter would throw.
        prepareRecyclerView()

        mCategoriesPresenter.loadCategories()
        mCategoriesPresenter.loadAds(activity as AdActivity)
    }

    override fun onResume() {
        super.onResume()

        // The ad container is visible only when both checks return true; otherwise it is hidden.
        // The presenter uses the same two conditions when loading the banner.
        if (HashtagQuotas.shouldRemoveAds(activity)
                && RemoteConfigManager().isAdsCategoriesBannerActivated()) {
            showAds()
        } else {
            hideAds()
        }
    }

    /**
     * Adds one section per category in list order and attaches the adapter only after all sections
     * exist. A category with a null name or null subCategories throws through the assertion.
     */
    override fun onCategoriesLoaded(categories: List<Category>) {
        for (category in categories) {
            categoriesAdapter.addSection(CategorySection(category.name!!,
                    category.subCategories!!,
                    view!!.findViewById<ANRecyclerView>(R.id.recyclerView),
                    { clickedCategory, clickAction ->
                        when (clickAction) {
                            CategorySection.ClickAction.COPY -> {
                                // COPY logs the copy with the source "categories" and then copies
                                // the category's hashtag string, passing the coordinator layout to
                                // HashtagHelper.
                                Analytics.logCopyHashtags(activity!!,
                                        "categories",
                                        clickedCategory.hashtagsToString(),
                                        clickedCategory.name)

                                HashtagHelper.copyHashtags(activity!!,
                                        view!!.findViewById<CoordinatorLayout>(R.id.navigation_categories),
                                        clickedCategory.hashtagsToString())
                            }

                            CategorySection.ClickAction.FAVORITE -> {
                                val bundle = Bundle()
                                bundle.putString("category", clickedCategory.name)
                                Analytics.logEvent(activity, "add_category_to_favorite",
                                        bundle)

                                // FAVORITE logs the category name and shows a short snackbar on
                                // the coordinator layout.
                                Snackbar.make(view!!.findViewById<CoordinatorLayout>(R.id.navigation_categories),
                                        R.string.generic_hashtag_add_favorite_toast_title,
                                        Snackbar.LENGTH_SHORT).show()
                            }

                            CategorySection.ClickAction.POPULARITY -> {
                                val bundle = Bundle()
                                bundle.putString("screen", "categories")
                                Analytics.logEvent(activity, "show_popularity", bundle)

                                val hashtagsRaw = ArrayList<String>()
                                val hashtagMatcher = HashtagHelper.matchHashtags(
                                        clickedCategory.hashtagsToString())
                                // Collects capture group 1 of every hashtag match in order.
                                // Duplicates are kept, and when nothing matches an empty list is
                                // still passed on.
                                while (hashtagMatcher.find()) {
                                    hashtagsRaw.add(hashtagMatcher.group(1))
                                }

                                PopularityActivity.startActivity(activity!!, hashtagsRaw)
                            }

                            CategorySection.ClickAction.ITEM -> { }
                        }
                    }))
        }

        view!!.findViewById<ANRecyclerView>(R.id.recyclerView).adapter = categoriesAdapter
    }

    override fun hideAds() {
        // The null-aware calls do nothing when the fragment has no activity or the layout lacks
        // adView.
        activity?.findViewById<LinearLayout>(R.id.adView)?.visibility = View.GONE
    }

    override fun showAds() {
        activity?.findViewById<LinearLayout>(R.id.adView)?.visibility = View.VISIBLE
    }

    override fun scrolled() {
        // Elevation exists only from API 21, so on older devices the app bar is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity?.findViewById<AppBarLayout>(R.id.appBar)?.elevation = 0f
        }
    }

    /**
     * At the initial scroll position the elevation is set to 8f passed through dip. A null
     * activity throws through the assertion.
     */
    override fun scrollIsInitial() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity?.findViewById<AppBarLayout>(R.id.appBar)?.elevation =
                    activity?.let { it.dip(8f) }!!.toFloat()
        }
    }

    /**
     * Errors are ignored and nothing is shown.
     */
    override fun onError(e: Throwable?) {

    }

    /**
     * Each call replaces the adapter and layout manager. The list keeps a fixed size and reports
     * scrolling to this fragment through ScrollListener.
     */
    private fun prepareRecyclerView() {
        categoriesAdapter = SectionedRecyclerViewAdapter()
        layoutManager = LinearLayoutManager(activity)

        view!!.findViewById<ANRecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        view!!.findViewById<ANRecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        view!!.findViewById<ANRecyclerView>(R.id.recyclerView).setOnScrollListener(this)
    }

    companion object {
        val TAG: String = CategoriesFragment::class.java.simpleName

        fun newInstance(): CategoriesFragment {
            return CategoriesFragment()
        }
    }
}
