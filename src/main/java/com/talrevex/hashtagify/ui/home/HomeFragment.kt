/*
 * Runs the home screen, which lists earlier hashtag generations and hosts a slide-up panel for
 * starting a new generation from an image picked in the gallery or shared into the app.
 * HomePresenter does the loading and uploading and reports back through the HomeView callbacks:
 * showLoading, onHashtagsLoaded, onError and the others. A per-user generation quota runs through
 * HashtagHelper: once it reaches zero, a CountdownTimer shows the time left and unlocks generation
 * when it ends. Views are looked up again on each use rather than cached, so each callback needs
 * the fragment's view to exist. The presenter is injected in onViewCreated before anything else
 * uses it, and onResume then loads the history, handles a pending share and refreshes the quota
 * display.
 */
package com.talrevex.hashtagify.ui.home

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.design.widget.CoordinatorLayout
import android.support.design.widget.Snackbar
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatSpinner
import android.support.v7.widget.CardView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.ViewSwitcher

import com.talrevex.ankit.extensions.attachScrollListener
import com.talrevex.ankit.views.custom.ANButton
import com.talrevex.ankit.views.custom.ANRecyclerView
import com.talrevex.ankit.views.helpers.recyclerview.HeaderItemDecoration
import com.talrevex.ankit.views.helpers.recyclerview.RecyclerItemClickListener
import com.talrevex.ankit.views.helpers.recyclerview.SwipeToDeleteCallback
import com.talrevex.hashtagify.R
import com.talrevex.hashtagify.base.BillingFragment
import com.talrevex.hashtagify.billing.BillingManager
import com.talrevex.hashtagify.billing.setupDonationSpinner
import com.talrevex.hashtagify.billing.HashtagQuotas
import com.talrevex.hashtagify.data.HashtagGroup
import com.talrevex.hashtagify.shared.AppDelegate
import com.talrevex.hashtagify.ui.MainActivity
import com.talrevex.hashtagify.ui.detail.DetailActivity
import com.talrevex.hashtagify.ui.donations.DonationsInfoActivity
import com.talrevex.hashtagify.utils.Analytics
import com.talrevex.hashtagify.utils.AppPreferences
import com.talrevex.hashtagify.utils.CountdownTimer
import com.talrevex.hashtagify.utils.HashtagHelper
import com.talrevex.hashtagify.utils.ImageUtils
import com.talrevex.hashtagify.utils.PermissionHelper
import com.talrevex.hashtagify.utils.RemoteConfigManager
import com.talrevex.hashtagify.utils.addMinutes
import com.talrevex.hashtagify.utils.getDate
import com.talrevex.hashtagify.views.custom.CircleView
import com.talrevex.hashtagify.views.custom.TagProgressView
import com.android.billingclient.api.BillingClient
import com.sothree.slidinguppanel.SlidingUpPanelLayout

import de.hdodenhof.circleimageview.CircleImageView

import io.realm.Realm

import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Random
import java.util.Timer
import java.util.TimerTask

import javax.inject.Inject

import org.jetbrains.anko.dip
import org.jetbrains.anko.withAlpha

import com.transitionseverywhere.ChangeText
import com.transitionseverywhere.TransitionManager
import timber.log.Timber

/**
 * Handle Home UI Logic
 */
class HomeFragment : BillingFragment(), ANRecyclerView.ScrollListener, HomeView, CountdownTimer.CountdownListener, SlidingUpPanelLayout.PanelSlideListener {

    // Handle mock texts while generating hashtags
    private var randomText = 0

    // Constants for explicit permissions request
    private var GALLERY_PERMISSIONS_REQUEST = 0
    /**
     * Request code for the gallery chooser; onActivityResult only acts on results that carry this
     * code.
     */
    private val GALLERY_IMAGE_REQUEST = 1

    /**
     * Assigned in onViewCreated, so the swipe, click and presenter callbacks that read it must not
     * run before the view exists.
     */
    lateinit var homeAdapter: HomeAdapter

    /**
     * Filled by AppDelegate.injector in onViewCreated; onDestroy checks isInitialized because the
     * fragment can be destroyed without that step having run.
     */
    @Inject
    lateinit var mHomePresenter: HomePresenter

    /**
     * Created by showLoading to cycle the processing text, and cancelled and set to null by
     * hideLoading and onStop. A cancelled java.util.Timer cannot schedule again, so nulling it
     * makes the next showLoading build a fresh one.
     */
    private var timer: Timer? = null
    // Countdown until auto-unlock
    private var countdown: CountdownTimer? = null

    // Loading animation
    private var rotate: RotateAnimation = RotateAnimation(0f, 360f,
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)

    /**
     * Holds the tag and the factory used by hosts to create this screen.
     */
    companion object {

        val TAG: String = HomeFragment::class.java.simpleName

        // Builds the fragment with no arguments; all setup happens later in the view lifecycle
        // callbacks.
        fun newInstance(): HomeFragment {
            return HomeFragment()
        }
    }

    /**
     * Inflates without attaching to the container, because the fragment manager adds the returned
     * view itself.
     */
    override fun onCreateView(inflater: LayoutInflater,
                                     container: ViewGroup?,
                                     savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    /**
     * Wires the whole screen. The order matters: injection and presenter attach come first, then
     * the layout manager, the decoration, the adapter and finally the touch and click handlers
     * that read the adapter.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run before mHomePresenter is touched on the next line, otherwise the lateinit
        // property throws.
        AppDelegate.injector.inject(this)
        mHomePresenter.onViewCreated(this)
        // Handle slide-up panel interactions
        this.view!!.findViewById<SlidingUpPanelLayout>(R.id.slidingLayout)?.addPanelSlideListener(this@HomeFragment)
        // The processing label starts out visible; panel drags and hideLoading hide it later.
        this.view!!.findViewById<TextView>(R.id.tvProcessing).visibility = View.VISIBLE

        // Rotation animation
        rotate.duration = 4000
        // One full turn takes 4000 ms around the view's centre (pivot 0.5, 0.5 relative to itself)
        // and repeats until hideLoading clears the view's animation.
        rotate.repeatCount = Animation.INFINITE
        // Linear interpolator means no changes in speed
        rotate.interpolator = LinearInterpolator()

        // Sets the layout manager and the scroll listener before the decoration and adapter are
        // attached below.
        prepareRecyclerView()
        // Handle "sticky" section header
        this.view!!.findViewById<ANRecyclerView>(R.id.recyclerView).addItemDecoration(HeaderItemDecoration(this.view!!.findViewById<ANRecyclerView>(R.id.recyclerView), R.layout.item_section_header))

        // Tapping an item's copy action logs the copy and puts that group's hashtags on the
        // clipboard through hashtagsCopied.
        homeAdapter = HomeAdapter(clickListener = { hashtagsCopied(it) })
        this.view!!.findViewById<ANRecyclerView>(R.id.recyclerView).adapter = homeAdapter
        // The emptyView layout is registered as the placeholder the list shows when it has no
        // items.
        this.view!!.findViewById<ANRecyclerView>(R.id.recyclerView).setEmptyView(this.view!!.findViewById<RelativeLayout>(R.id.emptyView))
        // Handle swipe-to-delete in recycler view
        val swipeHandler = object : SwipeToDeleteCallback(activity!!) {
            // Takes an unmanaged copy of the swiped group before removing it from the adapter, so
            // the undo action and the later file deletion still have its data. The Realm instance
            // is closed by use once the copy is made.
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                val adapter = this@HomeFragment.view!!.findViewById<ANRecyclerView>(R.id.recyclerView).adapter as HomeAdapter
                val group = Realm.getDefaultInstance().use { it.copyFromRealm(adapter.getItem(viewHolder.adapterPosition)) }
                // The position is read before removal so that undo can reinsert the group at the
                // same index.
                val position = viewHolder.adapterPosition
                adapter.removeAt(position)

                // Allow user to undo removal and handle image removal from local storage
                val snackbar = Snackbar.make(activity!!.findViewById<CoordinatorLayout>(R.id.mainContent), getString(R.string.generic_hashtag_removed_toast_title), Snackbar.LENGTH_SHORT)
                        .setAction(getString(R.string.generic_undo_title)) { adapter.insertAt(group, position) }
                // The stored image is deleted only when the snackbar is dismissed without undo, so
                // the file is still on disk while the undo action is offered and after it is taken.
                snackbar.addCallback(object : Snackbar.Callback() {
                    override fun onDismissed(transientBottomBar: Snackbar, event: Int) {
                        // Any other dismissal (timeout, swipe away, replacement by another
                        // snackbar) falls through and deletes the image file.
                        if (event == DISMISS_EVENT_ACTION) return
                        Timber.d("Image removed success: %s",
                                ImageUtils.deleteFile(activity, group.imagePath).toString())
                    }

                    // Left empty; nothing needs to happen when the snackbar appears.
                    override fun onShown(snackbar: Snackbar?) {

                    }
                }).show()
            }
        }
        // Connects the swipe callback to the list so that swiping a row triggers onSwiped above.
        ItemTouchHelper(swipeHandler).attachToRecyclerView(this.view!!.findViewById<ANRecyclerView>(R.id.recyclerView))

        // Handle click for additional popularity info
        this.view!!.findViewById<ANRecyclerView>(R.id.recyclerView).attachScrollListener(object : RecyclerItemClickListener.OnItemClickListener {
            // Opens the popularity sheet for the tapped group and passes a callback that copies
            // the same group's hashtags.
            override fun onItemClick(position: Int, view: View) {
                val item = homeAdapter.getItem(position)
                HashtagHelper.showPopularitySheet(item, activity!!, this@HomeFragment, { hashtagsCopied(item) })
            }
        })

        // Handle click shortcut for Donations Activity
        this.view!!.findViewById<LinearLayout>(R.id.llInformation).setOnClickListener(object : View.OnClickListener {
            // The click can arrive after the fragment is detached, so the activity is checked
            // before it is started.
            override fun onClick(v: View?) {
                if (activity != null) {
                    DonationsInfoActivity.startActivity(activity!!)
                }
            }
        })
    }

    /**
     * Stops the text cycling timer, detaches the presenter and cancels the countdown. onResume
     * builds a new countdown only while the quota is zero.
     */
    override fun onStop() {
        super.onStop()

        timer?.cancel()
        timer = null
        mHomePresenter.onDestroy()
        countdown?.cancel()
    }

    /**
     * Runs on each return to the screen, so the history, a pending share and the quota display are
     * all brought up to date each time.
     */
    override fun onResume() {
        super.onResume()

        // Asks the presenter for the stored generations; the result arrives in
        // onLastHashtagLoaded.
        mHomePresenter.loadLastHashtags()

        // Handle call from intent-share
        handleIntentShare()

        // Auto-unlock and configure left shared hashtags
        if (HashtagHelper.tryUnlockGeneration(activity!!)) {
            // A successful unlock restores the generation limit before the progress view is
            // redrawn below.
            HashtagHelper.resetHashtagLimit(activity!!)
        } else if (HashtagHelper.refreshRemainingHashtags(activity!!) == 0) {
            // Configure auto-unlock
            val unlockStartDate = AppPreferences.getPreferences(activity!!).getDate("HASHTAG_GENERATION_UNLOCK_AT_START_DATE")
            // The delay is added in minutes. For example, a start date of 10:00 and a delay of 60
            // give an unlock date of 11:00.
            val delay = RemoteConfigManager().getAutoHashtagDelay()

            // Without a stored start date no countdown is started, and the locked pane shows no
            // timer.
            if (unlockStartDate != null) {
                val unlockDate = unlockStartDate.addMinutes(delay)

                // The old countdown is cancelled before it is replaced, so two timers never tick
                // into the same labels.
                countdown?.cancel()
                // Updates both the collapsed and the expanded countdown labels every 1000 ms and
                // calls onCountdownFinish on this fragment when the unlock date is reached.
                countdown = CountdownTimer(arrayOf(view!!.findViewById<TextView>(R.id.tvCollapsedLocked), view!!.findViewById<TextView>(R.id.tvExpendedCountdown)),
                        unlockDate, 1000L, this)
                countdown?.start()
            }
        }

        // Runs on every path, so the progress view and pane reflect an unlock, a lock or an
        // unchanged count.
        configureAutoHashtagsLeft()
    }

    /**
     * Releases the presenter and countdown again in case onStop was not reached.
     */
    override fun onDestroy() {
        super.onDestroy()

        if (this::mHomePresenter.isInitialized) {
            mHomePresenter.onDestroy()
        }
        countdown?.cancel()
    }

    /**
     * Handles the gallery result: a chosen image goes to the presenter, and a cancel or empty
     * result puts the panel back down.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == GALLERY_IMAGE_REQUEST) {
            if (Activity.RESULT_OK == resultCode && data != null) {
                // The URI can be null even with RESULT_OK, and it is passed to the presenter as
                // nullable.
                val resultUri: Uri? = data.data
                mHomePresenter.uploadImage(resultUri, activity!!)
            } else {
                // Collapse panel
                view!!.findViewById<SlidingUpPanelLayout>(R.id.slidingLayout)?.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
            }
        }
    }

    /**
     * Hashtag generation success
     */
    override fun onHashtagsLoaded(group: HashtagGroup?) {
        // Guards against a view without the loading circle; the panel reset further down still
        // runs either way.
        if (view!!.findViewById<CircleView>(R.id.vCircle) != null) {
            // A null group skips the success handling and leaves only the panel reset below.
            if (group != null) {
                view!!.findViewById<CircleView>(R.id.vCircle).animation = null
                view!!.findViewById<CircleView>(R.id.vCircle).visibility = View.GONE
                view!!.findViewById<SlidingUpPanelLayout>(R.id.slidingLayout)?.isEnabled = true
                // Redraws the list so it shows the current adapter contents.
                homeAdapter.notifyDataSetChanged()

                // Log
                val bundle = Bundle()
                // Success is logged with the tag count only when the list exists, plus the joined
                // hashtag string.
                bundle.putBoolean("success", true)
                if (group.hashtags != null) {
                    bundle.putInt("count", group.hashtags!!.size)
                }
                bundle.putString("hashtags", group.hashtagsToString())
                // Uses the same event name as onError, and the success flag tells the two apart.
                Analytics.logEvent(context, "generate_hashtags", bundle)

                // Consume hashtag
                HashtagHelper.consumeHashtag(activity!!)
                // The hashtag is consumed first so that the redraw shows the lowered count;
                // reaching zero switches to the locked pane.
                configureAutoHashtagsLeft()

                // Redirect to detail activity
                if (HashtagQuotas.shouldRemoveAds(activity!!)) {
                    (activity!! as MainActivity).showRandomAd(group)
                } else {
                    // When shouldRemoveAds returns false, the result opens DetailActivity;
                    // otherwise MainActivity's showRandomAd receives the group.
                    DetailActivity.startActivityForResult(activity!!, group)
                }
            }
        }

        // Reset panel to collapsed and reset preloaded image
        if (view!!.findViewById<SlidingUpPanelLayout>(R.id.slidingLayout) != null) {
            // Runs for both a null and a non-null group, so the panel always ends collapsed with
            // its image preview cleared.
            view!!.findViewById<SlidingUpPanelLayout>(R.id.slidingLayout).panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
            view!!.findViewById<CircleImageView>(R.id.ivUploadImage).setImageBitmap(null)
        }
    }

    /**
     * Hashtag last generations loaded
     */
    override fun onLastHashtagLoaded(hashtags: List<HashtagGroup>) {
        // Replaces the adapter contents with the loaded list.
        homeAdapter.setDataSource(hashtags as MutableList<HashtagGroup>)
        // Jumps to the first row so the list opens at its top after reloading.
        view!!.findViewById<ANRecyclerView>(R.id.recyclerView)?.scrollToPosition(0)
    }

    /**
     * Generic error message management
     */
    override fun onError(throwable: Throwable?) {
        // Log
        val bundle = Bundle()
        // Failures are logged under the same event as successes, with success set to false and no
        // count.
        bundle.putBoolean("success", false)
        Analytics.logEvent(context, "generate_hashtags", bundle)

        if (activity != null) {
            // The UI reset is posted to the main thread, so this callback can be called from any
            // thread.
            activity!!.runOnUiThread {
                view!!.findViewById<CircleImageView>(R.id.ivUploadImage).setImageBitmap(null)
                hideLoading()
                view!!.findViewById<SlidingUpPanelLayout>(R.id.slidingLayout)?.isEnabled = true
                view!!.findViewById<SlidingUpPanelLayout>(R.id.slidingLayout)?.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
                if (throwable != null) {
                    // Network failures (unknown host or timeout) show the internet message. Other
                    // errors show their localized message, and the generic text is used when that
                    // message is missing or the throwable is null.
                    when (throwable) {
                        is UnknownHostException, is SocketTimeoutException -> {
                            // Show connectivity error
                            Snackbar.make(activity!!.findViewById<CoordinatorLayout>(R.id.mainContent), R.string.generic_error_internet_title, Snackbar.LENGTH_SHORT).show()
                        }
                        else -> {
                            // Show message
                            if (throwable.localizedMessage != null) {
                                Snackbar.make(activity!!.findViewById<CoordinatorLayout>(R.id.mainContent), throwable.localizedMessage.toString(), Snackbar.LENGTH_SHORT).show()
                            } else {
                                // Fallback message
                                Snackbar.make(activity!!.findViewById<CoordinatorLayout>(R.id.mainContent), R.string.generic_error_title, Snackbar.LENGTH_SHORT).show()
                            }
                        }
                    }
                } else {
                    // Fallback message
                    Snackbar.make(activity!!.findViewById<CoordinatorLayout>(R.id.mainContent), R.string.generic_error_title, Snackbar.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Show a message as a toast
     */
    override fun onError(message: String) {
        // Skipped when the fragment has no activity, since a toast needs a context.
        if (activity != null) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Hide loading CircleView
     */
    override fun hideLoading() {
        // Stops the rotation by clearing the view's animation, hides the circle and label, and
        // ends the text cycling.
        view!!.findViewById<CircleView>(R.id.vCircle)?.animation = null
        view!!.findViewById<CircleView>(R.id.vCircle)?.visibility = View.GONE
        view!!.findViewById<TextView>(R.id.tvProcessing)?.visibility = View.GONE
        // The timer is dropped here so that a later showLoading starts a new one.
        timer?.cancel()
        timer = null
    }

    /**
     * Show user picked image
     */
    override fun showPickedImage(bitmap: Bitmap) {
        // Shows the picked image and disables the panel; collapseSlidingPanel, onHashtagsLoaded
        // and onError enable it again.
        view!!.findViewById<CircleImageView>(R.id.ivUploadImage).setImageBitmap(bitmap)
        view!!.findViewById<SlidingUpPanelLayout>(R.id.slidingLayout)?.isEnabled = false
    }

    /**
     * Expand sliding panel
     */
    override fun expandSlidingPanel() {
        // Opens the panel fully, as used by the presenter's image flow.
        view!!.findViewById<SlidingUpPanelLayout>(R.id.slidingLayout)?.panelState = SlidingUpPanelLayout.PanelState.EXPANDED
    }

    /**
     * Collapse sliding panel and reset the picked image.
     */
    override fun collapseSlidingPanel() {
        // Enables the panel before collapsing it, undoing the lock set by showPickedImage and
        // handleIntentShare.
        view!!.findViewById<SlidingUpPanelLayout>(R.id.slidingLayout)?.isEnabled = true
        view!!.findViewById<SlidingUpPanelLayout>(R.id.slidingLayout)?.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
        view!!.findViewById<CircleImageView>(R.id.ivUploadImage)?.setImageBitmap(null)
    }

    /**
     * Show loading CircleView
     */
    override fun showLoading() {
        // Starts the rotation set up in onViewCreated and shows the circle and processing label.
        view!!.findViewById<CircleView>(R.id.vCircle).animation = rotate
        view!!.findViewById<CircleView>(R.id.vCircle).visibility = View.VISIBLE
        view!!.findViewById<TextView>(R.id.tvProcessing).visibility = View.VISIBLE

        // Loading title and slide-up pane transition
        if (timer == null) {
            // An existing timer is reused, so a second call adds another scheduled task to it.
            timer = Timer()
        }
        // The first run is immediate (delay 0), and it repeats every 1300 ms until the timer is
        // cancelled.
        timer?.schedule(object : TimerTask() {
            override fun run() {
                activity?.runOnUiThread {
                    // Fades the old text out and the new text in inside the default pane, when
                    // that pane exists.
                    if (view!!.findViewById<RelativeLayout>(R.id.rvSliderPaneDefault) != null) {
                        TransitionManager.beginDelayedTransition(view!!.findViewById<RelativeLayout>(R.id.rvSliderPaneDefault), ChangeText().setChangeBehavior(ChangeText.CHANGE_BEHAVIOR_OUT_IN))
                    }
                    // The text shown comes from the value picked on the previous tick. The first
                    // tick uses the initial 0 and shows the first title; a value of 3 falls to the
                    // else branch.
                    when (randomText) {
                        0 -> {
                            view!!.findViewById<TextView>(R.id.tvProcessing)?.text = getString(R.string.generate_slidinguppanel_processing_title)
                        }
                        1 -> {
                            view!!.findViewById<TextView>(R.id.tvProcessing)?.text = getString(R.string.generate_slidinguppanel_processing_title2)
                        }
                        2 -> {
                            view!!.findViewById<TextView>(R.id.tvProcessing)?.text = getString(R.string.generate_slidinguppanel_processing_title3)
                        }
                        else -> {
                            view!!.findViewById<TextView>(R.id.tvProcessing)?.text = getString(R.string.generate_slidinguppanel_processing_title4)
                        }
                    }
                    // nextInt(4) yields 0 to 3, which covers every branch of the when above.
                    randomText = Random().nextInt(4)
                }
            }
        }, 0, 1300)
    }

    // When user tries to move the pane from collapsed to expanded status:
    override fun onPanelStateChanged(panel: View?, previousState: SlidingUpPanelLayout.PanelState?, newState: SlidingUpPanelLayout.PanelState?) {

        // 1. User drags the panel towards top
        // When previous pane status is collapsed and user drags the pane upwards
        if (previousState == SlidingUpPanelLayout.PanelState.COLLAPSED && newState == SlidingUpPanelLayout.PanelState.DRAGGING) {
            // Reset unused placeholder views
            view!!.findViewById<TextView>(R.id.tvProcessing)?.visibility = View.GONE
            // Move the current preloaded ImageView to draggable state
            view!!.findViewById<CircleImageView>(R.id.ivUploadImage)?.visibility = View.VISIBLE

        }

        // 2. User drops the panel
        // When previous status was dragging and user dropped the panel back to collapsed stage.
        if (previousState == SlidingUpPanelLayout.PanelState.DRAGGING && newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            // Dropping the panel back down restores the tutorial and the locked row, hides the
            // image and leaves the expanded title invisible while keeping its space.
            view!!.findViewById<LinearLayout>(R.id.llTutorial)?.visibility = View.VISIBLE
            view!!.findViewById<CircleImageView>(R.id.ivUploadImage)?.visibility = View.GONE
            view!!.findViewById<LinearLayout>(R.id.llCollapsedLocked)?.visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tvExpendedTitle)?.visibility = View.INVISIBLE
        }

        // 3. User expanded the panel: let them choose an image if hashtags remain
        if (previousState == SlidingUpPanelLayout.PanelState.DRAGGING && newState == SlidingUpPanelLayout.PanelState.EXPANDED ) {
                // Reset
            view!!.findViewById<LinearLayout>(R.id.llTutorial)?.visibility = View.GONE
            // On full expansion the collapsed-only rows are hidden and the expanded title is
            // shown.
            view!!.findViewById<LinearLayout>(R.id.llCollapsedLocked)?.visibility = View.GONE
            view!!.findViewById<TextView>(R.id.tvExpendedTitle)?.visibility = View.VISIBLE

            // In the share flow the image has already been supplied by handleIntentShare, so only
            // the preview is shown and no chooser opens.
            if (!isIntentShare()) {
                // With a remaining count of 0 the panel stays expanded but no chooser opens.
                if (HashtagHelper.refreshRemainingHashtags(activity!!) != 0) {
                    // Show image chooser intent ONLY if user have user quota
                    startGalleryChooser()
                }
            } else {
                view!!.findViewById<CircleImageView>(R.id.ivUploadImage)?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Open gallery chooser once the storage permission is granted
     */
    private fun startGalleryChooser() {
        // Continues only when requestMissingPermissions returns true. Otherwise the chooser is
        // opened later from onRequestPermissionsResult if the permission is granted.
        if (PermissionHelper.requestMissingPermissions(activity, GALLERY_PERMISSIONS_REQUEST, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // When shouldRemoveAds is true, ads are preloaded so showRandomAd in onHashtagsLoaded
            // has one ready.
            if (HashtagQuotas.shouldRemoveAds(activity!!)) {
                (activity!! as MainActivity).preloadRandomAds()
            }

            val intent = Intent()
            intent.type = "image/*"
            intent.action = Intent.ACTION_GET_CONTENT
            // Asks for any image MIME type; the result returns to onActivityResult under
            // GALLERY_IMAGE_REQUEST.
            startActivityForResult(Intent.createChooser(intent, getString(R.string.home_image_picker_title)), GALLERY_IMAGE_REQUEST)
        }
    }

    /**
     * Not an override; the caller passes the request code and grant results along. A grant retries
     * the chooser and a denial collapses the panel.
     */
    fun onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
        if (requestCode == GALLERY_PERMISSIONS_REQUEST) {
            if (PermissionHelper.isPermissionGranted(requestCode, GALLERY_PERMISSIONS_REQUEST, grantResults)) {
                startGalleryChooser()
            } else {
                view!!.findViewById<SlidingUpPanelLayout>(R.id.slidingLayout)?.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED)
            }
        }
    }

    /**
     * Elevate the app bar while the list is at its initial scroll position
     */
    override fun scrollIsInitial() {
        // Elevation exists only from Lollipop on. The bar gets an 8 dp shadow while the list is at
        // its start and loses it once scrolled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity?.findViewById<AppBarLayout>(R.id.appBar)?.elevation = activity!!.dip(8f).toFloat()
        }
    }

    override fun scrolled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity?.findViewById<AppBarLayout>(R.id.appBar)?.elevation = 0f
        }
    }

    /**
     * With a working billing manager, the spinner and button are filled from the given product
     * catalog; a null manager leaves them untouched.
     */
    override fun onBillingManagerSetupFinished(billingManager: BillingManager?, catalog: List<String>) {
        if (billingManager != null) {
            setupDonationSpinner(billingManager, activity, catalog, view!!.findViewById<AppCompatSpinner>(R.id.donationSpinner), view!!.findViewById<ANButton>(R.id.bDonation), R.layout.spinner_item, true)
        }
    }

    @SuppressLint("SwitchIntDef")
    override fun onBillingManagerError(errorCode: Int) {
        val bundle = Bundle()
        bundle.putString("screen", "home")

        // USER_CANCELED is logged as cancelled. SERVICE_UNAVAILABLE and all other codes are logged
        // as failure and differ only in the message shown.
        val message = when (errorCode) {
            BillingClient.BillingResponse.USER_CANCELED -> {
                bundle.putString("status", "cancelled")
                if (activity != null) {
                    Analytics.logEvent(activity!!, "donate", bundle)
                }
                activity?.resources?.getString(R.string.generic_billing_user_cancel) ?: ""
            }
            BillingClient.BillingResponse.SERVICE_UNAVAILABLE -> {
                bundle.putString("status", "failure")
                if (activity != null) {
                    Analytics.logEvent(activity!!, "donate", bundle)
                }
                activity?.resources?.getString(R.string.generic_billing_network_down) ?: ""
            }
            else -> {
                bundle.putString("status", "failure")
                if (activity != null) {
                    Analytics.logEvent(activity!!, "donate", bundle)
                }
                activity?.resources?.getString(R.string.generic_billing_other) ?: ""
            }
        }
        // The snackbar needs the activity's mainContent layout, so nothing is shown if either is
        // missing.
        if (activity != null && activity!!.findViewById<CoordinatorLayout>(R.id.mainContent) != null) {
            Snackbar.make(activity!!.findViewById<CoordinatorLayout>(R.id.mainContent), message, Snackbar.LENGTH_SHORT).show()
        }
    }

    /**
     * Update UI elements
     */
    override fun refreshUI() {
        // Reset auto tags left
        configureAutoHashtagsLeft()

        // Collapse the sliding panel if it is expanded
        if (view!!.findViewById<SlidingUpPanelLayout>(R.id.slidingLayout)?.panelState == SlidingUpPanelLayout.PanelState.EXPANDED) {
            // Only an expanded panel is collapsed; other states are left as they are.
            view!!.findViewById<SlidingUpPanelLayout>(R.id.slidingLayout)?.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
        }
    }

    /**
     * Unlock generation and restart the countdown from the new unlock start date
     */
    override fun onCountdownFinish() {
        // Called when the countdown reaches the unlock date. The start date is read again after
        // tryUnlockGeneration, and a new countdown is built from it.
        Timber.d("onCountdownFinish")
        HashtagHelper.tryUnlockGeneration(activity!!)
        val unlockStartDate = AppPreferences.getPreferences(activity!!).getDate("HASHTAG_GENERATION_UNLOCK_AT_START_DATE")

        if (unlockStartDate != null) {
            // Reset unlock date
            val configDelay = RemoteConfigManager().getAutoHashtagDelay()
            // The next unlock date is the stored start date plus the configured minutes, as in
            // onResume.
            val unlockDate = unlockStartDate.addMinutes(configDelay)

            countdown?.cancel()
            countdown = CountdownTimer(arrayOf(view!!.findViewById<TextView>(R.id.tvCollapsedLocked), view!!.findViewById<TextView>(R.id.tvExpendedCountdown)), unlockDate, 1000L, this)
            countdown?.start()
            // The limit is reset only when a start date exists; without one this method only tries
            // the unlock.
            HashtagHelper.resetHashtagLimit(activity!!)
            // Collapse sliding panel
            view!!.findViewById<SlidingUpPanelLayout>(R.id.slidingLayout)?.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
            // Reset remaining hashtags count
            configureAutoHashtagsLeft()

            // Log unlock dates
            Timber.d("newUnlockStartDate: $unlockStartDate")
            Timber.d("unlockDate: $unlockDate")
        }
    }

    /**
     * Gives the list a vertical linear layout and registers this fragment as the scroll listener,
     * which receives scrollIsInitial and scrolled.
     */
    private fun prepareRecyclerView() {
        val linearLayoutManager = LinearLayoutManager(activity)
        view!!.findViewById<ANRecyclerView>(R.id.recyclerView).setLayoutManager(linearLayoutManager)
        view!!.findViewById<ANRecyclerView>(R.id.recyclerView)?.setHasFixedSize(true)
        view!!.findViewById<ANRecyclerView>(R.id.recyclerView).setOnScrollListener(this)
    }

    /**
     * Log copied hashtags and provide on clipboard copy
     */
    internal fun hashtagsCopied(group: HashtagGroup) {
        // Logs the copy with the screen name and the joined hashtags, then copies the same string,
        // with feedback anchored to mainContent.
        Analytics.logCopyHashtags(activity!!, "home", group.hashtagsToString())
        HashtagHelper.copyHashtags(activity!!, activity!!.findViewById<CoordinatorLayout>(R.id.mainContent), group.hashtagsToString())
    }

    /**
     * Handle input call from 'Shared to' extra action
     */
    private fun handleIntentShare() {
        // Acts only when the launching intent is an image share that has not yet been handled.
        if (isIntentShare()) {
            val intent = activity?.intent
            // The shared image arrives as the EXTRA_STREAM parcelable; without it nothing happens.
            val imageUri = intent?.getParcelableExtra(Intent.EXTRA_STREAM) as Uri?
            if (imageUri != null) {
                // Handle intent share success
                view!!.findViewById<SlidingUpPanelLayout>(R.id.slidingLayout)?.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED)
                // The panel is opened and locked so the user cannot drag it while the shared image
                // is processed.
                view!!.findViewById<SlidingUpPanelLayout>(R.id.slidingLayout)?.isEnabled = false
                // Uploads only when generations remain; otherwise the panel stays open showing the
                // locked state.
                if (HashtagHelper.refreshRemainingHashtags(activity!!) != 0) {
                    mHomePresenter.uploadImage(imageUri, activity!!)
                }
                // Clearing the type makes isIntentShare return false afterwards, so the next
                // onResume does not upload the same image again.
                intent?.type = null
            }
        }
    }

    // Check if was a "share to action"
    private fun isIntentShare(): Boolean {
        // True only for ACTION_SEND with an image MIME type. For example, "image/jpeg" passes,
        // while "text/plain" or a null type fails.
        val action = activity?.intent?.action
        val type = activity?.intent?.type
        return Intent.ACTION_SEND == action && type != null
                && type.startsWith("image/")
    }

    // Configure the remaining hashtags progress and the slide-up pane state
    private fun configureAutoHashtagsLeft() {
        // Rebuilds the progress view from scratch: it is reset, given its label and colours,
        // capped at 5, and then set to the current remaining count.
        view!!.findViewById<TagProgressView>(R.id.progressBarCountLeft)?.resetProgress()
        view!!.findViewById<TagProgressView>(R.id.progressBarCountLeft)?.initProgress()
        view!!.findViewById<TagProgressView>(R.id.progressBarCountLeft)?.setTextStringRes(R.string.generate_slidinguppanel_count_left_text)
        // Colors
        view!!.findViewById<TagProgressView>(R.id.progressBarCountLeft)?.setTextColor(Color.parseColor("#336D51"))
        view!!.findViewById<TagProgressView>(R.id.progressBarCountLeft)?.setBackgroundProgressColor(Color.parseColor("#336D51").withAlpha(89))
        view!!.findViewById<TagProgressView>(R.id.progressBarCountLeft)?.setProgressColor(R.color.colorWhite)
        // Set max value of Tag Progress view
        view!!.findViewById<TagProgressView>(R.id.progressBarCountLeft)?.setMaxValue(5)
        // Reads the remaining generation count that drives both the progress value and the pane
        // choice below.
        val count = HashtagHelper.refreshRemainingHashtags(activity!!)
        // Refresh progressBagView
        view!!.findViewById<TagProgressView>(R.id.progressBarCountLeft)?.setTagsValueAndConfigureUI(count)
        view!!.findViewById<TagProgressView>(R.id.progressBarCountLeft)?.visibility = View.VISIBLE

        // Show locked UI
        if (count == 0) {
            // A count of zero turns the card orange and moves the ViewSwitcher to the locked pane,
            // only if the default pane is showing, so a repeat call does not step past it.
            view!!.findViewById<CardView>(R.id.ovalView)?.setCardBackgroundColor(ContextCompat.getColor(activity!!, R.color.colorOrange))
            // Display auto-unlock pane
            if (view!!.findViewById<ViewSwitcher>(R.id.vsPane)?.currentView == view!!.findViewById<RelativeLayout>(R.id.rvSliderPaneDefault)) {
                view!!.findViewById<ViewSwitcher>(R.id.vsPane)?.showNext()
            }
        } else {
            // Any count above zero, for example 3, turns the card to the accent colour and
            // switches back to the default pane if the locked one is showing.
            view!!.findViewById<CardView>(R.id.ovalView)?.setCardBackgroundColor(ContextCompat.getColor(activity!!, R.color.colorAccent))
            // Display default pane
            if (view!!.findViewById<ViewSwitcher>(R.id.vsPane)?.currentView == view!!.findViewById<RelativeLayout>(R.id.rvSliderPaneLocked)) {
                view!!.findViewById<ViewSwitcher>(R.id.vsPane)?.showPrevious()
            }
        }
    }

    /**
     * Required by PanelSlideListener; slide offsets are not used.
     */
    override fun onPanelSlide(panel: View?, slideOffset: Float) {
    }
}
