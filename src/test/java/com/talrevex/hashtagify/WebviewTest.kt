/*
 * Checks the privacy-policy path under Robolectric: the settings preference must start
 * WebviewActivity, which loads the policy URL with its title and JavaScript on, shows progress
 * only while a page loads, and on back steps through web history before it finishes.
 */
package com.talrevex.hashtagify

import android.os.Looper
import android.preference.PreferenceFragment
import android.support.v7.widget.Toolbar
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import com.talrevex.ankit.views.WebviewActivity
import com.talrevex.hashtagify.ui.settings.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebviewTest {

    /**
     * Sends a down/up pair as a real press would, then drains the main looper so work posted from
     * the key handling has run before the caller asserts.
     */
    private fun pressBack(activity: WebviewActivity) {
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun privacyPageLoadsWithTitleProgressAndBackWalksHistory() {
        // Settings' privacy policy item opens the web view screen.
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val fragment = settings.fragmentManager.findFragmentById(R.id.contentFrame) as PreferenceFragment
        fragment.onPreferenceTreeClick(fragment.preferenceScreen, fragment.findPreference("pref_privacy_policy"))
        // Under Robolectric nothing is started; the shadow only records the intent, which is then
        // used to build the web view activity.
        val intent = shadowOf(settings).nextStartedActivity
        assertEquals(WebviewActivity::class.java.name, intent.component?.className)

        val activity = Robolectric.buildActivity(WebviewActivity::class.java, intent).setup().get()
        val webView = activity.findViewById<WebView>(R.id.webview)
        val progress = activity.findViewById<View>(R.id.progressBar)
        // The shadow records loadUrl calls and the installed client but fetches nothing, so the
        // page callbacks below are called by hand.
        val web = shadowOf(webView)
        assertEquals("https://hashtagify.app/privacy-policy", web.lastLoadedUrl)
        assertEquals("Privacy policy", activity.findViewById<Toolbar>(R.id.toolbar).title)
        assertTrue(webView.settings.javaScriptEnabled)

        // Progress shows while a page loads.
        web.webViewClient.onPageStarted(webView, web.lastLoadedUrl, null)
        assertEquals(View.VISIBLE, progress.visibility)
        web.webViewClient.onPageFinished(webView, web.lastLoadedUrl)
        assertEquals(View.GONE, progress.visibility)

        // A followed link: back goes to the previous page and keeps the screen open.
        web.pushEntryToHistory("https://hashtagify.app/privacy-policy")
        web.pushEntryToHistory("https://hashtagify.app/terms")
        pressBack(activity)
        assertEquals(1, web.goBackInvocations)
        assertFalse(activity.isFinishing)
        // No history left: back closes the screen.
        pressBack(activity)
        // Still 1: the first goBack left one history entry, so there was no page to go back to and
        // this press had to close the screen instead.
        assertEquals(1, web.goBackInvocations)
        assertTrue(activity.isFinishing)
    }
}
