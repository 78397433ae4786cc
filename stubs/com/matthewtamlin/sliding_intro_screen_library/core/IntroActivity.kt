// Stand-in for the sliding intro screen library's IntroActivity
// (com.matthewtamlin.sliding_intro_screen_library.core): a ViewPager of the pages from
// generatePages over a bar with skip (left), next (right) and, on the last page, done (final).
// Skip and done both run the final button's behaviour; next goes to the next page.
package com.matthewtamlin.sliding_intro_screen_library.core

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.matthewtamlin.sliding_intro_screen_library.buttons.IntroButton
import com.matthewtamlin.sliding_intro_screen_library.buttons.IntroButtonAccessor
import com.matthewtamlin.sliding_intro_screen_library.indicators.DotIndicator

abstract class IntroActivity : AppCompatActivity() {
    private lateinit var viewPager: ViewPager
    private lateinit var indicatorHolder: FrameLayout
    private lateinit var leftButton: IntroButton
    private lateinit var rightButton: IntroButton
    private lateinit var finalButton: IntroButton
    private var pages: List<Fragment> = emptyList()
    private var indicator: DotIndicator? = null

    protected abstract fun generatePages(savedInstanceState: Bundle?): Collection<Fragment>

    protected abstract fun generateFinalButtonBehaviour(): IntroButton.Behaviour

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pages = ArrayList(generatePages(savedInstanceState))
        val finalBehaviour = generateFinalButtonBehaviour()

        // A fixed id, so the pager finds its restored pages after recreation.
        viewPager = ViewPager(this).apply { id = PAGER_ID }
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment = pages[position]
            override fun getCount(): Int = pages.size
        }

        // Skip runs the final behaviour in this stub, unlike the library, whose skip button by
        // default goes to the last page.
        leftButton = IntroButton(this).apply { text = "Skip"; behaviour = finalBehaviour }
        rightButton = IntroButton(this).apply {
            text = "Next"
            behaviour = IntroButton.Behaviour { viewPager.currentItem = viewPager.currentItem + 1 }
        }
        finalButton = IntroButton(this).apply { text = "Done"; behaviour = finalBehaviour }
        for (button in listOf(leftButton, rightButton, finalButton)) {
            button.setOnClickListener { button.behaviour?.run(this) }
        }

        indicatorHolder = FrameLayout(this)
        val rightHolder = FrameLayout(this)
        rightHolder.addView(rightButton)
        rightHolder.addView(finalButton)
        val bar = LinearLayout(this)
        bar.gravity = Gravity.CENTER_VERTICAL
        bar.addView(leftButton)
        bar.addView(indicatorHolder, LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f))
        bar.addView(rightHolder)

        val root = FrameLayout(this)
        root.addView(viewPager, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        root.addView(bar, FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, Gravity.BOTTOM))
        setContentView(root)

        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                updateControls(position)
            }
        })
        updateControls(viewPager.currentItem)
    }

    private fun updateControls(page: Int) {
        val last = page == pages.size - 1
        leftButton.visibility = if (last) View.INVISIBLE else View.VISIBLE
        rightButton.visibility = if (last) View.INVISIBLE else View.VISIBLE
        finalButton.visibility = if (last) View.VISIBLE else View.INVISIBLE
        indicator?.selectedItem = page
    }

    fun getLeftButtonAccessor(): IntroButtonAccessor = IntroButtonAccessor(leftButton)

    fun getRightButtonAccessor(): IntroButtonAccessor = IntroButtonAccessor(rightButton)

    fun getFinalButtonAccessor(): IntroButtonAccessor = IntroButtonAccessor(finalButton)

    fun setProgressIndicator(indicator: DotIndicator) {
        indicatorHolder.removeAllViews()
        indicatorHolder.addView(indicator, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER))
        indicator.numberOfItems = pages.size
        indicator.selectedItem = viewPager.currentItem
        this.indicator = indicator
    }

    fun setPageTransformer(reverseDrawingOrder: Boolean, transformer: ViewPager.PageTransformer) {
        viewPager.setPageTransformer(reverseDrawingOrder, transformer)
    }

    protected fun hideStatusBar() {
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    private companion object {
        const val PAGER_ID = 0x00FF1001
    }
}
