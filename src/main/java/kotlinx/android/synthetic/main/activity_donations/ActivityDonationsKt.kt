// View accessors for layout activity_donations, in place of the Kotlin Android Extensions
// synthetic import (Kotlin 2 has no such plugin): one per view id DonationsActivity uses.
package kotlinx.android.synthetic.main.activity_donations

import android.app.Activity
import android.support.design.widget.CoordinatorLayout
import android.support.v7.widget.AppCompatSpinner
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.Button
import com.talrevex.hashtagify.R

val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)

val Activity.mainContent: CoordinatorLayout get() = findViewById(R.id.mainContent)

val Activity.sectionRewardedVideos: View get() = findViewById(R.id.sectionRewardedVideos)

val Activity.sectionAdsRemove: View get() = findViewById(R.id.sectionAdsRemove)

val Activity.sectionSponsoredApp: View get() = findViewById(R.id.sectionSponsoredApp)

val Activity.bVideo: Button get() = findViewById(R.id.bVideo)

val Activity.donationSpinner: AppCompatSpinner get() = findViewById(R.id.donationSpinner)

val Activity.bDonation: Button get() = findViewById(R.id.bDonation)

val Activity.bAdsRemove: Button get() = findViewById(R.id.bAdsRemove)
