/*
 * Tests the Favorites tab of MainActivity against groups stored in the default Realm before the
 * activity starts. openFavorites stores two FAVORITES groups and one GENERATED group of different
 * ages, launches the activity, switches the bottom navigation to Favorites and clears the
 * started-activity queue. Each test then drives the list, the search field, the swipe callback,
 * row buttons and the bottom sheet. Posted UI work only runs when the main looper is idled, so
 * every interaction is followed by idle() before views or Realm are checked.
 */
package com.talrevex.hashtagify

import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.support.design.widget.BottomNavigationView
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.talrevex.hashtagify.data.HashtagGroup
import com.talrevex.hashtagify.data.HashtagGroupType
import com.talrevex.hashtagify.ui.MainActivity
import com.talrevex.hashtagify.ui.edit.EditHashtagGroupActivity
import com.talrevex.hashtagify.utils.IdGenerator
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class FavoritesTest {

    /**
     * Runs the tasks queued on the main looper, so list refreshes, filters and snackbars posted by
     * the previous action exist before the assertions read them.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Collects the text of every TextView under the view, depth first; Buttons are TextViews, so
     * snackbar actions are included.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Each group gets a fresh id from IdGenerator and a createdAt daysAgo whole days before now;
     * for example, daysAgo 2 subtracts 2 * 86,400,000 = 172,800,000 ms.
     */
    private fun storeGroup(type: HashtagGroupType, title: String, daysAgo: Int, vararg tags: String) {
        Realm.getDefaultInstance().executeTransaction { r ->
            val group = r.createObject(HashtagGroup::class.java, IdGenerator.getInstance().nextId(HashtagGroup::class.java))
            group.type = type.type
            group.title = title
            group.createdAt = Date(System.currentTimeMillis() - daysAgo * 86_400_000L)
            tags.forEach { group.addHashtagToGroup(r, it) }
        }
    }

    /** Stores two favourites and a generated group, then opens the Favorites tab. */
    private fun openFavorites(): MainActivity {
        storeGroup(HashtagGroupType.FAVORITES, "Beach", 2, "sea", "sand")
        storeGroup(HashtagGroupType.GENERATED, "Home", 0, "home")
        storeGroup(HashtagGroupType.FAVORITES, "City", 1, "street", "night", "lights")
        // The groups are written before setup(), so the activity's first query already sees them.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_favorites
        idle()
        // Drops any activity started during launch, so nextStartedActivity in a test only returns
        // what that test's clicks started.
        shadowOf(main).clearNextStartedActivities()
        return main
    }

    private fun list(main: MainActivity) = main.findViewById<RecyclerView>(R.id.recyclerView)

    /**
     * Reads only the attached row views, so it reflects what the RecyclerView has laid out rather
     * than the adapter's full data.
     */
    private fun rowTitles(main: MainActivity) = list(main).let { rv ->
        (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.tvTitle).text.toString() }
    }

    @Test
    fun favoritesAreListedNewestFirstAndSearchedByTitle() {
        val main = openFavorites()
        // City was created one day ago and Beach two, so newest first puts City on top; the
        // GENERATED "Home" group is not listed.
        assertEquals(listOf("City", "Beach"), rowTitles(main))
        val first = list(main).getChildAt(0)
        assertEquals("#street #night #lights ", first.findViewById<TextView>(R.id.tvHashtags).text.toString())
        // For City's three tags, the row shows the hashtags-left string formatted with 27.
        assertTrue(texts(first).contains(main.getString(R.string.item_hashtags_hashtags_left, 27)))

        val search = main.findViewById<SearchView>(R.id.toolbarSearch)
        // Mixed-case "bEA" still matches "Beach", so the title filter ignores case; false filters
        // on text change without submitting.
        search.setQuery("bEA", false)
        idle()
        assertEquals(listOf("Beach"), rowTitles(main))

        search.setQuery("nothing", false)
        idle()
        // When the filter matches nothing, the empty view is shown with the favourites empty
        // title.
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.emptyView).visibility)
        assertEquals(main.getString(R.string.favorites_empty_view_title), main.findViewById<TextView>(R.id.tvEmpty).text.toString())
    }

    @Test
    fun swipingAFavoriteDeletesItAndUndoBringsItBack() {
        val main = openFavorites()
        val rv = list(main)
        // ItemTouchHelper registers itself as an item decoration, which is how the test finds it;
        // single() also asserts that exactly one is attached.
        val helper = (0 until rv.itemDecorationCount).map { rv.getItemDecorationAt(it) }.filterIsInstance<ItemTouchHelper>().single()
        // The callback sits in the private mCallback field, read by reflection so onSwiped can be
        // called directly instead of simulating a drag.
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(helper) as ItemTouchHelper.Callback

        callback.onSwiped(rv.findViewHolderForAdapterPosition(0)!!, ItemTouchHelper.LEFT)
        idle()
        // This query is reused after the undo; findAll() runs it again each time, so it sees the
        // current data.
        val favorites = Realm.getDefaultInstance().where(HashtagGroup::class.java).equalTo("type", HashtagGroupType.FAVORITES.type)
        // Swiping row 0 removes City from Realm at once, not only from the list.
        assertEquals(listOf("Beach"), favorites.findAll().map { it.title })
        assertEquals(listOf("Beach"), rowTitles(main))
        assertTrue(texts(main.window.decorView).contains(main.getString(R.string.generic_hashtag_removed_toast_title)))

        // The undo button is the Snackbar action view from the design support library.
        val undo = main.findViewById<TextView>(android.support.design.R.id.snackbar_action)
        assertEquals(main.getString(R.string.generic_undo_title), undo.text.toString())
        undo.performClick()
        idle()
        val restored = favorites.findAll().single { it.title == "City" }
        // Undo brings the group back with its hashtags in their original order, and it returns
        // above Beach.
        assertEquals("#street #night #lights ", restored.hashtagsToString())
        assertEquals(listOf("City", "Beach"), rowTitles(main))
    }

    @Test
    fun copyingASheetAndCreatingStartFromTheList() {
        val main = openFavorites()
        // Row 1 is Beach, so its copy button puts "#sea #sand " on the clipboard and shows the
        // copied snackbar.
        list(main).getChildAt(1).findViewById<View>(R.id.bCopy).performClick()
        idle()
        val clipboard = main.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("#sea #sand ", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertTrue(texts(main.window.decorView).contains(main.getString(R.string.generic_hashtag_copied_toast_title)))

        // Tapping City's row opens a bottom sheet dialog whose title is the sheet title string
        // formatted with the group's title.
        list(main).getChildAt(0).performClick()
        idle()
        val sheet = ShadowDialog.getLatestDialog()
        assertTrue(sheet.isShowing)
        assertEquals(main.getString(R.string.generic_sheet_title, "City"), sheet.findViewById<TextView>(R.id.tvTitle).text.toString())
        sheet.findViewById<View>(R.id.tvEdit).performClick()
        val edit = shadowOf(main).nextStartedActivity
        assertEquals(EditHashtagGroupActivity::class.java.name, edit.component!!.className)
        // Edit passes the group as a Parcelable under "hashtagGroup" inside the
        // "editHashtagBundle" bundle.
        assertEquals("City", edit.getBundleExtra("editHashtagBundle")!!.getParcelable<HashtagGroup>("hashtagGroup")!!.title)

        main.findViewById<View>(R.id.fab).performClick()
        val create = shadowOf(main).nextStartedActivity
        assertEquals(EditHashtagGroupActivity::class.java.name, create.component!!.className)
        // The floating button starts the same editor; the bundle is present but holds no group.
        assertNull(create.getBundleExtra("editHashtagBundle")!!.getParcelable<HashtagGroup>("hashtagGroup"))
    }
}
