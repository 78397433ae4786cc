// View accessors for layout activity_base, in place of the Kotlin Android Extensions synthetic
// import (Kotlin 2 has no such plugin): one per view id DonationsInfoActivity uses.
package kotlinx.android.synthetic.main.activity_base

import android.app.Activity
import android.view.View
import com.talrevex.hashtagify.R

val Activity.toolbar: View get() = findViewById(R.id.toolbar)
