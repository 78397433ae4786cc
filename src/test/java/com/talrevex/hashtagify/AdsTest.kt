/*
 * Robolectric tests of how ad loads that get no fill affect the screens: the Detail banner, the
 * Categories tab banner, and the random, rewarded and interstitial paths that lead to Detail.
 * Groups are written straight to the default Realm with ids from IdGenerator. Activities are
 * driven through their lifecycle, and the main looper is idled so posted work finishes before each
 * assertion.
 */
package com.talrevex.hashtagify

import android.app.Activity
import android.os.Looper
import android.support.design.widget.BottomNavigationView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.gms.ads.AdView
import com.talrevex.hashtagify.data.HashtagGroup
import com.talrevex.hashtagify.ui.MainActivity
import com.talrevex.hashtagify.ui.categories.CategoriesFragment
import com.talrevex.hashtagify.ui.detail.DetailActivity
import com.talrevex.hashtagify.utils.AppPreferences
import com.talrevex.hashtagify.utils.IdGenerator
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Ads through AdActivity on the ads stand-in, which answers every load with no fill. */
@RunWith(RobolectricTestRunner::class)
class AdsTest {

    /**
     * Read on each use, so it is the application of the test now running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Runs everything queued on the main looper.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The group is created inside a transaction, and its tags are added in argument order, which
     * the "#sun #sea" check relies on.
     */
    private fun storeGroup(vararg tags: String): HashtagGroup {
        lateinit var group: HashtagGroup
        Realm.getDefaultInstance().executeTransaction { r ->
            group = r.createObject(HashtagGroup::class.java, IdGenerator.getInstance().nextId(HashtagGroup::class.java))
            group.imagePath = "photo.png"
            tags.forEach { group.addHashtagToGroup(r, it) }
        }
        return group
    }

    private fun openDetail(group: HashtagGroup): DetailActivity {
        // A host activity records the Intent that startActivity sends, and Detail is then built
        // from that Intent, so it gets the same extras the app would send.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        DetailActivity.startActivity(host, group)
        return Robolectric.buildActivity(DetailActivity::class.java, shadowOf(host).nextStartedActivity).setup().get().also { idle() }
    }

    @Test
    fun detailBannerStaysHiddenOnNoFillAndIsNotRequestedWithoutAds() {
        val group = storeGroup("sun", "sea")
        val detail = openDetail(group)
        val banner = detail.findViewById<LinearLayout>(R.id.adView)
        assertEquals(1, banner.childCount)
        assertTrue(banner.getChildAt(0) is AdView)
        assertEquals(View.GONE, banner.getChildAt(0).visibility)
        assertEquals("#sun #sea", detail.findViewById<TextView>(R.id.tvInfo).text.trim())

        // commit writes synchronously, so the second Detail already sees ads turned off and adds
        // no AdView at all.
        AppPreferences.getPreferences(app).edit().putBoolean(app.getString(R.string.pref_has_ads), false).commit()
        assertEquals(0, openDetail(group).findViewById<LinearLayout>(R.id.adView).childCount)
    }

    @Test
    fun categoriesTabBannerIsHiddenAfterNoFill() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        // Setting selectedItemId switches tabs as a tap would; idling afterwards lets the fragment
        // be created.
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_categories
        idle()
        val banner = main.findViewById<LinearLayout>(R.id.adView)
        assertTrue(banner.getChildAt(0) is AdView)
        // Here the whole container is hidden, whereas in Detail only the AdView is.
        assertEquals(View.GONE, banner.visibility)
        val list = main.supportFragmentManager.findFragmentByTag(CategoriesFragment.TAG)!!.view!!.findViewById<RecyclerView>(R.id.recyclerView)
        // The list still fills, so a missing ad does not block the tab's content.
        assertTrue(list.adapter!!.itemCount > 0)
    }

    @Test
    fun generationAdWithNoFillStillOpensDetail() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        val group = storeGroup("sun")
        // As Home does: preload before the gallery opens, show once the group is saved.
        main.preloadRandomAds()
        idle()
        main.showRandomAd(group)
        // Detail is started for a result with the group parcelled in the bundle; ids are compared
        // because the parcelled copy is a different object.
        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(DetailActivity::class.java.name, started.intent.component!!.className)
        assertEquals(DetailActivity.REQUEST_CODE_NO_HASHTAG_COUNT, started.requestCode)
        assertEquals(group.id, started.intent.getBundleExtra("editHashtagBundle")!!
                .getParcelable<HashtagGroup>("hashtagGroup")!!.id)
        // Cleared so the next check sees only what showRewardAd starts.
        shadowOf(main).clearNextStartedActivities()
        // The rewarded path on its own: no video, no interstitial loaded, so Detail opens.
        main.showRewardAd(group)
        assertEquals(DetailActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // A video the user clicks through, leaving the app, then closes: Detail opens once.
        main.onRewardedVideoAdLeftApplication()
        main.onRewardedVideoAdClosed()
        assertEquals(DetailActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // Null here shows that closing after leaving the app started Detail once, not twice.
        assertNull(shadowOf(main).nextStartedActivity)
        // With a null group, nothing is started.
        main.showInterstitialAd(null)
        assertNull(shadowOf(main).nextStartedActivity)
    }
}
