/*
 * Drives the group editor with a local popularity service started before each test. Groups and tag
 * counts are stored in Realm directly, and the screen is opened with the intent
 * EditHashtagGroupActivity.startActivity builds. Menu items and the sort dialog are clicked
 * through Robolectric's shadows, and `waitFor` polls the looper until network results arrive. The
 * tests cover saving a new group, sorting by popularity with fresh or stale stored counts and then
 * alphabetically, the retry path when the service is stopped, and the leave-or-save dialog for
 * unsaved changes.
 */
package com.talrevex.hashtagify

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import com.talrevex.hashtagify.data.HashtagGroup
import com.talrevex.hashtagify.data.HashtagGroupType
import com.talrevex.hashtagify.data.Tag
import com.talrevex.hashtagify.ui.edit.EditHashtagGroupActivity
import com.talrevex.hashtagify.ui.popularity.PopularityActivity
import com.talrevex.hashtagify.utils.IdGenerator
import com.talrevex.stubserver.LocalServiceServer
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class EditGroupTest {

    @Before
    fun startServices() {
        LocalServiceServer.start()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls for up to 10 seconds, sleeping 50 ms and running the main looper each round, so
     * results fetched on another thread can reach the UI. It returns quietly on timeout and leaves
     * the failure to the next assertion.
     */
    private fun waitFor(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!check() && System.currentTimeMillis() < end) {
            Thread.sleep(50)
            idle()
        }
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * The group is created in a transaction, keyed by IdGenerator's next id, and returned as a
     * managed object so that `stored` can read it back by id.
     */
    private fun storeGroup(type: HashtagGroupType, title: String?, vararg tags: String): HashtagGroup {
        lateinit var group: HashtagGroup
        Realm.getDefaultInstance().executeTransaction { r ->
            group = r.createObject(HashtagGroup::class.java, IdGenerator.getInstance().nextId(HashtagGroup::class.java))
            group.type = type.type
            group.title = title
            group.createdAt = Date()
            tags.forEach { group.addHashtagToGroup(r, it) }
        }
        return group
    }

    /**
     * copyToRealmOrUpdate keeps one Tag per name, so storing a name again replaces its count and
     * date.
     */
    private fun storeTag(name: String, count: Int, updatedAt: Date) {
        Realm.getDefaultInstance().executeTransaction { r ->
            r.copyToRealmOrUpdate(Tag().also { it.name = name; it.count = count; it.updatedAt = updatedAt })
        }
    }

    /** Opens the screen with the intent EditHashtagGroupActivity.startActivity builds. */
    private fun openEdit(group: HashtagGroup?): EditHashtagGroupActivity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        EditHashtagGroupActivity.startActivity(host, group)
        val intent = shadowOf(host).nextStartedActivity
        return Robolectric.buildActivity(EditHashtagGroupActivity::class.java, intent).setup().get().also { idle() }
    }

    private fun hashtags(activity: Activity) = activity.findViewById<EditText>(R.id.etHashtags)

    /**
     * Reads the group again from the default Realm, so later saves are seen; `!!` fails the test
     * if the group is gone.
     */
    private fun stored(id: Long) = Realm.getDefaultInstance().where(HashtagGroup::class.java).equalTo("id", id).findFirst()!!

    /**
     * Opens the sort menu, lets the choice dialog appear, then picks by index. In these tests 0
     * sorts by popularity and 1 sorts alphabetically.
     */
    private fun sort(activity: Activity, option: Int) {
        shadowOf(activity).clickMenuItem(R.id.action_sort)
        idle()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option)
        idle()
    }

    @Test
    fun newGroupShowsProgressAndPopularityAndIsSavedAsFavorite() {
        val edit = openEdit(null)
        assertEquals(edit.getString(R.string.edithashtags_toolbar_new_title), edit.supportActionBar!!.title)

        // Saving with no hashtags only alerts.
        shadowOf(edit).clickMenuItem(R.id.action_save)
        idle()
        val alert = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals(edit.getString(R.string.edithashtags_hashtags_no_hashtags_toast_title), alert.title.toString())
        // Nothing is written and the screen stays open behind the alert.
        assertEquals(0, Realm.getDefaultInstance().where(HashtagGroup::class.java).findAll().size)
        assertFalse(edit.isFinishing)

        edit.findViewById<EditText>(R.id.etHashtagGroupTitle).setText("Beach day")
        // Appending edits the live text, so the screen's text handling runs as it does when the
        // user types.
        hashtags(edit).text.append("#sea #sun #beach")
        val popularity = edit.findViewById<TextView>(R.id.tvPopularity)
        // The count comes from the local service and arrives asynchronously, so the label is
        // polled for.
        waitFor { popularity.text.toString() == "218,000,000 posts" }
        assertEquals("218,000,000 posts", popularity.text.toString())
        assertEquals("#beach", edit.findViewById<TextView>(R.id.tvPopularityHashtag).text.toString())
        assertEquals(View.VISIBLE, edit.findViewById<View>(R.id.popularityContainer).visibility)

        // 3 of the 30 allowed hashtags fill a tenth of the bar.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        // Running the looper for a second lets the bar's update finish: 3 of 30 allowed is 3/30 =
        // 10 percent.
        assertEquals(10, edit.findViewById<ProgressBar>(R.id.progressBar).progress)

        shadowOf(edit).clickMenuItem(R.id.action_save)
        idle()
        // `single` also asserts that saving created exactly one group; a new group is saved as a
        // favourite.
        val saved = Realm.getDefaultInstance().where(HashtagGroup::class.java).findAll().single()
        assertEquals(HashtagGroupType.FAVORITES.type, saved.type)
        assertEquals("Beach day", saved.title)
        assertEquals("#sea #sun #beach ", saved.hashtagsToString())
        assertTrue(edit.isFinishing)
    }

    @Test
    fun sortsByPopularityUsingFreshStoredCountsThenAlphabetically() {
        // A count stored just now is used as it is; one stored two hours ago is asked again.
        storeTag("sea", 2_000_000_000, Date())
        storeTag("cat", 1_900_000_000, Date(System.currentTimeMillis() - 2 * 3600_000))
        // The starting order is cat, beach, sea, love. sea's fresh 2,000,000,000 is used without a
        // request, while cat's two-hour-old count is fetched again and comes back as 206,000,000.
        // The result is sea, then love, beach and cat by descending count.
        val edit = openEdit(storeGroup(HashtagGroupType.FAVORITES, "Trip", "cat", "beach", "sea", "love"))

        sort(edit, 0)
        // The popularity sort waits on requests, so the text is polled until its order changes.
        waitFor { hashtags(edit).text.toString() != "#cat #beach #sea #love " }
        assertEquals("#sea #love #beach #cat ", hashtags(edit).text.toString())
        assertEquals(edit.getString(R.string.edithashtags_hashtags_toast_message_sorted), ShadowToast.getTextOfLatestToast())
        // The fetched count replaces the stale one in Realm.
        assertEquals(206_000_000, Realm.getDefaultInstance().where(Tag::class.java).equalTo("name", "cat").findFirst()!!.count)

        sort(edit, 1)
        // The alphabetical sort needs no request, so its result is there at once.
        assertEquals("#beach #cat #love #sea ", hashtags(edit).text.toString())
    }

    @Test
    fun sortByPopularityOffersRetryWhenTheServiceIsDown() {
        // The app keeps pointing at the stopped server's port.
        LocalServiceServer.stop()
        try {
            val edit = openEdit(storeGroup(HashtagGroupType.FAVORITES, "Pets", "cat", "love"))
            sort(edit, 0)
            val retryMessage = edit.getString(R.string.edithashtags_hashtags_menu_action_sort_retry)
            waitFor { texts(edit.window.decorView).contains(retryMessage) }
            assertTrue(texts(edit.window.decorView).contains(retryMessage))
            // When the request fails, the text keeps its original order.
            assertEquals("#cat #love ", hashtags(edit).text.toString())

            // Meanwhile both counts were stored (as the popularity screen does), so the retry
            // needs no request.
            storeTag("cat", 5, Date())
            storeTag("love", 9, Date())
            val retry = edit.getString(R.string.generic_retry_title)
            // The retry action is found by the design library's snackbar action id.
            val snackbar = edit.findViewById<View>(android.support.design.R.id.snackbar_action) as TextView
            assertEquals(retry, snackbar.text.toString())
            snackbar.performClick()
            // The retry now uses the stored counts: love's 9 beats cat's 5.
            waitFor { hashtags(edit).text.toString() == "#love #cat " }
            assertEquals("#love #cat ", hashtags(edit).text.toString())
        } finally {
            LocalServiceServer.start()
        }
    }

    @Test
    fun editingAskToSaveOrLeaveUnsavedChanges() {
        val group = storeGroup(HashtagGroupType.FAVORITES, "Trip", "sea", "sun")
        val id = group.id!!
        val edit = openEdit(group)
        assertEquals(edit.getString(R.string.edithashtags_toolbar_edit_title), edit.supportActionBar!!.title)
        assertEquals("Trip", edit.findViewById<EditText>(R.id.etHashtagGroupTitle).text.toString())
        assertEquals("#sea #sun ", hashtags(edit).text.toString())

        shadowOf(edit).clickMenuItem(R.id.action_popularity)
        val popularity = shadowOf(edit).nextStartedActivity
        assertEquals(PopularityActivity::class.java.name, popularity.component!!.className)
        assertEquals(arrayListOf("sea", "sun"), popularity.getStringArrayListExtra("INTENT_PARAM"))

        hashtags(edit).text.append("#waves")
        // Back with an unsaved change opens the save-loss alert. Its negative button leaves
        // without saving, so the stored tags stay unchanged.
        edit.onBackPressed()
        idle()
        val leave = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(edit.getString(R.string.edithashtags_hashtags_save_loss_alert_title), shadowOf(leave).title.toString())
        leave.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertTrue(edit.isFinishing)
        assertEquals("#sea #sun ", stored(id).hashtagsToString())

        val again = openEdit(stored(id))
        hashtags(again).text.append("#waves")
        again.onBackPressed()
        idle()
        // This time the positive button saves and closes: the appended tag is stored and the title
        // is kept.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(again.isFinishing)
        assertEquals("#sea #sun #waves ", stored(id).hashtagsToString())
        assertEquals("Trip", stored(id).title)

        // Saving an emptied group from the leave dialog alerts and keeps the screen open.
        val emptied = openEdit(stored(id))
        hashtags(emptied).setText("")
        emptied.onBackPressed()
        idle()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // Saving from the leave dialog goes through the same empty check as the save menu, so the
        // no-hashtags alert appears and the stored tags are untouched.
        assertEquals(edit.getString(R.string.edithashtags_hashtags_no_hashtags_toast_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title.toString())
        assertFalse(emptied.isFinishing)
        assertEquals("#sea #sun #waves ", stored(id).hashtagsToString())

        // A generated group is edited without a title field.
        val generated = openEdit(storeGroup(HashtagGroupType.GENERATED, null, "sea"))
        assertEquals(View.GONE, generated.findViewById<View>(R.id.etHashtagGroupTitle).visibility)
    }
}
