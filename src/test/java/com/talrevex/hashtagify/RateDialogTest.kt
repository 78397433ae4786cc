/*
 * Tests the rate prompt that MainActivity shows after repeated launches. useUntilAsked relaunches
 * the activity, up to 20 times, until a new showing AlertDialog appears. Each answer is then
 * checked through the last rate_popup analytics event, and for yes also through the store intent.
 */
package com.talrevex.hashtagify

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import com.google.firebase.analytics.FirebaseAnalytics
import com.talrevex.hashtagify.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class RateDialogTest {

    /** Opens the app (MainActivity) again and again until the rate dialog asks; returns it and the launch count. */
    private fun useUntilAsked(): Pair<AlertDialog, Int> {
        // Remembered so that a dialog left from an earlier round is not mistaken for a new prompt.
        val before = ShadowAlertDialog.getLatestAlertDialog()
        for (launch in 1..20) {
            val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
            shadowOf(Looper.getMainLooper()).idle()
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            if (dialog != null && dialog !== before && dialog.isShowing) return dialog to launch
            // Each unanswered launch is taken through pause, stop and destroy, so the next build
            // starts a new use.
            controller.pause().stop().destroy()
        }
        throw AssertionError("rate dialog never shown")
    }

    private fun answer(dialog: AlertDialog, button: Int) {
        dialog.getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun lastRateAction(): String? =
        FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).getLastEvent("rate_popup")?.getString("action")

    @Test
    fun noIsLogged() {
        val (dialog, launches) = useUntilAsked()
        // More than one launch shows the prompt does not come on the first use.
        assertTrue(launches > 1)
        answer(dialog, DialogInterface.BUTTON_NEGATIVE)
        assertEquals("no", lastRateAction())
        assertFalse(dialog.isShowing)
    }

    @Test
    fun laterAsksAgainThenYesIsLoggedAndOpensStore() {
        answer(useUntilAsked().first, DialogInterface.BUTTON_NEUTRAL)
        assertEquals("cancel", lastRateAction())

        // "Later" counts the use again from then on.
        val (dialog, launches) = useUntilAsked()
        assertTrue(launches > 1)
        answer(dialog, DialogInterface.BUTTON_POSITIVE)
        assertEquals("yes", lastRateAction())
        // The store intent is read from the application's shadow, not from the activity's.
        val store: Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=com.talrevex.hashtagify", store.dataString)
    }
}
