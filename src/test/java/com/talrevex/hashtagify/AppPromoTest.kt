/*
 * Opens the donations screen under Robolectric, finds its app-promotion card and checks what a tap
 * starts depending on whether the promoted package can be launched. The card's target is first
 * switched to a package the shadow package manager knows nothing about, so the button must fall
 * back to a store page. The same package is then given a launcher activity, so the card must start
 * it instead. The store case has to run first, because registering the launcher is what makes the
 * package count as installed.
 */
package com.talrevex.hashtagify

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.talrevex.ankit.views.custom.ANAppPromoView
import com.talrevex.hashtagify.ui.donations.DonationsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppPromoTest {

    /**
     * Depth-first search that returns the first promotion view in the tree. The lazy sequence
     * stops at the first match, and null comes back when there is none, which makes the `!!` below
     * fail the test.
     */
    private fun findPromo(view: View): ANAppPromoView? = when (view) {
        is ANAppPromoView -> view
        is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { findPromo(view.getChildAt(it)) }.firstOrNull()
        else -> null
    }

    @Test
    fun promoCardStartsInstalledAppElseOpensStorePage() {
        val activity = Robolectric.buildActivity(DonationsActivity::class.java).setup().get()
        // Runs the work posted to the main looper during setup, so the card is laid out and filled
        // in before it is checked.
        shadowOf(Looper.getMainLooper()).idle()
        val promo = findPromo(activity.window.decorView)!!
        assertTrue(promo.isShown)
        assertEquals("Hashtagify", promo.nameTextView.text.toString())
        assertEquals("Open", promo.downloadButton.text.toString())

        // Not installed: the store page opens.
        promo.applicationId = "com.example.promo"
        // With a package that has no launcher entry, the click must produce a store intent rather
        // than a launch.
        promo.downloadButton.performClick()
        val store = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=com.example.promo", store.dataString)
        // The flag test is a bitwise and: any other flags may be set as well, but
        // FLAG_ACTIVITY_NO_HISTORY must be among them.
        assertTrue(store.flags and Intent.FLAG_ACTIVITY_NO_HISTORY != 0)

        // Installed: tapping the card starts the app.
        val launcher = ComponentName("com.example.promo", "com.example.promo.Main")
        val pm = shadowOf(activity.packageManager)
        // An activity plus a MAIN/LAUNCHER filter gives the package a launcher entry the shadow
        // package manager can resolve, which is what the card checks before choosing between
        // launching and the store.
        pm.addActivityIfNotPresent(launcher)
        pm.addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        promo.container.performClick()
        // nextStartedActivity takes intents from a queue. The store intent was already taken
        // above, so this one is the intent started by the card tap.
        assertEquals(launcher, shadowOf(activity).nextStartedActivity.component)
    }
}
