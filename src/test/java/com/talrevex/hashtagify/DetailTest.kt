/*
 * Exercises the detail screen for a stored generated group. Each group is created in Realm the way
 * the home screen stores one, and the screen is opened with the very intent that
 * DetailActivity.startActivityForResult builds from a plain host activity. The tests check the
 * hashtag text and the remaining-hashtag counter, that the photo loads from the app's files, and
 * what each button starts with which extras. They also check that the buttons straddle the card's
 * bottom edge above it, that the screen follows changes to the stored group, and the result it
 * returns on back depending on the hashtag allowance in preferences.
 */
package com.talrevex.hashtagify

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.talrevex.hashtagify.data.HashtagGroup
import com.talrevex.hashtagify.data.HashtagGroupType
import com.talrevex.hashtagify.ui.categories.CategoriesActivity
import com.talrevex.hashtagify.ui.detail.DetailActivity
import com.talrevex.hashtagify.ui.edit.EditHashtagGroupActivity
import com.talrevex.hashtagify.ui.popularity.PopularityActivity
import com.talrevex.hashtagify.utils.AppPreferences
import com.talrevex.hashtagify.utils.IdGenerator
import com.talrevex.hashtagify.utils.putInt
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
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class DetailTest {

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** A generated group, as Home stores it, with its photo's file name (written only where needed). */
    private fun storeGroup(vararg tags: String): HashtagGroup {
        val realm = Realm.getDefaultInstance()
        lateinit var group: HashtagGroup
        // The object is created inside a transaction with the next id from IdGenerator as its key,
        // and addHashtagToGroup is given the transaction's Realm. The group returned is managed,
        // so later transactions on it change what the open screen reads.
        realm.executeTransaction { r ->
            group = r.createObject(HashtagGroup::class.java, IdGenerator.getInstance().nextId(HashtagGroup::class.java))
            group.type = HashtagGroupType.GENERATED.type
            group.createdAt = Date()
            // Only a file name is stored. The image itself exists only where a test writes it into
            // the app's files directory.
            group.imagePath = "photo.png"
            tags.forEach { group.addHashtagToGroup(r, it) }
        }
        return group
    }

    /** Opens Detail the way Home does, with the intent DetailActivity.startActivityForResult builds. */
    private fun openDetail(group: HashtagGroup): DetailActivity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The intent is taken from the host's started-activity queue and used to build the screen,
        // so its extras are exactly what the real call builds.
        DetailActivity.startActivityForResult(host, group)
        val intent = shadowOf(host).nextStartedActivity
        return Robolectric.buildActivity(DetailActivity::class.java, intent).setup().get().also { idle() }
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Polls for up to 10 seconds, sleeping 50 ms and running the main looper each round, so that
     * work finished on another thread can post its result. On timeout it returns quietly, and the
     * assertion that follows reports the failure.
     */
    private fun waitFor(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!check() && System.currentTimeMillis() < end) {
            Thread.sleep(50)
            idle()
        }
    }

    @Test
    fun detailShowsTheGroupAndOpensItsActions() {
        val context = RuntimeEnvironment.getApplication()
        // Writes a 20×20 solid blue PNG under the same name the group stores, into the directory
        // openFileOutput uses.
        context.openFileOutput("photo.png", Context.MODE_PRIVATE).use {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
                    .compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        val detail = openDetail(storeGroup("sea", "sun", "sand"))

        assertEquals("#sea #sun #sand ", detail.findViewById<TextView>(R.id.tvInfo).text.toString())
        // 30 hashtags allowed by default, 3 used
        assertTrue(texts(detail.findViewById(R.id.tagProgressView)).contains(detail.getString(R.string.item_hashtags_hashtags_left, 27)))
        val image = detail.findViewById<ImageView>(R.id.ivImage)
        // The photo is set asynchronously, so the drawable is polled for.
        waitFor { image.drawable != null }
        assertNotNull(image.drawable)

        detail.findViewById<View>(R.id.btCopy).performClick()
        idle()
        val clipboard = detail.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("#sea #sun #sand ", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertTrue(texts(detail.window.decorView).contains(detail.getString(R.string.generic_hashtag_copied_toast_title)))

        detail.findViewById<View>(R.id.btEdit).performClick()
        val edit = shadowOf(detail).nextStartedActivity
        assertEquals(EditHashtagGroupActivity::class.java.name, edit.component!!.className)
        // The group reaches the edit screen as a Parcelable under "hashtagGroup" inside the
        // "editHashtagBundle" bundle, so it relies on the parcel round trip checked in the data
        // tests.
        val passed = edit.getBundleExtra("editHashtagBundle")!!.getParcelable<HashtagGroup>("hashtagGroup")!!
        assertEquals("#sea #sun #sand ", passed.hashtagsToString())

        detail.findViewById<View>(R.id.btAdd).performClick()
        // Add opens the categories screen so that more hashtags can be picked.
        assertEquals(CategoriesActivity::class.java.name, shadowOf(detail).nextStartedActivity.component!!.className)

        detail.findViewById<View>(R.id.btPopularity).performClick()
        val popularity = shadowOf(detail).nextStartedActivity
        assertEquals(PopularityActivity::class.java.name, popularity.component!!.className)
        assertEquals(arrayListOf("sea", "sun", "sand"), popularity.getStringArrayListExtra("INTENT_PARAM"))
    }

    @Test
    fun buttonsSitWholeHalfOverTheCardsEdgeAndClearOfItsText() {
        val detail = openDetail(storeGroup("sea", "sun"))
        val card = detail.findViewById<View>(R.id.cardView)
        val progress = detail.findViewById<View>(R.id.tagProgressView)
        for (id in listOf(R.id.btCopy, R.id.btEdit, R.id.btAdd, R.id.btPopularity)) {
            val button = detail.findViewById<View>(id)
            val visible = Rect()
            button.getGlobalVisibleRect(visible)
            assertEquals(button.height, visible.height())
            assertTrue(button.top < card.bottom && button.bottom > card.bottom)
            assertTrue(button.top >= card.top + progress.bottom)
            assertTrue(button.z > card.z)
        }
    }

    @Test
    fun detailFollowsChangesToTheStoredGroup() {
        val group = storeGroup("sea")
        val detail = openDetail(group)

        // The change is made on the managed object the screen shows. Once the looper runs, the
        // text and the counter must have refreshed, so the screen reacts to stored changes without
        // being reopened.
        Realm.getDefaultInstance().executeTransaction { r -> group.addHashtagToGroup(r, "waves") }
        idle()

        assertEquals("#sea #waves ", detail.findViewById<TextView>(R.id.tvInfo).text.toString())
        // With 30 allowed and 2 now used, 28 are left.
        assertTrue(texts(detail.findViewById(R.id.tagProgressView)).contains(detail.getString(R.string.item_hashtags_hashtags_left, 28)))
    }

    @Test
    fun backTellsTheCallerWhetherHashtagsAreLeft() {
        val group = storeGroup("sea", "sun")

        // Under the default allowance two tags leave hashtags to spare, so back just cancels.
        val withSomeLeft = openDetail(group)
        withSomeLeft.onBackPressed()
        assertTrue(withSomeLeft.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(withSomeLeft).resultCode)

        val context = RuntimeEnvironment.getApplication()
        val prefs = AppPreferences.getPreferences(context)
        // Zeroing both the automatic maximum and the extra hashtags leaves no allowance for the
        // same two tags. Back then returns RESULT_OK with BUNDLE_NO_HASHTAG_COUNT set to true.
        prefs.putInt(context, R.string.pref_max_auto_hashtags, 0)
        prefs.putInt(context, R.string.pref_additional_hashtags, 0)
        val noneLeft = openDetail(group)
        noneLeft.onBackPressed()
        assertTrue(noneLeft.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(noneLeft).resultCode)
        assertTrue(shadowOf(noneLeft).resultIntent.getBooleanExtra(DetailActivity.BUNDLE_NO_HASHTAG_COUNT, false))
    }
}
