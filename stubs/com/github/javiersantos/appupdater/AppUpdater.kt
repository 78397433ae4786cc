// Stand-in for AppUpdater (com.github.javiersantos.appupdater): there is no store to ask for a
// newer version here, so start() only logs and ends.
package com.github.javiersantos.appupdater

import android.content.Context
import android.util.Log

class AppUpdater(private val context: Context) {
    // With no check, there is never an "up to date" answer to show or hide.
    fun showAppUpdated(showAppUpdated: Boolean): AppUpdater = this

    fun start() {
        Log.d("AppUpdater", "no update source for " + context.packageName + "; nothing to check")
    }
}
