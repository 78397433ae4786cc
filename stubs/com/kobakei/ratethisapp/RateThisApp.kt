// Stand-in for RateThisApp (com.kobakei.ratethisapp): counts launches and the days since install
// in SharedPreferences and asks for a rating once either reaches its threshold.
package com.kobakei.ratethisapp

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri

/**
 * Counts launches and days in SharedPreferences and asks for a rating. The library takes its
 * thresholds from a Config passed to init and its dialog texts from its own localized resources,
 * while here both the thresholds and the English texts are fixed.
 */
object RateThisApp {
    private const val PREF_NAME = "RateThisApp"
    private const val KEY_INSTALL_DATE = "rta_install_date"
    private const val KEY_LAUNCH_TIMES = "rta_launch_times"
    private const val KEY_OPT_OUT = "rta_opt_out"
    private const val INSTALL_DAYS = 7
    private const val LAUNCH_TIMES = 10
    private const val DAY_MILLIS = 24L * 60 * 60 * 1000

    interface Callback {
        fun onYesClicked()
        fun onNoClicked()
        fun onCancelClicked()
    }

    private var callback: Callback? = null

    @JvmStatic
    fun onCreate(context: Context) {
        val prefs = prefs(context)
        val editor = prefs.edit()
        if (prefs.getLong(KEY_INSTALL_DATE, 0L) == 0L) {
            editor.putLong(KEY_INSTALL_DATE, System.currentTimeMillis())
        }
        editor.putInt(KEY_LAUNCH_TIMES, prefs.getInt(KEY_LAUNCH_TIMES, 0) + 1)
        editor.apply()
    }

    @JvmStatic
    fun showRateDialogIfNeeded(context: Context): Boolean {
        if (!shouldShowRateDialog(context)) return false
        showRateDialog(context)
        return true
    }

    @JvmStatic
    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    private fun shouldShowRateDialog(context: Context): Boolean {
        val prefs = prefs(context)
        if (prefs.getBoolean(KEY_OPT_OUT, false)) return false
        val now = System.currentTimeMillis()
        val days = (now - prefs.getLong(KEY_INSTALL_DATE, now)) / DAY_MILLIS
        return prefs.getInt(KEY_LAUNCH_TIMES, 0) >= LAUNCH_TIMES || days >= INSTALL_DAYS
    }

    private fun showRateDialog(context: Context) {
        AlertDialog.Builder(context)
            .setTitle("Rate this app")
            .setMessage("If you enjoy using this app, please take a moment to rate it.")
            .setPositiveButton("Rate now") { _, _ ->
                callback?.onYesClicked()
                val uri = Uri.parse("market://details?id=" + context.packageName)
                context.startActivity(Intent(Intent.ACTION_VIEW, uri))
                prefs(context).edit().putBoolean(KEY_OPT_OUT, true).apply()
            }
            .setNegativeButton("No, thanks") { _, _ ->
                callback?.onNoClicked()
                prefs(context).edit().putBoolean(KEY_OPT_OUT, true).apply()
            }
            .setNeutralButton("Later") { _, _ ->
                callback?.onCancelClicked()
                startOver(context)
            }
            .setOnCancelListener {
                callback?.onCancelClicked()
                startOver(context)
            }
            .show()
    }

    // "Later" counts launches and days again from now.
    private fun startOver(context: Context) {
        prefs(context).edit()
            .putLong(KEY_INSTALL_DATE, System.currentTimeMillis())
            .putInt(KEY_LAUNCH_TIMES, 0)
            .apply()
    }
}
