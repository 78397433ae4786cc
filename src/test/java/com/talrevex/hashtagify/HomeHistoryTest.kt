/*
 * Tests the history of generated groups on MainActivity's Home tab. setUp stores three GENERATED
 * groups one hour apart and one FAVORITES group, each with an image file name derived from its
 * creation time. It then launches the activity and clears the started-activity queue. The tests
 * read the laid-out rows, drive copy, swipe with undo and the bottom sheet's actions, and check
 * the clipboard, Realm, started intents and the image file on disk. The tall screen qualifier
 * gives room for every row, which matters because rows() reads only attached children.
 */
package com.talrevex.hashtagify

import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.talrevex.hashtagify.data.HashtagGroup
import com.talrevex.hashtagify.data.HashtagGroupType
import com.talrevex.hashtagify.ui.MainActivity
import com.talrevex.hashtagify.ui.detail.DetailActivity
import com.talrevex.hashtagify.ui.edit.EditHashtagGroupActivity
import com.talrevex.hashtagify.ui.home.HomeAdapter
import com.talrevex.hashtagify.ui.popularity.PopularityActivity
import com.talrevex.hashtagify.utils.IdGenerator
import io.realm.Realm
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration
import java.util.Date

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class HomeHistoryTest {

    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        val now = System.currentTimeMillis()
        store(HashtagGroupType.GENERATED, Date(now - 7200000), "old")
        store(HashtagGroupType.GENERATED, Date(now), "new", "one")
        // This favourite shares the newest timestamp but must not appear in the history.
        store(HashtagGroupType.FAVORITES, Date(now), "kept")
        store(HashtagGroupType.GENERATED, Date(now - 3600000), "middle", "two")
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(activity).clearNextStartedActivities()
        idle()
    }

    private fun store(type: HashtagGroupType, createdAt: Date, vararg tags: String) =
            Realm.getDefaultInstance().executeTransaction { realm ->
                val group = realm.createObject(HashtagGroup::class.java, IdGenerator.getInstance().nextId(HashtagGroup::class.java))
                group.type = type.type
                group.createdAt = createdAt
                // The name ends in the creation time in milliseconds, so each group has its own
                // file, resolved relative to filesDir.
                group.imagePath = "img_${createdAt.time}.png"
                tags.forEach { group.addHashtagToGroup(realm, it) }
            }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private val list: RecyclerView get() = activity.findViewById(R.id.recyclerView)

    private fun rows() = (0 until list.childCount).map {
        list.getChildAt(it).findViewById<TextView>(R.id.tvHashtags).text.toString()
    }

    /**
     * Flattens the view tree into a list: the view itself first, then its descendants depth first.
     */
    private fun views(view: View): List<View> =
            listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    /**
     * True when any TextView in the window shows exactly this text.
     */
    private fun shown(text: String) = views(activity.window.decorView).any { it is TextView && it.text.toString() == text }

    private fun clipboard() = (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
            .primaryClip!!.getItemAt(0).text.toString()

    /**
     * Counted with contains on the type, matching any type string that contains GENERATED's value.
     */
    private fun generatedCount() = Realm.getDefaultInstance().where(HashtagGroup::class.java)
            .contains("type", HashtagGroupType.GENERATED.type).findAll().size

    @Test
    fun generatedGroupsShowNewestFirstAndCopy() {
        // Sorted by createdAt, newest first: now, one hour ago, two hours ago; "kept" is a
        // favourite and is not listed.
        assertEquals(listOf("#new #one ", "#middle #two ", "#old "), rows())

        list.getChildAt(1).findViewById<View>(R.id.bCopy).performClick()
        idle()
        assertEquals("#middle #two ", clipboard())
        assertTrue(shown(activity.getString(R.string.generic_hashtag_copied_toast_title)))
    }

    @Test
    fun swipeDeletesWithUndo() {
        // Writes a file at the newest group's imagePath under filesDir, so the test can see
        // whether deletion removes it.
        val image = File(activity.filesDir, (list.adapter as HomeAdapter).getItem(0).imagePath!!).apply { writeText("png") }
        val helper = (0 until list.itemDecorationCount).map { list.getItemDecorationAt(it) }.first { it is ItemTouchHelper }
        // mCallback is private, so reflection is used to call onSwiped directly without a drag
        // gesture.
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }
                .get(helper) as ItemTouchHelper.Callback
        callback.onSwiped(list.getChildViewHolder(list.getChildAt(0)), ItemTouchHelper.LEFT)
        idle()
        // The swiped group is gone from Realm immediately, before the snackbar times out.
        assertEquals(2, generatedCount())
        assertEquals(listOf("#middle #two ", "#old "), rows())
        assertTrue(shown(activity.getString(R.string.generic_hashtag_removed_toast_title)))

        // The snackbar's undo action is a Button, found by its text anywhere in the window.
        views(activity.window.decorView).first { it is Button && it.text.toString() == activity.getString(R.string.generic_undo_title) }
                .performClick()
        idle()
        assertEquals(3, generatedCount())
        // The restored group takes its place at the top again.
        assertEquals(listOf("#new #one ", "#middle #two ", "#old "), rows())
        // The restored group keeps its image; a deletion left to time out removes it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertTrue(image.exists())
        // Row 0 is again the restored group; this time no undo is pressed.
        callback.onSwiped(list.getChildViewHolder(list.getChildAt(0)), ItemTouchHelper.LEFT)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertFalse(image.exists())
    }

    @Test
    fun tapOpensSheetWithCopyPopularityEditAndImage() {
        // Opens the sheet by tapping the newest row, then clicks the given view in the latest
        // dialog, idling after each click.
        fun tapFirstRowThen(id: Int) {
            list.getChildAt(0).performClick()
            idle()
            ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
            idle()
        }
        tapFirstRowThen(R.id.tvCopy)
        assertEquals("#new #one ", clipboard())
        // Copying also dismisses the sheet.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        tapFirstRowThen(R.id.tvPopularity)
        val popularity = shadowOf(activity).nextStartedActivity
        assertEquals(PopularityActivity::class.java.name, popularity.component!!.className)
        // The popularity screen receives the tag titles without "#", as a string list extra.
        assertEquals(arrayListOf("new", "one"), popularity.getStringArrayListExtra("INTENT_PARAM"))

        tapFirstRowThen(R.id.tvEdit)
        assertEquals(EditHashtagGroupActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // The image opens DetailActivity with the whole group, whose hashtags still read "#new
        // #one ".
        tapFirstRowThen(R.id.ivImage)
        val detail = shadowOf(activity).nextStartedActivity
        assertEquals(DetailActivity::class.java.name, detail.component!!.className)
        assertEquals("#new #one ", detail.getBundleExtra("editHashtagBundle")!!
                .getParcelable<HashtagGroup>("hashtagGroup")!!.hashtagsToString())
    }
}
