/*
 * Hosts the main screen, where a bottom navigation bar switches among the NavTab fragments in one
 * container and the toolbar changes between an image, a search field and a title for each tab. The
 * selected tab is kept in navPosition. It is restored from the saved bundle before the layout is
 * set and saved again in onSaveInstanceState. configureToolbar and setupBottomNavigation both read
 * it. Switching tabs reuses fragments by tag: the fragment in the container is detached, the
 * target is reattached or added, and pending transactions run at once. Creation also triggers the
 * rating prompt and update check, and detail-screen results and permission results are routed to
 * the lock dialog and the home fragment.
 */
package com.talrevex.hashtagify.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.design.internal.BottomNavigationMenuView
import android.support.design.widget.BottomNavigationView
import android.support.design.widget.TextInputEditText
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentTransaction
import android.support.v4.content.res.ResourcesCompat
import android.support.v4.view.animation.FastOutSlowInInterpolator
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewManager
import android.widget.TextView

import com.talrevex.hashtagify.R
import com.talrevex.hashtagify.base.AdActivity
import com.talrevex.hashtagify.billing.HashtagQuotas
import com.talrevex.hashtagify.data.HashtagGroup
import com.talrevex.hashtagify.shared.HashtagSettings
import com.talrevex.hashtagify.shared.applyGradientToImageView
import com.talrevex.hashtagify.ui.categories.CategoriesFragment
import com.talrevex.hashtagify.ui.detail.DetailActivity
import com.talrevex.hashtagify.ui.home.HomeFragment
import com.talrevex.hashtagify.ui.settings.SettingsActivity
import com.talrevex.hashtagify.utils.Analytics
import com.talrevex.hashtagify.utils.HashtagHelper
import com.talrevex.hashtagify.utils.RemoteConfigManager
import com.talrevex.hashtagify.views.utils.NavTab
import com.talrevex.hashtagify.views.utils.checkItem
import com.talrevex.hashtagify.views.utils.createFragment
import com.talrevex.hashtagify.views.utils.disableShiftMode
import com.talrevex.hashtagify.views.utils.fromMenuId
import com.talrevex.hashtagify.views.utils.getFragmentTag
import com.github.javiersantos.appupdater.AppUpdater
import com.kobakei.ratethisapp.RateThisApp
import com.transitionseverywhere.Fade
import com.transitionseverywhere.Transition
import com.transitionseverywhere.TransitionManager
import com.transitionseverywhere.TransitionSet
import kotlinx.android.synthetic.main.activity_main.*
import org.jetbrains.anko.design.textInputEditText

class MainActivity : AdActivity(), BottomNavigationView.OnNavigationItemSelectedListener {
    /**
     * Bundle key under which the selected tab's menu id, not its index, is saved and read back.
     */
    private val KEY_POSITION = "keyPosition"

    /**
     * Selected tab. It defaults to HOME on a fresh start and is overwritten by
     * restoreSaveInstanceState and by each navigation selection.
     */
    private var navPosition = NavTab.HOME
    /**
     * Length in milliseconds of the toolbar fade that configureToolbar runs on each tab change.
     */
    private var fadingDuration: Long = 400
    // Added to the search view on the first resume to take its focus
    private var searchFocusView: TextInputEditText? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.AppTheme)
        // Must run before setupBottomNavigation and configureToolbar, so both read the restored
        // tab rather than the HOME default.
        restoreSaveInstanceState(savedInstanceState)
        setContentView(R.layout.activity_main)
        HashtagHelper.showOnboardingOnce(this)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        HashtagSettings.getHashtagConvention(this)
        setupBottomNavigation()
        // Adds the home fragment only on a fresh start; after recreation the fragment manager
        // restores the earlier fragments itself.
        initFragment(savedInstanceState)

        // Starts in the home toolbar state. configureToolbar then applies navPosition's state,
        // which differs when another tab was restored.
        toolbarImage.visibility = View.VISIBLE
        toolbarSearch.visibility = View.GONE
        configureToolbar()
        toolbarImage.applyGradientToImageView(R.color.colorSecondary, R.color.colorOrange)

        rateApp()

        // Update check that stays silent when the installed version is already current, because of
        // showAppUpdated(false).
        AppUpdater(this)
            .showAppUpdated(false)
            .start()
    }

    override fun onResume() {
        super.onResume()
        // Adds a child view to the search view once and clears its focus
        val manager: ViewManager = toolbarSearch
        val childView: TextInputEditText = searchFocusView ?: manager.textInputEditText().also { searchFocusView = it }
        childView.clearFocus()
        // Runs on every resume, so the ad layout matches the current quota and remote flag
        // whenever the categories tab is showing.
        toggleAdVisibility()
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        outState?.putInt(KEY_POSITION, navPosition.menuId)
        super.onSaveInstanceState(outState)
    }

    private fun restoreSaveInstanceState(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            // Reads back the menu id stored by onSaveInstanceState; a missing key falls back to
            // HOME's id before fromMenuId maps it to a tab. With no bundle, the field keeps its
            // HOME default.
            navPosition = fromMenuId(savedInstanceState.getInt(KEY_POSITION, NavTab.HOME.menuId))
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_home, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Only the settings item opens a screen; other items go to the superclass, and the
            // method returns true in both cases.
            R.id.action_settings -> SettingsActivity.startActivity(this)
            else -> super.onOptionsItemSelected(item)
        }
        return true
    }

    /**
     * When the activity was opened through a share intent, back finishes it
     * (and removes its task on Android 5+) instead of the default behaviour.
     */
    @SuppressLint("NewApi")
    override fun onBackPressed() {
        if (intent != null) {
            val action = intent.action
            if (action == Intent.ACTION_SEND) {
                // finishAndRemoveTask needs API 21, which is why NewApi is suppressed and older
                // versions fall back to finish().
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    finishAndRemoveTask()
                } else {
                    finish()
                }
                return
            }
        }
        super.onBackPressed()
    }

    private fun configureToolbar() {
        // One Fade with fast-out-slow-in easing is built on each call and used by whichever branch
        // runs.
        val transition: Transition = Fade()
        transition.setDuration(fadingDuration)
        transition.setInterpolator(FastOutSlowInInterpolator())

        // Each branch begins a delayed transition on the toolbar before changing visibilities, so
        // the image, search field and title fade instead of jumping.
        when (navPosition) {
            NavTab.HOME -> {
                TransitionManager.beginDelayedTransition(toolbar, TransitionSet().addTransition(transition))
                toolbarImage.visibility = View.VISIBLE
                toolbarSearch.visibility = View.GONE
                supportActionBar?.setDisplayShowTitleEnabled(false)
                adView?.visibility = View.GONE
            }
            NavTab.FAVORITES -> {
                TransitionManager.beginDelayedTransition(toolbar, TransitionSet().addTransition(transition))
                toolbarImage.visibility = View.GONE
                toolbarSearch.visibility = View.VISIBLE
                supportActionBar?.setDisplayShowTitleEnabled(false)
                adView?.visibility = View.GONE
            }
            // Only the categories tab shows a title and can show the ad layout; the other two
            // branches hide it.
            NavTab.CATEGORIES -> {
                TransitionManager.beginDelayedTransition(toolbar, TransitionSet().addTransition(transition))
                toolbarImage.visibility = View.GONE
                toolbarSearch.visibility = View.GONE
                supportActionBar?.setDisplayShowTitleEnabled(true)
                supportActionBar?.setTitle(getString(R.string.categories_toolbar_title))

                if (HashtagQuotas.shouldRemoveAds(this) && RemoteConfigManager().isDisplayAds()) {
                    adView?.visibility = View.VISIBLE
                } else {
                    adView?.visibility = View.GONE
                }
            }
        }
    }

    private fun rateApp() {
        // Rate Dialog
        RateThisApp.onCreate(this)
        RateThisApp.showRateDialogIfNeeded(this)

        // The callback is registered after the dialog may already be shown. Each button logs a
        // rate_popup event whose action is yes, no or cancel.
        RateThisApp.setCallback(object : RateThisApp.Callback {
            override fun onYesClicked() {
                val analytics = Bundle()
                analytics.putString("action", "yes")
                Analytics.logEvent(this@MainActivity, "rate_popup", analytics)
            }

            override fun onNoClicked() {
                val analytics = Bundle()
                analytics.putString("action", "no")
                Analytics.logEvent(this@MainActivity, "rate_popup", analytics)
            }

            override fun onCancelClicked() {
                val analytics = Bundle()
                analytics.putString("action", "cancel")
                Analytics.logEvent(this@MainActivity, "rate_popup", analytics)
            }
        })
    }

    // ---------------------------------------------------------------------------------------------
    //  Bottom navigation menu
    // ---------------------------------------------------------------------------------------------

    private fun setupBottomNavigation() {
        navigation.disableShiftMode()
        // Checks the item at the restored tab's index so the bar matches navPosition after
        // recreation. The listener is attached afterwards, so this check cannot reach
        // onNavigationItemSelected.
        navigation.checkItem(navPosition.index)
        navigation.setOnNavigationItemSelectedListener(this)
        applyBottomNavigationFont()
    }

    /**
     * Sets the medium font on the small and large label of every navigation item.
     */
    private fun applyBottomNavigationFont() {
        // Walks the bar's children down to the BottomNavigationMenuView and then to each item
        // view. It sets the font on the smallLabel and largeLabel views it finds; views that are
        // missing or are not TextViews are skipped.
        for (i in 0 until navigation.childCount) {
            val item = navigation.getChildAt(i)
            if (item is BottomNavigationMenuView) {
                for (j in 0 until item.childCount) {
                    val innerItem = item.getChildAt(j)
                    (innerItem.findViewById<View>(R.id.smallLabel) as? TextView)?.let {
                        val mediumFont = ResourcesCompat.getFont(this, R.font.googlesans_medium)
                        it.typeface = mediumFont
                    }
                    (innerItem.findViewById<View>(R.id.largeLabel) as? TextView)?.let {
                        val mediumFont = ResourcesCompat.getFont(this, R.font.googlesans_medium)
                        it.typeface = mediumFont
                    }
                }
            }
        }
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // navPosition is updated first because configureToolbar reads it. The returned flag comes
        // from switchFragment, which is false when the tab's fragment is already added.
        navPosition = fromMenuId(item.itemId)
        configureToolbar()
        return switchFragment(navPosition)
    }

    // ---------------------------------------------------------------------------------------------
    //  Fragment manager
    // ---------------------------------------------------------------------------------------------

    private fun initFragment(savedInstanceState: Bundle?) {
        if (savedInstanceState == null) {
            switchFragment(NavTab.HOME)
        }
    }

    /**
     * Example: selecting CATEGORIES while HOME is showing finds or creates the categories
     * fragment. That fragment is not yet added, so home's fragment is detached, categories is
     * added or reattached under its tag, and the method returns true.
     */
    private fun switchFragment(navTab: NavTab): Boolean {
        val fragmentManager = supportFragmentManager
        val fragment = findFragment(fragmentManager, navTab)

        // An already added fragment means this tab is current, so no transaction is started and
        // false is returned.
        if (fragment.isAdded) {
            return false
        }

        detachFragment()
        attachFragment(fragment, navTab.getFragmentTag())

        // Runs both commits synchronously, so the fragment state is current when this returns, for
        // example for isVisible in toggleAdVisibility.
        supportFragmentManager.executePendingTransactions()
        return true
    }

    private fun findFragment(fragmentManager: FragmentManager, navTab: NavTab): Fragment {
        // Looks up by tag so that a fragment detached earlier, and still held by the manager, is
        // reused; only a tab never shown gets a new instance from createFragment.
        val fragment = fragmentManager.findFragmentByTag(navTab.getFragmentTag())
        return fragment ?: navTab.createFragment()
    }

    private fun detachFragment() {
        // Detaching rather than removing keeps the fragment in the manager under its tag, which is
        // what lets findFragment return it later.
        val currentFragment = supportFragmentManager.findFragmentById(R.id.container)
        if (currentFragment != null) {
            supportFragmentManager.beginTransaction().detach(currentFragment).
                    commit()
        }
    }

    private fun attachFragment(fragment: Fragment, tag: String) {
        // A detached fragment is already known to the manager and only needs attach. A new one is
        // added to the container under its tag so that later lookups by tag find it.
        if (fragment.isDetached) {
            supportFragmentManager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).attach(fragment).
                    commit()
        } else {
            supportFragmentManager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).add(R.id.container, fragment, tag).
                    commit()
        }
    }

    // ---------------------------------------------------------------------------------------------
    //  Ad events
    // ---------------------------------------------------------------------------------------------

    override fun onAdFinished(param: Any?) {
        // A non-null param is cast to HashtagGroup and opened in the detail screen for a result; a
        // null param does nothing.
        if (param != null) {
            DetailActivity.startActivityForResult(this, param as HashtagGroup)
        }
    }

    // ---------------------------------------------------------------------------------------------
    //  Ad visibility
    // ---------------------------------------------------------------------------------------------

    /**
     * While CategoriesFragment is visible, shows the ad layout if ads are allowed and hides it
     * otherwise.
     */
    private fun toggleAdVisibility() {
        // Does nothing when the categories fragment is absent, detached or hidden, which leaves
        // the ad layout as configureToolbar last set it.
        val currentFragment = supportFragmentManager.findFragmentByTag(CategoriesFragment.TAG)
        if (currentFragment != null && currentFragment is CategoriesFragment && currentFragment.isVisible) {
            if (HashtagQuotas.shouldRemoveAds(this) && RemoteConfigManager().isDisplayAds()) {
                adView?.visibility = View.VISIBLE
            } else {
                adView?.visibility = View.GONE
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Passes permission results to the home fragment, found by its tag, through its own
        // two-argument method; if that fragment is not in the manager, the result goes nowhere.
        val homeFragment = supportFragmentManager.findFragmentByTag(HomeFragment.TAG) as HomeFragment?

        if (homeFragment != null) {
            homeFragment.onRequestPermissionsResult(requestCode, grantResults)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles only an OK result for the no-hashtag-count request; when the detail screen sets
        // that flag, the lock dialog is shown.
        if (requestCode == DetailActivity.REQUEST_CODE_NO_HASHTAG_COUNT && resultCode == Activity.RESULT_OK) {
            val shouldResetHashtagCount = data?.getBooleanExtra(DetailActivity.BUNDLE_NO_HASHTAG_COUNT, false)!!
            if (shouldResetHashtagCount) {
                HashtagHelper.showLockDialog(this)
            }
        }
    }
}
