/*
 * Shows three ways a user can support the app: a donation spinner, a remove-ads button and a
 * rewarded video ad. onCreate shows or hides each section from a quota check and remote config
 * flags. The purchase side works through hooks overridden from BillingActivity. Setup wires the
 * spinner and button, errors become a Snackbar plus an analytics event, and refreshed purchases
 * may trigger a feedback message. The video side starts from a bVideo click, which opens a
 * progress dialog held in dialog and starts a load. The RewardedVideoAdListener callbacks then
 * dismiss that dialog, show the ad and log each playback step.
 */
package com.talrevex.hashtagify.ui.donations

import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.view.View
import com.talrevex.hashtagify.R
import com.talrevex.hashtagify.base.BillingActivity
import com.talrevex.hashtagify.billing.BillingManager
import com.talrevex.hashtagify.billing.setupDonationSpinnerDefault
import com.talrevex.hashtagify.billing.setupRemoveAdsButton
import com.talrevex.hashtagify.billing.HashtagQuotas
import com.talrevex.hashtagify.billing.products.RemoveAdsProduct
import com.talrevex.hashtagify.shared.applyTextGradient
import com.talrevex.hashtagify.utils.Analytics
import com.talrevex.hashtagify.utils.HashtagHelper
import com.talrevex.hashtagify.utils.RemoteConfigManager
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.android.gms.ads.reward.RewardedVideoAdListener
import io.strings.StringDecoder
import kotlinx.android.synthetic.main.activity_donations.*
import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.startActivity
import timber.log.Timber

class DonationsActivity : BillingActivity(), RewardedVideoAdListener {

    /**
     * Assigned in onCreate and then used by onPause, onResume and onDestroy, so those methods rely
     * on onCreate having run; lateinit throws if the field is read before it is assigned.
     */
    private lateinit var rewardedVideoAd: RewardedVideoAd
    /**
     * Both ids are decoded from fixed indexes once per activity instance, when the instance is
     * constructed.
     */
    private val adMobVideoUnitId = StringDecoder.decodeString(98)
    private val adMobAppId = StringDecoder.decodeString(99)
    /**
     * Null until the first bVideo click; afterwards it holds the most recent progress dialog,
     * which the loaded or failed-to-load callback dismisses.
     */
    private var dialog: ProgressDialog? = null

    companion object {
        /**
         * Launches this activity from any Context through Anko's startActivity helper, passing no
         * extras.
         */
        fun startActivity(context: Context) {
            context.startActivity<DonationsActivity>()
        }
    }

    // ------------------------------------------------------------------------------
    // Lifecycle
    // ------------------------------------------------------------------------------

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_donations)
        // toolbar and the other synthetic views are looked up in the layout set just above, so
        // setContentView has to come before any of them is touched.
        setSupportActionBar(toolbar)
        supportActionBar?.setTitle(getString(R.string.donations_title))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        //AdMob
        MobileAds.initialize(this, adMobAppId)
        // The ad instance is fetched after MobileAds has been initialised with the app id. This
        // activity registers as its listener so the callbacks below receive load and playback
        // events.
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this)
        rewardedVideoAd.setRewardedVideoAdListener(this)
        // Each click creates a new progress dialog and starts a new load; the dialog stays up
        // until onRewardedVideoAdLoaded or onRewardedVideoAdFailedToLoad dismisses it.
        bVideo.setOnClickListener {
            dialog = indeterminateProgressDialog(R.string.donations_video_ad_progress_message, R.string.donations_video_ad_progress_title)
            loadRewardedVideoAd()
        }
        // The remove-ads section is visible only when HashtagQuotas.shouldRemoveAds returns true.
        // Every section's visibility is set in both branches, and the ?. call skips a section view
        // that is null.
        if (!HashtagQuotas.shouldRemoveAds(this)) {
            sectionAdsRemove?.visibility = View.GONE
        } else {
            sectionAdsRemove?.visibility = View.VISIBLE
        }
        // A new RemoteConfigManager is built for each flag, and the sponsored-app and
        // rewarded-video sections each follow their own flag.
        if (!RemoteConfigManager().isShowSponsoredApp()) {
            sectionSponsoredApp?.visibility = View.GONE
        } else {
            sectionSponsoredApp?.visibility = View.VISIBLE
        }
        if (!RemoteConfigManager().isShowSponsoredVideo()) {
            sectionRewardedVideos?.visibility = View.GONE
        } else {
            sectionRewardedVideos?.visibility = View.VISIBLE
        }
        HashtagHelper.enableJustification(mainContent)
        bVideo.applyTextGradient(R.color.colorSecondary, R.color.colorOrange)
        bDonation.applyTextGradient(R.color.colorSecondary, R.color.colorOrange)
        bAdsRemove.applyTextGradient(R.color.colorSecondary, R.color.colorOrange)
    }

    /**
     * The ad instance is paused, resumed and destroyed together with the activity, each time after
     * the superclass call.
     */
    override fun onPause() {
        super.onPause()
        rewardedVideoAd.pause(this)
    }

    override fun onResume() {
        super.onResume()
        rewardedVideoAd.resume(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        rewardedVideoAd.destroy(this)
    }

    // ------------------------------------------------------------------------------
    // BillingActivity
    // ------------------------------------------------------------------------------

    override fun onBillingManagerSetupFinished(billingManager: BillingManager?, skuList: List<String>) {
        // Both setups are skipped when billingManager is null. skuList goes only to the donation
        // spinner, with false as the final argument.
        if (billingManager != null) {
            setupDonationSpinnerDefault(billingManager, this, skuList, donationSpinner, bDonation,
                    false)
        }
        if (billingManager != null) {
            setupRemoveAdsButton(billingManager, this, bAdsRemove)
        }
    }

    override fun onBillingManagerError(errorCode: Int) {
        // The bundle first gets one shared key/value pair, and each branch adds its own pair
        // before logging. For example, USER_CANCELED logs its own event and yields
        // generic_billing_user_cancel. Any code other than USER_CANCELED or SERVICE_UNAVAILABLE
        // falls to generic_billing_other.
        val bundle = Bundle()
        bundle.putString(StringDecoder.decodeString(50), StringDecoder.decodeString(51))
        val msg = when (errorCode) {
            BillingClient.BillingResponse.USER_CANCELED -> {
                bundle.putString(StringDecoder.decodeString(52), StringDecoder.decodeString(53))
                Analytics.logEvent(this, StringDecoder.decodeString(54), bundle)
                resources.getString(R.string.generic_billing_user_cancel)
            }
            BillingClient.BillingResponse.SERVICE_UNAVAILABLE -> {
                bundle.putString(StringDecoder.decodeString(55), StringDecoder.decodeString(56))
                Analytics.logEvent(this, StringDecoder.decodeString(57), bundle)
                resources.getString(R.string.generic_billing_network_down)
            }
            else -> {
                bundle.putString(StringDecoder.decodeString(58), StringDecoder.decodeString(59))
                Analytics.logEvent(this, StringDecoder.decodeString(60), bundle)
                resources.getString(R.string.generic_billing_other)
            }
        }
        // Every error code ends in exactly one short Snackbar whose text comes from the when
        // expression above.
        Snackbar.make(mainContent, msg, Snackbar.LENGTH_SHORT).show()
    }

    // The feedback is skipped only for a list of exactly one purchase whose sku equals the
    // remove-ads sku. An empty list also gets the feedback. The size check short-circuits first,
    // so purchases[0] is never read on an empty list.
    override fun refreshUI(purchases: List<Purchase>) {
        //Send a feedback to the user
        if (purchases.size != 1 || purchases[0].sku != RemoveAdsProduct.getDefaultSku()) {
            // Two key/value pairs go into the bundle before the event is logged. The Snackbar text
            // is the same whatever purchases arrived.
            val bundle = Bundle()
            bundle.putString(StringDecoder.decodeString(65), StringDecoder.decodeString(66))
            bundle.putString(StringDecoder.decodeString(67), StringDecoder.decodeString(68))
            Analytics.logEvent(this, StringDecoder.decodeString(69), bundle)
            Snackbar.make(mainContent, R.string.donations_feedback_message, Snackbar.LENGTH_SHORT).show()
        }
    }

    // ------------------------------------------------------------------------------
    // Video Ad
    // ------------------------------------------------------------------------------

    private fun loadRewardedVideoAd() {
        // A default AdRequest is built on every load. The result arrives later through
        // onRewardedVideoAdLoaded or onRewardedVideoAdFailedToLoad.
        rewardedVideoAd.loadAd(adMobVideoUnitId, AdRequest.Builder().build())
    }

    /**
     * Closing the ad only logs and records an analytics event. No new ad is loaded here, so
     * another video needs another bVideo click.
     */
    override fun onRewardedVideoAdClosed() {
        Timber.d(StringDecoder.decodeString(73))
        val bundle = Bundle()
        bundle.putString(StringDecoder.decodeString(74), StringDecoder.decodeString(75))
        Analytics.logEvent(this, StringDecoder.decodeString(76), bundle)
    }

    override fun onRewardedVideoAdLeftApplication() {
        Timber.d(StringDecoder.decodeString(77))
    }

    override fun onRewardedVideoAdLoaded() {
        Timber.d(StringDecoder.decodeString(78))
        // The dialog is dismissed whether or not the ad can then be shown.
        dialog?.dismiss()
        // rewardedVideoAd.show() runs only when isLoaded is true. Otherwise the user sees the
        // not-loaded message instead.
        if (rewardedVideoAd.isLoaded) {
            rewardedVideoAd.show()
        } else {
            Snackbar.make(mainContent, R.string.donations_video_ad_feedback_video_not_loaded,
                    Snackbar.LENGTH_SHORT).show()
        }
    }

    override fun onRewardedVideoAdOpened() {
        Timber.d(StringDecoder.decodeString(83))
    }

    /**
     * The end of playback is recorded in analytics on its own, apart from onRewarded.
     */
    override fun onRewardedVideoCompleted() {
        Timber.d(StringDecoder.decodeString(84))
        val bundle = Bundle()
        bundle.putString(StringDecoder.decodeString(85), StringDecoder.decodeString(86))
        Analytics.logEvent(this, StringDecoder.decodeString(87), bundle)
    }

    // The reward's type and amount are only logged here; this method credits nothing.
    override fun onRewarded(reward: RewardItem) {
        Timber.d(StringDecoder.decodeString(89) + reward.type + StringDecoder.decodeString(90) + reward.amount)
    }

    override fun onRewardedVideoStarted() {
        Timber.d(StringDecoder.decodeString(91))
    }

    override fun onRewardedVideoAdFailedToLoad(errorCode: Int) {
        // The progress dialog is dismissed first so it never stays up after a failure. errorCode
        // is only written to the debug log; it is not added to the analytics bundle.
        dialog?.dismiss()
        Timber.d(StringDecoder.decodeString(92) + errorCode)
        Snackbar.make(mainContent, R.string.donations_video_ad_feedback_failure,
                Snackbar.LENGTH_SHORT).show()
        val bundle = Bundle()
        bundle.putString(StringDecoder.decodeString(95), StringDecoder.decodeString(96))
        Analytics.logEvent(this, StringDecoder.decodeString(97), bundle)
    }
}
