// View accessors for layout activity_main, in place of the Kotlin Android Extensions synthetic
// import (Kotlin 2 has no such plugin): one per view id MainActivity uses.
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import android.support.design.widget.BottomNavigationView
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.widget.ImageView
import android.widget.LinearLayout
import com.talrevex.hashtagify.R

val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)

val Activity.toolbarImage: ImageView get() = findViewById(R.id.toolbarImage)

val Activity.toolbarSearch: SearchView get() = findViewById(R.id.toolbarSearch)

val Activity.adView: LinearLayout get() = findViewById(R.id.adView)

val Activity.navigation: BottomNavigationView get() = findViewById(R.id.navigation)
