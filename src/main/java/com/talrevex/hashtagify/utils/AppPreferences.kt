/*
 * Opens one private-mode SharedPreferences named after the package plus ".prefs" and caches it in
 * a field, so later calls return the same object.
 */
package com.talrevex.hashtagify.utils

import android.content.Context
import android.content.SharedPreferences

object AppPreferences {
    fun getPrefsName(context: Context): String {
        return context.packageName.toString() + ".prefs"
    }

    private var sharedPreferences: SharedPreferences? = null

    fun getPreferences(context: Context): SharedPreferences {
        sharedPreferences
                ?: run {

                    // The application context is used so the cached object does not hold on to a
                    // caller's short-lived context.
                    val applicationContext = context.applicationContext
                            ?: throw IllegalArgumentException("context.getApplicationContext() returned null")

                    sharedPreferences = applicationContext.getSharedPreferences(getPrefsName(applicationContext), Context.MODE_PRIVATE)
                    return sharedPreferences!!
                }
        return sharedPreferences!!
    }
}
