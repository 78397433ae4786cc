/*
 * Shows one saved hashtag group: its hashtags, its image, and a progress bar of tag count against
 * the allowed maximum, with buttons to copy, edit, add more or check popularity. onCreate reads
 * the group from the launching intent and wires the presenter. It then swaps the parceled copy for
 * the one the presenter loads, whose later changes the presenter pushes back through the
 * DetailView callbacks. Every way of leaving, whether back, up or a menu item, goes through
 * showLockAlert, which may report to the caller that no hashtags remain.
 */
package com.talrevex.hashtagify.ui.detail

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.design.widget.CoordinatorLayout
import android.support.design.widget.FloatingActionButton
import android.support.v7.widget.CardView
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.talrevex.ankit.views.custom.ANButton
import com.talrevex.ankit.views.custom.ANToolbar
import com.talrevex.hashtagify.R
import com.talrevex.hashtagify.ResourceIds.Id
import com.talrevex.hashtagify.base.AdActivity
import com.talrevex.hashtagify.billing.HashtagQuotas
import com.talrevex.hashtagify.data.HashtagGroup
import com.talrevex.hashtagify.shared.AppDelegate
import com.talrevex.hashtagify.shared.HashtagSettings
import com.talrevex.hashtagify.ui.categories.CategoriesActivity
import com.talrevex.hashtagify.ui.edit.EditHashtagGroupActivity
import com.talrevex.hashtagify.ui.popularity.PopularityActivity
import com.talrevex.hashtagify.utils.Analytics
import com.talrevex.hashtagify.utils.HashtagHelper
import com.talrevex.hashtagify.utils.RemoteConfigManager
import com.talrevex.hashtagify.views.custom.TagProgressView
import com.google.android.gms.ads.AdSize
import javax.inject.Inject

class DetailActivity : AdActivity(), DetailView {

    @Inject lateinit var mDetailPresenter: DetailPresenter

    companion object {
        const private val INTENT_HASHTAG_GROUP = "hashtagGroup"
        const private val BUNDLE_HASHTAG_GROUP = "editHashtagBundle"
        /**
         * Result extra key, set to true when the screen closes with no hashtags remaining.
         */
        const val BUNDLE_NO_HASHTAG_COUNT = "noHashtagCount"
        const val REQUEST_CODE_NO_HASHTAG_COUNT = 4321
        /**
         * Nests the parceled group in a Bundle stored under BUNDLE_HASHTAG_GROUP, the same pair of
         * keys onCreate reads back.
         */
        fun startActivity(activity: Activity, hashtagGroup: HashtagGroup?) {
            val intent = Intent(activity, DetailActivity::class.java)
            val bundle = Bundle()
            bundle.putParcelable(INTENT_HASHTAG_GROUP, hashtagGroup)
            intent.putExtra(BUNDLE_HASHTAG_GROUP, bundle)
            activity.startActivity(intent)
        }

        /**
         * Same extras as startActivity, but launched with REQUEST_CODE_NO_HASHTAG_COUNT so the
         * caller gets the result that showLockAlert may set.
         */
        fun startActivityForResult(activity: Activity, hashtagGroup: HashtagGroup?) {
            val intent = Intent(activity, DetailActivity::class.java)
            val bundle = Bundle()
            bundle.putParcelable(INTENT_HASHTAG_GROUP, hashtagGroup)
            intent.putExtra(BUNDLE_HASHTAG_GROUP, bundle)
            activity.startActivityForResult(intent, REQUEST_CODE_NO_HASHTAG_COUNT)
        }
    }

    override fun onAdFinished(extra: Any?) { }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must come first: mDetailPresenter is lateinit and any earlier use would throw.
        AppDelegate.injector.inject(this)
        // The view has to be attached before loadHashtags, which calls back into it at once.
        mDetailPresenter.onViewCreated(this)

        // The layout must be set before loadHashtags, whose callbacks look up views by id.
        setContentView(R.layout.activity_detail)
        setSupportActionBar(findViewById<ANToolbar>(Id.toolbar))
        supportActionBar?.setTitle(getString(R.string.generatedhashtags_toolbar_title))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<ANToolbar>(Id.toolbar).setNavigationIcon(R.drawable.ic_close)

        // statusBarColor exists only from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = resources.getColor(R.color.colorStatusBar)
            val decor = window.decorView
            // Let the content draw behind the status bar
            decor.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }

        var hashtagGroup = intent.getBundleExtra(BUNDLE_HASHTAG_GROUP).getParcelable<HashtagGroup>(INTENT_HASHTAG_GROUP)
        val tvInfo = findViewById<TextView>(Id.tvInfo)
        tvInfo.text = hashtagGroup.hashtagsToString()

        val cornerSize = RoundedCorners(25)
        val loadOptions = MultiTransformation(cornerSize, CenterCrop())
        // Both caches are skipped, so every load reads the image file from the app's private files
        // as it is now, cropped to fill the view with a 25 px corner radius.
        Glide.with(findViewById<ImageView>(Id.ivImage)).load(findViewById<ImageView>(Id.ivImage).context.getFileStreamPath(hashtagGroup.imagePath)).apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)).apply(RequestOptions.bitmapTransform(loadOptions)).into(findViewById<ImageView>(Id.ivImage))

        HashtagHelper.setLeftIconTinted(findViewById<ANButton>(Id.btCopy), R.drawable.ic_copy_small, R.color.colorText)
        // The Realm-managed group the presenter queried by id replaces the parceled copy; the
        // click listeners below capture this variable, so they use whatever it holds when clicked.
        mDetailPresenter.loadHashtags(hashtagGroup.id!!).apply { hashtagGroup = this }

        findViewById<ANButton>(Id.btCopy).setOnClickListener {
            Analytics.logCopyHashtags(this@DetailActivity, "detail", hashtagGroup.hashtagsToString())
            HashtagHelper.copyHashtags(this@DetailActivity, findViewById<CoordinatorLayout>(Id.container), hashtagGroup.hashtagsToString())
        }

        findViewById<FloatingActionButton>(Id.btEdit).setOnClickListener {
            EditHashtagGroupActivity.startActivity(this@DetailActivity, hashtagGroup)
        }

        findViewById<CardView>(Id.cardView).setOnClickListener {
            EditHashtagGroupActivity.startActivity(this@DetailActivity, hashtagGroup)
        }

        findViewById<FloatingActionButton>(Id.btAdd).setOnClickListener {
            CategoriesActivity.startActivity(this@DetailActivity)
        }
        // Hashtags are read back from the shown text rather than from hashtagGroup, keeping the
        // first capture group of each match.
        findViewById<FloatingActionButton>(Id.btPopularity).setOnClickListener {
            val bundle = Bundle()
            bundle.putString("screen", "detail")
            Analytics.logEvent(this@DetailActivity, "show_popularity", bundle)
            val hashtags = ArrayList<String>()
            val matcher = HashtagHelper.matchHashtags(this@DetailActivity.findViewById<TextView>(Id.tvInfo).text.toString())
            while (matcher.find()) {
                hashtags.add(matcher.group(1))
            }
            PopularityActivity.startActivity(this@DetailActivity, hashtags)
        }

        // The banner is loaded only when remote config turns it on and
        // HashtagQuotas.shouldRemoveAds returns true.
        if(RemoteConfigManager().isAdsDetailBannerActivated() && HashtagQuotas.shouldRemoveAds(this)) {
            loadBannerAd(AdSize.LARGE_BANNER, findViewById<LinearLayout>(Id.adView), { })
        }
    }

    override fun onResume() {
        super.onResume()
        // Once measured, shift each button down by half its height
        val fabs = arrayOf(findViewById<ANButton>(Id.btCopy), findViewById<FloatingActionButton>(Id.btAdd), findViewById<FloatingActionButton>(Id.btEdit), findViewById<FloatingActionButton>(Id.btPopularity))
        for (fab in fabs) {
            // The listener runs on layout passes until the button has a size, then removes itself,
            // so the listeners added on each onResume do not pile up.
            fab.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    if (fab.measuredWidth > 0 && fab.measuredHeight > 0) {
                        fab.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        val height = fab.height
                        // The cast holds only while each button's parent is a RelativeLayout; any
                        // other parent would make it throw.
                        val params = fab.layoutParams as RelativeLayout.LayoutParams
                        // A 56 px tall button gets a -28 px margin, so it sits half over the edge
                        // below it. Set only when it differs: new layout params request another
                        // layout pass.
                        if (params.bottomMargin == -height / 2) return
                        params.bottomMargin = -height / 2
                        fab.layoutParams = params
                    }
                }
            })
        }
    }

    /**
     * Every menu item, not just home, closes the screen through the same path as back.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        onBackPressed()
        return true
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Back is replaced entirely; showLockAlert both sets the result and finishes.
     */
    override fun onBackPressed() {
        showLockAlert()
    }

    /**
     * Called by the presenter once on load and again on each change to the stored group; a null
     * group clears the text.
     */
    override fun onHashtagGroupLoaded(hashtagGroup: HashtagGroup?) {
        val tvInfo = findViewById<TextView>(Id.tvInfo)
        tvInfo.text = hashtagGroup?.hashtagsToString()
    }

    /**
     * Scales the bar to the maximum from HashtagSettings and fills it with the group's current
     * number of hashtags.
     */
    override fun showProgress(hashtagGroup: HashtagGroup?) {
        val tagCount = hashtagGroup?.hashtags?.size
        val maxValue = HashtagSettings.getMaxHashtags(findViewById<TagProgressView>(Id.tagProgressView).context)
        findViewById<TagProgressView>(Id.tagProgressView).setMaxValue(maxValue)
        findViewById<TagProgressView>(Id.tagProgressView).setProgress(tagCount!!)
    }

    /**
     * Only a generic title is shown; the throwable is not used.
     */
    override fun onError(t: Throwable?) {
        val errorTitle = getString(R.string.generic_error_title)
        Toast.makeText(this, errorTitle, Toast.LENGTH_SHORT).show()
    }

    /**
     * refreshRemainingHashtags is called on each exit; when it returns 0 the caller receives
     * RESULT_OK with BUNDLE_NO_HASHTAG_COUNT set to true, otherwise no result is set before
     * finish.
     */
    fun showLockAlert() {
        if(HashtagHelper.refreshRemainingHashtags(this) == 0){
            val data = Intent()
            data.putExtra(BUNDLE_NO_HASHTAG_COUNT, true)
            setResult(Activity.RESULT_OK, data)
        }
        finish()
    }
}
