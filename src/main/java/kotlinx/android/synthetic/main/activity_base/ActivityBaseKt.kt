// View accessors for layout activity_base, in place of the Kotlin Android Extensions synthetic
// import (Kotlin 2 has no such plugin): one per view id DonationsInfoActivity uses.
package kotlinx.android.synthetic.main.activity_base

import android.app.Activity
import android.support.v7.widget.Toolbar
import com.talrevex.hashtagify.R

val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
