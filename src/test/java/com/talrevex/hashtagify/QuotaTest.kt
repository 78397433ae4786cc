/*
 * Tests the free-generation quota. Preferences hold a free count, a purchased count and the start
 * date of the unlock window, and HashtagHelper spends and restores them. setUp resets the billing
 * store, starts a fresh window now, and grants storage permission so the gallery can open. The UI
 * tests build MainActivity, read the count label, slider pane and countdown texts, and drive the
 * panel through HomeFragment's state callback; the last test calls HashtagHelper directly.
 */
package com.talrevex.hashtagify

import android.Manifest
import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import android.widget.ViewSwitcher
import com.android.billingclient.api.BillingClient
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState
import com.talrevex.hashtagify.data.HashtagGroup
import com.talrevex.hashtagify.data.HashtagGroupType
import com.talrevex.hashtagify.ui.MainActivity
import com.talrevex.hashtagify.ui.detail.DetailActivity
import com.talrevex.hashtagify.ui.home.HomeFragment
import com.talrevex.hashtagify.utils.AppPreferences
import com.talrevex.hashtagify.utils.HashtagHelper
import com.talrevex.hashtagify.utils.getDate
import com.talrevex.hashtagify.utils.putDate
import io.realm.Realm
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class QuotaTest {

    /**
     * These are getters, so each use fetches the current application and its preferences instead
     * of keeping one from an earlier test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = AppPreferences.getPreferences(app)
    /**
     * Preference key for the date the current unlock window began; the delay is counted from it.
     */
    private val startKey = "HASHTAG_GENERATION_UNLOCK_AT_START_DATE"

    @Before
    fun setUp() {
        BillingClient.resetStore()
        prefs.putDate(startKey, Date())
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    private fun setCounts(free: Int, purchased: Int) = prefs.edit()
            .putInt(app.getString(R.string.pref_max_auto_hashtags), free)
            .putInt(app.getString(R.string.pref_additional_hashtags), purchased).commit()

    /**
     * With -1 as the default, a missing key shows up as -1 in the pair rather than as 0.
     */
    private fun counts() = Pair(prefs.getInt(app.getString(R.string.pref_max_auto_hashtags), -1),
            prefs.getInt(app.getString(R.string.pref_additional_hashtags), -1))

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Clears any activity MainActivity started during setup, so later checks of started activities
     * see only what the test triggers.
     */
    private fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            .also { shadowOf(it).clearNextStartedActivities(); idle() }

    private fun countLeft(activity: Activity) =
            activity.findViewById<View>(R.id.progressBarCountLeft).findViewById<TextView>(R.id.tvProgress).text.toString()

    private fun pane(activity: Activity) = activity.findViewById<ViewSwitcher>(R.id.vsPane).currentView.id

    /** Slides the panel up; true when that opened the gallery chooser. */
    private fun expandOpensGallery(activity: MainActivity): Boolean {
        val home = activity.supportFragmentManager.fragments.first { it is HomeFragment } as HomeFragment
        val panel = activity.findViewById<View>(R.id.slidingLayout)
        // Feeds the two transitions a drag-open produces, collapsed to dragging and then dragging
        // to expanded. The gallery launch is detected as an activity started for result.
        home.onPanelStateChanged(panel, PanelState.COLLAPSED, PanelState.DRAGGING)
        home.onPanelStateChanged(panel, PanelState.DRAGGING, PanelState.EXPANDED)
        return shadowOf(activity).nextStartedActivityForResult != null
    }

    @Test
    fun atZeroThePanelLocksWithCountdownAndFreeCountResetsAfterTheDelay() {
        setCounts(0, 0)
        // The remote delay is 60 minutes: this window ends in 30 s.
        prefs.putDate(startKey, Date(System.currentTimeMillis() - 3600000 + 30000))
        val activity = start()
        assertEquals("0 left", countLeft(activity))
        assertEquals(R.id.rvSliderPaneLocked, pane(activity))
        val countdown = activity.findViewById<TextView>(R.id.tvCollapsedLocked).text.toString()
        // The pattern accepts 20 to 39 s, allowing for the time setup takes.
        assertTrue(countdown, countdown.matches(Regex("[23]\\d s")))
        assertEquals(countdown, activity.findViewById<TextView>(R.id.tvExpendedCountdown).text.toString())
        assertFalse(expandOpensGallery(activity))

        // Advancing the looper clock 31 s passes the window's end. The screen then refills the
        // free count to 5, leaves purchased at 0 and switches to the default pane.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        assertEquals("5 left", countLeft(activity))
        assertEquals(R.id.rvSliderPaneDefault, pane(activity))
        assertEquals(Pair(5, 0), counts())
        assertTrue(expandOpensGallery(activity))
    }

    @Test
    fun lockDialogShowsTimeLeftWhenDetailReturnsWithNoneLeft() {
        val group = HashtagGroup(1L, type = HashtagGroupType.GENERATED.type, createdAt = Date(), imagePath = "img_1.png")
        Realm.getDefaultInstance().executeTransaction { it.copyToRealmOrUpdate(group) }
        val main = start()
        fun openDetailAndGoBack() {
            DetailActivity.startActivityForResult(main, group)
            val request = shadowOf(main).nextStartedActivityForResult
            val detail = Robolectric.buildActivity(DetailActivity::class.java, request.intent).setup().get()
            detail.onBackPressed()
            assertTrue(detail.isFinishing)
            shadowOf(main).receiveResult(request.intent, shadowOf(detail).resultCode, shadowOf(detail).resultIntent)
            idle()
        }
        // With one purchased generation left, returning from detail must not show the lock dialog;
        // it appears only when both counts are 0.
        setCounts(0, 1)
        openDetailAndGoBack()
        assertNull(ShadowDialog.getLatestDialog())

        setCounts(0, 0)
        openDetailAndGoBack()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals(app.getString(R.string.alert_lock_title), dialog.findViewById<TextView>(R.id.anTvTitle).text.toString())
        val left = dialog.findViewById<TextView>(R.id.anTvMessage).text.toString()
        // The window was opened in setUp at about now, so with the 60-minute delay the time left
        // reads 59 min and some seconds.
        assertTrue(left, left.matches(Regex("59 min \\d+ s")))
        assertEquals("New hashtags in $left", dialog.findViewById<TextView>(R.id.anTvResume).text.toString())
    }

    @Test
    fun freeGenerationsAreSpentBeforePurchasedOnesAndComeBackAfterTheDelay() {
        val activity = Robolectric.buildActivity(Activity::class.java).create().get()
        with(HashtagHelper) {
            setCounts(2, 3)
            // The remaining total is the sum of free and purchased, 2 + 3 = 5.
            assertEquals(5, refreshRemainingHashtags(activity))
            // Free generations are spent first: two consumes take free from 2 to 0 and leave
            // purchased at 3, then the third takes purchased to 2.
            consumeHashtag(activity)
            consumeHashtag(activity)
            assertEquals(Pair(0, 3), counts())
            consumeHashtag(activity)
            assertEquals(Pair(0, 2), counts())
            // Resetting refills only the free count, to 5, and keeps the purchased 2.
            resetHashtagLimit(activity)
            assertEquals(Pair(5, 2), counts())
            setCounts(0, 0)
            // Consuming at 0 and 0 leaves both at 0 rather than going negative.
            consumeHashtag(activity)
            assertEquals(Pair(0, 0), counts())

            // Locked during the 60-minute delay; after it, unlocks and a new window starts now.
            assertFalse(tryUnlockGeneration(activity))
            // 61 minutes ago is past the 60-minute delay, so unlocking succeeds and stores a new
            // start date of now, checked to within 5 s. The next call is then locked again.
            prefs.putDate(startKey, Date(System.currentTimeMillis() - 61 * 60000))
            assertTrue(tryUnlockGeneration(activity))
            assertTrue(System.currentTimeMillis() - prefs.getDate(startKey)!!.time < 5000)
            assertFalse(tryUnlockGeneration(activity))
            // With no start date stored, unlocking fails rather than treating the window as over.
            prefs.edit().remove(startKey).commit()
            assertFalse(tryUnlockGeneration(activity))
        }
    }
}
