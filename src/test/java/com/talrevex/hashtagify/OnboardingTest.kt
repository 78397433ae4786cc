/*
 * Drives the first-launch intro under Robolectric. A first MainActivity start must launch
 * OnboardingActivity. Its pager is then walked with the Next, Skip and Done buttons, idling the
 * main looper so page changes settle. Both ending buttons must hand control back to MainActivity
 * and finish the intro. View lookups search the decor view by class and exact button label, so the
 * tests depend on the English button texts.
 */
package com.talrevex.hashtagify

import android.content.Intent
import android.os.Looper
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.talrevex.hashtagify.ui.MainActivity
import com.talrevex.hashtagify.ui.onboarding.OnboardingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OnboardingTest {

    /**
     * Searches the view tree depth-first and returns the first view of the given type whose text,
     * when text is given, matches exactly; it returns null when nothing matches. A text is only
     * meaningful for TextView types, since a matching view is cast to TextView to read it.
     */
    private fun <T : View> find(view: View, type: Class<T>, text: String? = null): T? {
        if (type.isInstance(view) && (text == null || (view as TextView).text.toString() == text)) return type.cast(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), type, text)?.let { return it }
        return null
    }

    /**
     * Lets MainActivity run its setup, then builds OnboardingActivity from the very intent
     * MainActivity started. The assert fails the test if the first launch went anywhere else.
     */
    private fun startOnboarding(): OnboardingActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(OnboardingActivity::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(OnboardingActivity::class.java, intent).setup().get()
    }

    /**
     * Reads the title from the fragment at the current page, which must already have a view. The
     * looper therefore has to be idled after a page change before calling this.
     */
    private fun pageTitle(pager: ViewPager): String =
        (pager.adapter as FragmentPagerAdapter).getItem(pager.currentItem).view!!
            .findViewById<TextView>(R.id.page_fragment_titleHolder).text.toString()

    @Test
    fun introPagesShowOnceAndEndInMain() {
        val looper = shadowOf(Looper.getMainLooper())
        val intro = startOnboarding()
        looper.idle()
        val root = intro.window.decorView
        val pager = find(root, ViewPager::class.java)!!
        val skip = find(root, Button::class.java, "Skip")!!
        val next = find(root, Button::class.java, "Next")!!
        val done = find(root, Button::class.java, "Done")!!
        assertEquals(4, pager.adapter!!.count)
        assertEquals("Pick a photo", pageTitle(pager))
        assertEquals(View.VISIBLE, skip.visibility)
        assertEquals(View.INVISIBLE, done.visibility)

        next.performClick()
        looper.idle()
        assertEquals("Get hashtags", pageTitle(pager))
        // Two more clicks reach index 3, the last of the four pages. Only there is Done shown
        // while Next and Skip are hidden.
        next.performClick()
        next.performClick()
        looper.idle()
        assertEquals("Browse categories", pageTitle(pager))
        assertEquals(View.VISIBLE, done.visibility)
        assertEquals(View.INVISIBLE, next.visibility)
        assertEquals(View.INVISIBLE, skip.visibility)

        done.performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(intro).nextStartedActivity.component?.className)
        assertTrue(intro.isFinishing)

        // Second start: no intro.
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // A null next-started activity means MainActivity stayed put, which shows the finished
        // intro was remembered across launches.
        assertNull(shadowOf(again).nextStartedActivity)
    }

    @Test
    fun skipEndsInMain() {
        val intro = startOnboarding()
        shadowOf(Looper.getMainLooper()).idle()
        find(intro.window.decorView, Button::class.java, "Skip")!!.performClick()
        val next: Intent = shadowOf(intro).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)
        assertTrue(intro.isFinishing)
    }
}
