/*
 * Supplies the categories screen with data from Realm and decides whether a banner loads. It opens
 * the default Realm at construction and keeps it until onDestroy closes it. onViewCreated must run
 * before the load methods because they use the lateinit view.
 */
package com.talrevex.hashtagify.ui.categories

import android.widget.LinearLayout
import com.talrevex.hashtagify.R
import com.talrevex.hashtagify.base.ErrorCallback
import com.talrevex.hashtagify.billing.HashtagQuotas
import com.talrevex.hashtagify.data.Category
import com.talrevex.hashtagify.base.AdActivity
import com.talrevex.hashtagify.utils.RemoteConfigManager
import com.google.android.gms.ads.AdSize
import io.realm.Realm

class CategoriesPresenter {
    private val realm: Realm = Realm.getDefaultInstance()
    private lateinit var mCategoriesView: CategoriesView

    fun onViewCreated(view: ErrorCallback) {
        // The cast throws ClassCastException if the callback is not a CategoriesView.
        this.mCategoriesView = view as CategoriesView
    }

    fun loadCategories() {
        // Only categories whose subCategories list is non-empty are passed on, synchronously.
        mCategoriesView.onCategoriesLoaded(
                realm.where(Category::class.java)
                        .isNotEmpty("subCategories").findAll())
    }

    fun loadAds(activity: AdActivity?) {
        if (RemoteConfigManager().isAdsCategoriesBannerActivated()
                && HashtagQuotas.shouldRemoveAds(activity)) {
            activity?.loadBannerAd(AdSize.SMART_BANNER,
                    activity.findViewById<LinearLayout>(R.id.adView),
                    {
                        result ->

                        if (!result) {
                            mCategoriesView.hideAds()
                        }
                    })
        } else {
            mCategoriesView.hideAds()
        }
    }

    fun onDestroy() {
        realm.close()
    }
}
