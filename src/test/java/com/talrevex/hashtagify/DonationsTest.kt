/*
 * Covers the donations screen, ad removal and donation purchases, and the information row on the
 * main screen. BillingClient's shared purchase state is reset before each test, and each purchase
 * fails unless the next one is set to succeed. Results are read from the messages drawn in the
 * activity window and from the extra-hashtag count stored in preferences. The donation test
 * reaches the screen's private billing manager by reflection and then opens the main screen, which
 * has to pick up, record, consume and credit the owned donation exactly once.
 */
package com.talrevex.hashtagify

import android.app.Activity
import android.app.ProgressDialog
import android.os.Looper
import android.support.v7.widget.AppCompatSpinner
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.talrevex.hashtagify.base.BillingActivity
import com.talrevex.hashtagify.billing.BillingManager
import com.talrevex.hashtagify.billing.HashtagQuotas
import com.talrevex.hashtagify.billing.products.Donation2
import com.talrevex.hashtagify.data.Purchase
import com.talrevex.hashtagify.ui.MainActivity
import com.talrevex.hashtagify.ui.donations.DonationsActivity
import com.talrevex.hashtagify.ui.donations.DonationsInfoActivity
import com.talrevex.hashtagify.utils.AppPreferences
import com.talrevex.hashtagify.utils.getInt
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class DonationsTest {

    /**
     * Read on each access, so every test uses the current application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The extra-hashtag count that purchases add to.
     */
    private fun extraHashtags() = AppPreferences.getPreferences(app).getInt(app, R.string.pref_additional_hashtags)

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Messages are looked up as text in the activity's own view tree.
     */
    private fun shows(activity: Activity, text: String) = text in texts(activity.window.decorView)

    private fun donations(): DonationsActivity = Robolectric.buildActivity(DonationsActivity::class.java).setup().get().also { idle() }

    @Before
    fun resetStore() = BillingClient.resetStore()

    @Test
    fun donationsScreenShowsSectionsAndVideoMessages() {
        val activity = donations()
        assertEquals("Donations", activity.findViewById<Toolbar>(R.id.toolbar).title)
        for (section in listOf(R.id.sectionRewardedVideos, R.id.sectionAdsRemove, R.id.sectionSponsoredApp)) {
            assertEquals(View.VISIBLE, activity.findViewById<View>(section).visibility)
        }
        assertEquals("Remove ads ($2.99)", activity.findViewById<Button>(R.id.bAdsRemove).text.toString())
        // The donation SKUs are hidden strings that match no store product: the spinner is empty
        // and Donate starts nothing.
        assertEquals(0, activity.findViewById<AppCompatSpinner>(R.id.donationSpinner).adapter.count)
        activity.findViewById<Button>(R.id.bDonation).performClick()
        idle()
        assertFalse(shows(activity, "The purchase was cancelled."))

        // The progress dialog shows while the video loads and is dismissed once the looper runs,
        // leaving the load-failure message.
        activity.findViewById<Button>(R.id.bVideo).performClick()
        val dialog = ShadowDialog.getLatestDialog() as ProgressDialog
        assertTrue(dialog.isShowing)
        idle()
        assertFalse(dialog.isShowing)
        assertTrue(shows(activity, "The video could not be loaded."))
        // Told "loaded" while the ad reports it is not: the not-loaded message.
        activity.onRewardedVideoAdLoaded()
        idle()
        assertTrue(shows(activity, "The video is not ready yet."))
    }

    @Test
    fun removeAdsUnpaidThenPaidStopsAdsAndCreditsOnce() {
        var activity = donations()
        // With no successful outcome set, the purchase is cancelled: ads stay on and nothing is
        // credited.
        activity.findViewById<Button>(R.id.bAdsRemove).performClick()
        idle()
        assertTrue(shows(activity, "The purchase was cancelled."))
        assertTrue(HashtagQuotas.shouldRemoveAds(activity))
        assertEquals(0, extraHashtags())

        BillingClient.setNextPurchaseSucceeds(true)
        activity.findViewById<Button>(R.id.bAdsRemove).performClick()
        idle()
        // After the paid purchase, shouldRemoveAds returns false and 10 hashtags are credited. No
        // thank-you message is shown, because that message comes with donations.
        assertFalse(HashtagQuotas.shouldRemoveAds(activity))
        assertEquals(10, extraHashtags())
        assertFalse(shows(activity, "Thank you for your support!"))

        // Reopened, the owned purchase is reported again but credits nothing more.
        activity = donations()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.sectionAdsRemove).visibility)
        assertEquals(10, extraHashtags())
        HashtagQuotas.redeemAdRemoval(activity)
        assertEquals(10, extraHashtags())
        assertFalse(HashtagQuotas.shouldRemoveAds(null))
    }

    @Test
    fun donationGetsFeedbackAndIsCreditedWhenHomeConsumesIt() {
        val activity = donations()
        // The spinner is empty, so the billing manager is read from BillingActivity's private
        // field to start a donation directly.
        val field = BillingActivity::class.java.getDeclaredField("billingManager").apply { isAccessible = true }
        val manager = field.get(activity) as BillingManager
        // What Donate would do if the spinner held the product: unpaid first, then paid.
        Donation2(manager, "$1.99").purchase()
        idle()
        assertTrue(shows(activity, "The purchase was cancelled."))
        BillingClient.setNextPurchaseSucceeds(true)
        Donation2(manager, "$1.99").purchase()
        idle()
        assertTrue(shows(activity, "Thank you for your support!"))
        // A paid donation only thanks the user here; the credit is given later.
        assertEquals(0, extraHashtags())

        // Home picks the owned donation up, records it, consumes it and credits its count.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        val purchase = Realm.getDefaultInstance().where(Purchase::class.java).findFirst()!!
        assertEquals("hashtagify.donation.2", purchase.sku)
        assertEquals(10, purchase.additionalCount)
        assertEquals(10, extraHashtags())
        // Consumed: Home opened again credits nothing more.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        assertEquals(10, extraHashtags())
    }

    @Test
    fun informationRowOpensDonationsInfo() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        // The row must start DonationsInfoActivity, and that screen is then built from the same
        // intent to check that its text is shown.
        main.findViewById<View>(R.id.llInformation).performClick()
        val started = shadowOf(main).nextStartedActivity
        assertEquals(DonationsInfoActivity::class.java.name, started.component!!.className)
        val info = Robolectric.buildActivity(DonationsInfoActivity::class.java, started).setup().get()
        idle()
        assertTrue(shows(info, app.getString(R.string.donations_info_text)))
    }
}
