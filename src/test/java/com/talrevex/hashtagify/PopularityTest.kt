/*
 * Checks the popularity screen, which takes hashtags through the INTENT_PARAM string-list extra
 * and fills one row per tag from the service started by LocalServiceServer. Rows update
 * asynchronously, so each test polls with waitFor, idling the main looper between sleeps, before
 * reading the row views. Results are checked on screen and in the default Realm. The offline case
 * swaps the service URL system property for one that cannot be reached.
 */
package com.talrevex.hashtagify

import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.talrevex.ankit.views.custom.ANButton
import com.talrevex.hashtagify.data.Tag
import com.talrevex.hashtagify.ui.popularity.PopularityActivity
import com.talrevex.stubserver.LocalServiceServer
import io.realm.Realm
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PopularityTest {

    @Before
    fun setUp() {
        LocalServiceServer.start()
    }

    @After
    fun tearDown() {
        // Points the service URL property back at the server's address, undoing the unreachable
        // URL the offline test sets.
        System.setProperty(LocalServiceServer.API_URL_PROPERTY, LocalServiceServer.start())
    }

    private fun open(vararg tags: String): PopularityActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), PopularityActivity::class.java)
                .putStringArrayListExtra("INTENT_PARAM", arrayListOf(*tags))
        return Robolectric.buildActivity(PopularityActivity::class.java, intent).setup().get()
    }

    /**
     * The row must already be laid out: findViewHolderForAdapterPosition gives null for positions
     * without a bound holder, and the !! then throws.
     */
    private fun row(activity: PopularityActivity, position: Int): View =
            activity.findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(position)!!.itemView

    /**
     * Polls the condition for up to 10 s, running queued main-looper work and sleeping 50 ms
     * between checks so background replies can post back. It returns without failing on timeout
     * and leaves the following asserts to report it. The last idle flushes work posted after the
     * final check.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun count(activity: PopularityActivity, position: Int) =
            row(activity, position).findViewById<TextView>(R.id.tvPopularity)

    @Test
    fun showsEachHashtagsPostCountOrBannedAndStoresIt() {
        val activity = open("love", "alone", "nosuchtag", "two words")
        // Only rows 0 to 2 are awaited, because row 3 is expected never to show a count.
        waitFor { (0..2).all { count(activity, it).visibility == View.VISIBLE } }

        assertEquals("#love", row(activity, 0).findViewById<TextView>(R.id.tvHashtag).text.toString())
        // Counts are formatted with grouping commas and a posts suffix. An unknown tag shows 0
        // posts, while a banned one shows the banned text instead of any number.
        assertEquals("1,532,000,000 posts", count(activity, 0).text.toString())
        assertEquals(activity.getString(R.string.popularity_item_count_banned), count(activity, 1).text.toString())
        assertEquals("0 posts", count(activity, 2).text.toString())
        // A hashtag with a space is listed but never asked for: it keeps its spinner.
        assertEquals(View.VISIBLE, row(activity, 3).findViewById<ProgressBar>(R.id.progressBar).visibility)

        val realm = Realm.getDefaultInstance()
        // The stored count is the raw number, 1532000000, not the formatted text.
        assertEquals(1532000000, realm.where(Tag::class.java).equalTo("name", "love").findFirst()!!.count)
        assertTrue(realm.where(Tag::class.java).equalTo("name", "alone").findFirst()!!.isBanned)
        assertNull(realm.where(Tag::class.java).equalTo("name", "two words").findFirst())
    }

    @Test
    fun withoutConnectionARowOffersRetryAndAToastTellsWhy() {
        // A host name that cannot be resolved: the lookup fails at once, as when offline.
        System.setProperty(LocalServiceServer.API_URL_PROPERTY, "http://0x7f.0.0.1/")
        val activity = open("love")
        val retry = row(activity, 0).findViewById<ANButton>(R.id.btCancel)
        waitFor { retry.visibility == View.VISIBLE }

        assertEquals(View.VISIBLE, retry.visibility)
        // On failure the count is INVISIBLE rather than GONE, so the row keeps its layout while
        // the retry button shows.
        assertEquals(View.INVISIBLE, count(activity, 0).visibility)
        assertEquals(activity.getString(R.string.generic_error_no_internet_title), ShadowToast.getTextOfLatestToast())

        // Retry asks again; still offline, the row fails again with a second toast.
        retry.performClick()
        waitFor { ShadowToast.shownToastCount() == 2 }
        assertEquals(2, ShadowToast.shownToastCount())
        assertEquals(View.VISIBLE, row(activity, 0).findViewById<ANButton>(R.id.btCancel).visibility)
    }
}
