/*
 * Drives the categories tab of the main screen and the standalone categories screen under
 * Robolectric with native graphics. The list rows are reached through their adapter positions and
 * cast to header or entry holders. The tests then check the titles, header icons and header
 * colours, expanding and collapsing an entry, and what the entry's copy, favourite and popularity
 * buttons do. A final test writes the ads preference to check that the banner container is only
 * filled when ads are allowed.
 */
package com.talrevex.hashtagify

import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.support.design.widget.BottomNavigationView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.gms.ads.AdView
import com.talrevex.hashtagify.data.HashtagGroup
import com.talrevex.hashtagify.data.HashtagGroupType
import com.talrevex.hashtagify.ui.MainActivity
import com.talrevex.hashtagify.ui.categories.CategoriesActivity
import com.talrevex.hashtagify.ui.categories.CategorySectionViewHolder
import com.talrevex.hashtagify.ui.categories.HeaderViewHolder
import com.talrevex.hashtagify.ui.popularity.PopularityActivity
import com.talrevex.hashtagify.utils.AppPreferences
import com.talrevex.hashtagify.utils.ColorPalette
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CategoriesTest {


    /**
     * Runs everything queued on the main looper: clicks, posted UI updates and result callbacks
     * all wait on this before they can be asserted.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Setting selectedItemId goes through the navigation's selection handling just as a tap would.
     * The idle afterwards lets the tab's list load and lay out.
     */
    private fun openCategoriesTab(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_categories
        idle()
        return activity
    }

    /**
     * Only rows that are bound and laid out have a holder, so a position outside the visible part
     * of the list makes the `!!` fail the test.
     */
    private fun holder(activity: android.app.Activity, position: Int): RecyclerView.ViewHolder =
            activity.findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(position)!!

    /** The header's colour, read at the middle of its right padding. */
    private fun backgroundPixel(view: View): Int {
        // The view must already be laid out, because a bitmap with zero width or height cannot be
        // created. For example, a 300-pixel-wide header with a right padding of 16 is sampled at x
        // = 300 - 8 = 292, which lies inside the padding and away from the icon and title.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap.getPixel(view.width - view.paddingRight / 2, view.height / 2)
    }

    /**
     * Recursive exact-match search over the view tree. The confirmations below are looked up this
     * way in the activity's decor view, so they pass only if they are drawn inside the activity
     * window.
     */
    private fun hasText(view: View, text: String): Boolean = when (view) {
        is TextView -> view.text.toString() == text
        is ViewGroup -> (0 until view.childCount).any { hasText(view.getChildAt(it), text) }
        else -> false
    }

    @Test
    fun categoriesTabShowsSectionsWithIconAndColourAndExpandsAnEntry() {
        val activity = openCategoriesTab()

        // Positions follow the adapter's order: 0 is the first section header, 1 and 2 are its
        // entries "Love" and "Beautiful", and 3 is the next header.
        val header = holder(activity, 0) as HeaderViewHolder
        assertEquals("The Most Popular", header.tvTitle.text.toString())
        assertNotNull(header.ivIcon.drawable)
        val fashion = holder(activity, 3) as HeaderViewHolder
        assertEquals("Fashion / Jewelry", fashion.tvTitle.text.toString())
        // The header colour is keyed by the section title, so each header must be painted with the
        // palette colour for its own title string.
        assertEquals(ColorPalette.getDefaultPalette().colorFor("The Most Popular"), backgroundPixel(header.container))
        assertEquals(ColorPalette.getDefaultPalette().colorFor("Fashion / Jewelry"), backgroundPixel(fashion.container))

        val love = holder(activity, 1) as CategorySectionViewHolder
        assertEquals("Love", love.tvTitle.text.toString())
        // Each tag is written with a following space, so the text ends in a space.
        assertEquals("#love #instagood #photooftheday #happy ", love.tvHashtags.text.toString())
        assertEquals(View.GONE, love.expandedView.visibility)

        // A click on the row toggles it. While the row is expanded, its item view is also marked
        // activated, and a second click collapses it again.
        love.rootView.performClick()
        assertEquals(View.VISIBLE, love.expandedView.visibility)
        assertTrue(love.itemView.isActivated)
        love.rootView.performClick()
        assertEquals(View.GONE, love.expandedView.visibility)
    }

    @Test
    fun entryButtonsCopyAddToFavoritesAndOpenPopularity() {
        val activity = openCategoriesTab()
        val beautiful = holder(activity, 2) as CategorySectionViewHolder
        // The entry is expanded first, as a user would do before tapping its buttons.
        beautiful.rootView.performClick()

        beautiful.btCopy.performClick()
        idle()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("#beautiful #picoftheday #cute #style ", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertTrue(hasText(activity.window.decorView, activity.getString(R.string.generic_hashtag_copied_toast_title)))

        beautiful.btFavorite.performClick()
        idle()
        // Expecting exactly one favourite assumes the Realm starts empty for each test.
        val favorites = Realm.getDefaultInstance().where(HashtagGroup::class.java)
                .equalTo("type", HashtagGroupType.FAVORITES.type).findAll()
        assertEquals(1, favorites.size)
        assertEquals("Beautiful", favorites[0]!!.title)
        // The stored text is trimmed so that only the tags themselves are compared, whatever
        // trailing space is written.
        assertEquals("#beautiful #picoftheday #cute #style", favorites[0]!!.hashtagsToString().trim())
        assertTrue(hasText(activity.window.decorView, activity.getString(R.string.generic_hashtag_add_favorite_toast_title)))

        beautiful.btPopularity.performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(PopularityActivity::class.java.name, started.component!!.className)
        // The popularity screen receives the bare names, without '#', in the "INTENT_PARAM" string
        // list.
        assertEquals(listOf("beautiful", "picoftheday", "cute", "style"), started.getStringArrayListExtra("INTENT_PARAM"))
    }

    @Test
    fun categoriesScreenOpensOnItsOwnAndRequestsABannerOnlyWhenAdsAreAllowed() {
        // Built directly, not through the main screen's tab, so the screen's own toolbar title and
        // list are checked.
        val activity = Robolectric.buildActivity(CategoriesActivity::class.java).setup().get()
        assertEquals(activity.getString(R.string.categories_toolbar_title), activity.supportActionBar!!.title)
        assertEquals("Love", (holder(activity, 1) as CategorySectionViewHolder).tvTitle.text.toString())
        val banner = activity.findViewById<LinearLayout>(R.id.adView)
        // Under the default preferences ads are allowed, so the banner container holds an AdView
        // as its first child.
        assertTrue(banner.getChildAt(0) is AdView)

        // After a remove-ads purchase no banner is requested and the container stays hidden.
        val context = RuntimeEnvironment.getApplication()
        // commit() finishes the write before the next activity is built, so that screen reads ads
        // as disabled from its first start.
        AppPreferences.getPreferences(context).edit().putBoolean(context.getString(R.string.pref_has_ads), false).commit()
        val noAds = Robolectric.buildActivity(CategoriesActivity::class.java).setup().get()
        idle()
        val noBanner = noAds.findViewById<LinearLayout>(R.id.adView)
        // No AdView is added at all and the container is hidden, rather than an empty banner being
        // left in place.
        assertEquals(0, noBanner.childCount)
        assertEquals(View.GONE, noBanner.visibility)
    }
}
