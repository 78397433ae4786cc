/*
 * Base activity that writes a debug line to Timber for each lifecycle callback it overrides, after
 * calling super, and applies shared screen setup in onCreate. Subclasses inherit a sensor-driven
 * portrait lock and, on API 23 and above, a light status bar. Every options menu item and the
 * toolbar Up button are routed to onBackPressed.
 */
package com.talrevex.ankit.commons

import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.os.PersistableBundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.view.View
import timber.log.Timber

/**
 * Passes the concrete subclass name plus the callback name to Timber under the "Lifecycle" tag, e.g.
 * "WebviewActivity onStart".
 */
abstract class LifecycleLoggingActivity: AppCompatActivity() {
    private val tag = "Lifecycle"

    override fun onCreate(bundle: Bundle?) {
        // Set before super.onCreate so the orientation request is already in place while the
        // activity is being created.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        super.onCreate(bundle)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        Timber.tag(tag).d("${this.javaClass.simpleName} " + "onCreate")
    }

    /**
     * The persistable overload only logs; it does not apply the orientation or status-bar setup.
     */
    override fun onCreate(bundle: Bundle?, persistentState: PersistableBundle?) {
        super.onCreate(bundle, persistentState)
        Timber.tag(tag).d("${this.javaClass.simpleName} " + "onCreate")
    }

    override fun onStart() {
        super.onStart()
        Timber.tag(tag).d("${this.javaClass.simpleName} " + "onStart")
    }

    override fun onResume() {
        super.onResume()
        Timber.tag(tag).d("${this.javaClass.simpleName} " + "onResume")
    }

    override fun onPause() {
        super.onPause()
        Timber.tag(tag).d("${this.javaClass.simpleName} " + "onPause")
    }

    override fun onStop() {
        super.onStop()
        Timber.tag(tag).d("${this.javaClass.simpleName} " + "onStop")
    }

    override fun onDestroy() {
        super.onDestroy()
        Timber.tag(tag).d("${this.javaClass.simpleName} " + "onDestroy")
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        Timber.tag(tag).d("${this.javaClass.simpleName} " + "onTrimMemory")
    }

    /**
     * Any selected item, not only Home, triggers back navigation and is reported as handled.
     */
    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        onBackPressed()
        return true
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
