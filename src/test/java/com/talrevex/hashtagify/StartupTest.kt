/*
 * Checks app start-up and the main screen. The first test relies on the application having started
 * before it runs. It reads the imported categories from the default Realm, the stored app version,
 * the remote-config defaults and the unlock date. It then calls RealmImporter again to show that
 * an import happens only when the stored version differs. The second test builds MainActivity and
 * switches bottom-navigation tabs, checking which fragment is visible or detached and which
 * toolbar views show.
 */
package com.talrevex.hashtagify

import android.graphics.Color
import android.os.Looper
import android.support.design.widget.TextInputEditText
import android.support.design.widget.BottomNavigationView
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.talrevex.hashtagify.data.Category
import com.talrevex.hashtagify.data.utils.RealmImporter
import com.talrevex.hashtagify.ui.MainActivity
import com.talrevex.hashtagify.ui.categories.CategoriesFragment
import com.talrevex.hashtagify.ui.favorites.FavoritesFragment
import com.talrevex.hashtagify.ui.home.HomeFragment
import com.talrevex.hashtagify.utils.AppPreferences
import com.talrevex.hashtagify.utils.RemoteConfigManager
import com.talrevex.hashtagify.utils.getDate
import com.talrevex.hashtagify.utils.getStringPref
import com.talrevex.hashtagify.utils.putString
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

@RunWith(RobolectricTestRunner::class)
class StartupTest {

    /**
     * Null when no category with id top is stored.
     */
    private fun topCategoryName(): String? =
        Realm.getDefaultInstance().where(Category::class.java).equalTo("id", "top").findFirst()?.name

    /**
     * Searches the whole tree depth-first and counts only a TextView that is actually shown, so a
     * hidden label with the same text does not match.
     */
    private fun hasText(view: View, text: String): Boolean = when (view) {
        is TextView -> view.isShown && view.text.toString() == text
        is ViewGroup -> (0 until view.childCount).any { hasText(view.getChildAt(it), text) }
        else -> false
    }

    @Test
    fun startConfiguresAppAndImportsCategoriesOncePerVersion() {
        val app = RuntimeEnvironment.getApplication()
        // AppDelegate has run: categories imported, version stored, defaults and unlock date set.
        assertEquals("The Most Popular", topCategoryName())
        assertNotNull(Realm.getDefaultInstance().where(Category::class.java).equalTo("id", "fashion_jewelry").findFirst())
        assertEquals("1.0.55", AppPreferences.getPreferences(app).getStringPref(app, R.string.pref_app_version))
        assertEquals(5, RemoteConfigManager().getAutoHashtagCount())
        assertEquals(60, RemoteConfigManager().getAutoHashtagDelay())
        val unlock = AppPreferences.getPreferences(app).getDate("HASHTAG_GENERATION_UNLOCK_AT_START_DATE")
        // The unlock date must lie within the last 60 s, which shows it was set at this start.
        assertTrue(System.currentTimeMillis() - unlock!!.time in 0..60_000)

        // Same version stored: a second import leaves the stored categories alone.
        val realm = Realm.getDefaultInstance()
        // Renames the top category so that a later import shows up as a change back.
        realm.executeTransaction { it.copyToRealmOrUpdate(Category("top", "Edited")) }
        RealmImporter.importFromJson(app, app.resources)
        assertEquals("Edited", topCategoryName())

        // Another stored version: the categories are imported again.
        AppPreferences.getPreferences(app).putString(app, R.string.pref_app_version, "1.0.54")
        RealmImporter.importFromJson(app, app.resources)
        assertEquals("The Most Popular", topCategoryName())
    }

    @Test
    fun mainActivityOpensOnHomeAndSwitchesTabs() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        val looper = shadowOf(Looper.getMainLooper())
        looper.idle()
        val navigation = activity.findViewById<BottomNavigationView>(R.id.navigation)
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        val fm = activity.supportFragmentManager

        assertEquals(3, navigation.menu.size())
        assertEquals("Home", navigation.menu.getItem(0).title)
        assertEquals("Favorites", navigation.menu.getItem(1).title)
        assertEquals("Categories", navigation.menu.getItem(2).title)
        assertEquals(R.id.navigation_home, navigation.selectedItemId)
        assertTrue(fm.findFragmentById(R.id.container) is HomeFragment)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.toolbarImage).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.toolbarSearch).visibility)

        // Setting selectedItemId switches tabs as a tap would, and idling lets the fragment
        // transaction run.
        navigation.selectedItemId = R.id.navigation_favorites
        looper.idle()
        assertTrue(fm.findFragmentByTag(FavoritesFragment.TAG)!!.isVisible)
        // Home is detached, not removed, so the same instance can be reattached later, as checked
        // below.
        assertTrue(fm.findFragmentByTag(HomeFragment.TAG)!!.isDetached)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.toolbarImage).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.toolbarSearch).visibility)

        navigation.selectedItemId = R.id.navigation_categories
        looper.idle()
        assertTrue(fm.findFragmentByTag(CategoriesFragment.TAG)!!.isVisible)
        assertTrue(hasText(toolbar, "Categories"))
        // Picks the toolbar's own title TextView; changing the title color must reach this same
        // view.
        val title = (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.filterIsInstance<TextView>().first { it.text.toString() == "Categories" }
        toolbar.setTitleTextColor(Color.RED)
        assertEquals(Color.RED, title.currentTextColor)

        // Back to Home reuses the kept fragment.
        val home = fm.findFragmentByTag(HomeFragment.TAG)
        navigation.selectedItemId = R.id.navigation_home
        looper.idle()
        assertTrue(home!!.isVisible)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.toolbarImage).visibility)

        // Each resume clears the search view's focus through the one view added to it.
        controller.pause().resume()
        controller.pause().resume()
        val search = activity.findViewById<ViewGroup>(R.id.toolbarSearch)
        // After two resumes there is still one edit text, so resuming must not add another view
        // each time.
        assertEquals(1, (0 until search.childCount).count { search.getChildAt(it) is TextInputEditText })
    }
}
