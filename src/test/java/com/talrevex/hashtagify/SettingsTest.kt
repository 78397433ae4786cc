/*
 * Exercises SettingsActivity's preference screen. open builds the activity and takes
 * SettingsFragment from the content frame, pref looks preferences up by their string-resource
 * keys, and click taps a preference's row in the list so the real click path runs. The tests then
 * read stored values through HashtagSettings and AppPreferences, preference summaries, and the
 * intents the rows start. They also feed the max-hashtags input filter directly.
 */
package com.talrevex.hashtagify

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.preference.EditTextPreference
import android.preference.Preference
import android.text.SpannedString
import com.talrevex.ankit.views.WebviewActivity
import com.talrevex.hashtagify.shared.HashtagSettings
import com.talrevex.hashtagify.ui.donations.DonationsActivity
import com.talrevex.hashtagify.ui.settings.SettingsActivity
import com.talrevex.hashtagify.ui.settings.SettingsFragment
import com.talrevex.hashtagify.utils.AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    /**
     * Set by open(), which every test has to call first.
     */
    private lateinit var activity: SettingsActivity
    private lateinit var fragment: SettingsFragment


    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun open() {
        activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        idle()
        fragment = activity.fragmentManager.findFragmentById(R.id.contentFrame) as SettingsFragment
    }

    private fun pref(key: Int): Preference = fragment.findPreference(activity.getString(key))

    /** Taps the preference's row in the settings list. */
    private fun click(key: Int) {
        val list = fragment.view!!.findViewById<android.widget.ListView>(android.R.id.list)
        // Finds the row's adapter position by identity with the preference; first throws if the
        // preference is not in the list.
        val position = (0 until list.adapter.count).first { list.adapter.getItem(it) === pref(key) }
        // A fresh row view is built from the adapter to stand as the clicked view.
        list.performItemClick(list.adapter.getView(position, null, list), position, list.adapter.getItemId(position))
        idle()
    }

    /**
     * Returns the next activity the settings activity started, or null if the row started none.
     */
    private fun started(key: Int): Intent {
        click(key)
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun maxHashtagsConventionAndLocationAreChangedThroughTheirRows() {
        open()
        click(R.string.pref_max_hashtags)
        val editText = (pref(R.string.pref_max_hashtags) as EditTextPreference).editText
        editText.text.clear()
        editText.text.append("4")
        editText.text.append("5")
        // Each append passes through the input filter, which rejects the 1 because 451 exceeds the
        // limit.
        editText.text.append("1")  // 451 is out of range and not taken
        assertEquals("45", editText.text.toString())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(45, HashtagSettings.getMaxHashtags(activity))
        assertEquals(activity.getString(R.string.settings_item_limit_max_number_summary, 45), pref(R.string.pref_max_hashtags).summary)

        assertEquals(activity.getString(R.string.settings_hashtag_convention_concat), pref(R.string.pref_hashtag_convention).summary)
        click(R.string.pref_hashtag_convention)
        // Picking item 1 switches from the default concatenated convention to camel case.
        shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).clickOnItem(1)
        idle()
        assertEquals(HashtagSettings.HashtagConvention.CAMEL_CASE, HashtagSettings.getHashtagConvention(activity))
        assertEquals(activity.getString(R.string.settings_hashtag_convention_camel), pref(R.string.pref_hashtag_convention).summary)

        val prefs = AppPreferences.getPreferences(activity)
        // With true as the default, this passes only if the setting is on or unset; one tap then
        // stores false.
        assertTrue(prefs.getBoolean(activity.getString(R.string.pref_location_enabled), true))
        click(R.string.pref_location_enabled)
        assertFalse(prefs.getBoolean(activity.getString(R.string.pref_location_enabled), true))
    }

    @Test
    fun aboutRowsShowTheAppAndOpenStoreMailShareDonationsAndPages() {
        open()
        assertEquals(activity.getString(R.string.app_name), pref(R.string.pref_app_name).summary)
        assertEquals("1.0.55", pref(R.string.pref_app_version).summary)
        assertEquals(activity.getString(R.string.settings_item_contact_us_summary), pref(R.string.pref_contact_us).summary)

        val rate = started(R.string.pref_app_rate)
        assertEquals(Intent.ACTION_VIEW, rate.action)
        assertEquals("market://details?id=" + activity.packageName, rate.dataString)

        val contact = started(R.string.pref_contact_us)
        assertEquals(Intent.ACTION_CHOOSER, contact.action)
        val mail = contact.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("message/rfc822", mail.type)
        // The contact summary text doubles as the recipient address.
        assertEquals(listOf(activity.getString(R.string.settings_item_contact_us_summary)), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())

        val share = started(R.string.pref_app_share)
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        val text = share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, text.action)
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT)!!.contains("play.google.com/store/apps/details"))

        assertEquals(DonationsActivity::class.java.name, started(R.string.pref_donations).component!!.className)

        val pages = listOf(R.string.pref_privacy_policy to R.string.settings_item_privacy_policy,
                R.string.pref_help_translate to R.string.settings_item_translation_help,
                R.string.pref_new_features to R.string.settings_item_new_features)
        val urls = pages.map { (key, title) ->
            val page = started(key)
            assertEquals(WebviewActivity::class.java.name, page.component!!.className)
            assertEquals(activity.getString(title), page.getStringExtra("activity_title"))
            page.getStringExtra("url_extra")!!
        }
        // The three pages must have distinct URLs, and the first must use HTTPS.
        assertTrue(urls[0].startsWith("https://") && urls.toSet().size == 3)

        // With no app to take the mail, a toast says so.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        click(R.string.pref_contact_us)
        assertEquals(activity.getString(R.string.generic_email_application_missing), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun maxHashtagsFilterTakesOnlyWholeNumbersFromOneToHundred() {
        open()
        // The first filter on the edit text. Each call returns null to accept the change or an
        // empty string to reject it.
        val filter = (pref(R.string.pref_max_hashtags) as EditTextPreference).editText.filters[0]
        // Simulates replacing into[at, until) with text, as an edit at the cursor would; by
        // default it appends.
        fun type(text: String, into: String = "", at: Int = into.length, until: Int = at) =
                filter.filter(text, 0, text.length, SpannedString(into), at, until)

        assertNull(type("1"))
        assertNull(type("100"))
        // Worked cases: 10 with 0 appended gives 100, accepted; 15 with its 5 replaced by 9 gives
        // 19, accepted. 100 plus 0 gives 1000 and 1 put before 10 gives 110, both over 100. A lone
        // 0, letters and a minus sign are rejected too.
        assertNull(type("0", into = "10"))
        assertNull(type("9", into = "15", at = 1, until = 2))
        assertEquals("", type("0"))
        assertEquals("", type("101"))
        assertEquals("", type("0", into = "100"))
        assertEquals("", type("1", into = "10", at = 0))
        assertEquals("", type("abc"))
        assertEquals("", type("-5"))
        // Deleting all of 45 would leave empty text and is rejected, while deleting just the 5
        // leaves 4 and is accepted.
        assertEquals("", type("", into = "45", at = 0, until = 2))
        assertNull(type("", into = "45", at = 1, until = 2))
    }
}
